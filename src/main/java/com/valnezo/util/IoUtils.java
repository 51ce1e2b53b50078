/*
 * Reads and writes little-endian byte and 16-bit values, reads a whole stream as text and closes
 * objects without failing on null.
 */
package com.valnezo.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IoUtils {
	public static int readByte(InputStream is, byte[] byteBuf) throws IOException {
		// The caller supplies the scratch buffer, which must hold at least one byte (two for
		// readShort); masking with 255 gives 0 to 255 instead of a signed byte.
		int readCount = is.read(byteBuf, 0, 1);
		if (readCount == 1) {
			return (255 & byteBuf[0]);
		} else {
			throw new IOException("Insufficient read!");
		}
	}
	
	public static int readShort(InputStream is, byte[] byteBuf) throws IOException {
		int readCount = is.read(byteBuf, 0, 2);
		if (readCount == 2) {
			int value = 0xFF & byteBuf[0];
			// Little-endian: bytes 0x34 then 0x12 give 0x1234 (4660). A single read returning
			// fewer than two bytes throws, even if more data would follow.
			value |= ((0xFF & byteBuf[1]) << 8);			
			return value;
		} else {
			throw new IOException("Insufficient read!");
		}
	}
	
	public static void writeShort(OutputStream stream, short value) throws IOException {
		stream.write((byte) value);
		// Low byte first, the same order readShort expects.
		stream.write((byte) (value >> 8));
	}
	
	public static String readAll(InputStream inputStream) {
		try {
			StringBuilder dataBuilder = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			
			String inputLine;
			// readLine drops line terminators, so "a\nb" comes back as "ab".
			while ((inputLine = in.readLine()) != null)
				dataBuilder.append(inputLine);
			in.close();
			
			return dataBuilder.toString();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	
    public static void closeQuietly(Closeable closeableObj) {
        if (closeableObj == null)
            return;
        
        try {
            closeableObj.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
