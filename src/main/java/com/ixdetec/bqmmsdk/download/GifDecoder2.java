package com.ixdetec.bqmmsdk.download;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GifDecoder2 {

	private InputStream inputStream;

	private Context		context;

	private int			status;
	private int			frameCount;
	private String				tempDir;
	
	private int width;
	private int height;

	private boolean hasGlobalColorTable;
	private int globalColorTableSize;

	private int[] globalColorTable;
	private int[] localColorTable;

	private int[] activeColorTable;

	private int bgIndex;
	private int bgColor;
	private int lastBgColor;
	private int pixelAspect;

	private boolean hasLocalColorTable;
	private boolean interlace;
	private int lctSize;

	// Active frame dimensions.
	private int ix, iy, iw, ih;

	// Last frame dimensions.
	private int lastIx, lastIy, lastIw, lastIh;

	// Frame bitmap.
	private Bitmap	bitmapBufferA		= null;
	private Bitmap	bitmapBufferB		= null;

	// Current canvas.
	private Bitmap	currentCanvas;

	// Previous canvas.
	private Bitmap	previousCanvas;

	// Current data block.
	private byte[] block		= new byte[256];

	// Block size.
	private int blockSize	= 0;

	// Image ARGB color information.
	private int[] argbPixels;

	// Prefix, suffix, and pixel stack for decoder.
	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;

	// Pixel stream.
	private byte[] indexedPixels;

	private int			disposalMethod		= 0;
	private int			lastDisposalMethod	= 0;
	private boolean		hasTransparency		= false;
	private int			delay				= 0;
	private int			transparentIndex;

	// Max decoder pixel stack size.
	private static final int	MAX_STACK_SIZE		= 4096;

	private static final int	STATUS_OK			= 0;
	private static final int	STATUS_FORMAT_ERROR	= 1;
	private static final int	STATUS_OPEN_ERROR	= 2;

	private GifDecodeResult result;

	private int	loopCount		= 1;

	
	public GifDecoder2(Context context) {
		this.context = context;
	}

	/**
	 * Decodes Animated GIF images from an InputStream. path is the GIF's guid and guid its
	 * package's: the frames go to bqmm_gif/<package guid>/<GIF guid><index>.png.
	 */
	public final int decode(InputStream inputStream, String path, String guid) {
		this.status = STATUS_OK;
		this.frameCount = 0;
		globalColorTable = null;
		localColorTable = null;
		
		result = new GifDecodeResult();
		result.setGuid(path);
		result.setPackageId(guid);
		result.setFramePaths(new ArrayList<String>());
		result.setDelays(new ArrayList<Integer>());
		tempDir = AppUtils.getNoMediaDir(SdkManager.getInstance().getContext(), "bqmm_gif" + File.separator + guid).getPath();
		
		try {
			this.inputStream = inputStream;
			readHeader();

			if (!hasError()) {
				if ( bitmapBufferA == null )
				{
					bitmapBufferA = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
					bitmapBufferB = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
					this.currentCanvas = bitmapBufferA;
				}
				
				readFrames();

				if (frameCount < 0)
				{
					status = STATUS_FORMAT_ERROR;
				}
			}
		} catch (Exception e) {
			status = STATUS_OPEN_ERROR;
		} catch (OutOfMemoryError e) {
			status = STATUS_OPEN_ERROR;
		}

		try {
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        if (!hasError()) {
        	
        	result.setFrameCount(frameCount);
        	EmojiPrefs.getInstance();
			EmojiPrefs.saveGif(guid, path, result);
        }
        
        if (bitmapBufferA != null && !bitmapBufferA.isRecycled())
        {
        	bitmapBufferA.recycle();
        	if (bitmapBufferB != null)
        	{
        		bitmapBufferB.recycle();
        	}
        }
        bitmapBufferA = null;
        bitmapBufferB = null;
        currentCanvas = null;
        previousCanvas = null;

		return status;
	}

	/**
	 * @return true if an error was encountered during reading/decoding
	 */
	private boolean hasError() {
		return status != STATUS_OK;
	}

	private int readByte() {
		int curByte = 0;
		try {
			curByte = inputStream.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * Reads next variable length block from input.
	 * 
	 * @return number of bytes stored in "block"
	 */
	private int readBlock() {
		blockSize = readByte();
		int n = 0;

		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = inputStream.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}

		return n;
	}

	/**
	 * Reads color table as 256 RGB integer values.
	 * 
	 * @param ncolors
	 *            int number of colors to read
	 * @return array of Integer of RGB values
	 */
	private int[] readColorTable(int ncolors) throws IOException {
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		while (n < nbytes) {
			int count = inputStream.read(c, n, nbytes - n);
			if (count == -1) {
				break;
			}
			n += count;
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
			throw new IOException("Broken color table!");
		}
		// each color is stored as RR GG BB
		tab = new int[256]; // max size to avoid bounds checks
		int i = 0;
		int j = 0;
		while (i < ncolors) {
			int r = c[j++] & 0xFF;
			int g = c[j++] & 0xFF;
			int b = c[j++] & 0xFF;
			tab[i++] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}

		return tab;
	}

	private void readFrames() throws IOException {
		int c;
		while (!hasError()) {
			c = readByte();
			switch (c) {
			case 0x21: // extension
				int flag = readByte();
				switch (flag) {
				case 0xf9:
					// graphics control extension
					readByte(); // block size
					int packed = readByte(); // packed fields
					// 3 bits reserved, 3 bits disposal method,
					// 1 bit user input flag, 1 bit transparency flag
					disposalMethod = (packed & 0x1c) >> 2;

					if (disposalMethod == 0) {
						disposalMethod = 1;
					}
					hasTransparency = (packed & 1) != 0;
					delay = readShort() * 10; // delay in milliseconds
					transparentIndex = readByte(); // transparent color index
					readByte(); // block terminator
					break;

				case 0xff:
					readBlock(); // application identifier

					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}

					if (app.equals("NETSCAPE2.0")) {
						readLoopCount();
					} else {
						skipBlock(); // don't care
					}
					break;

				default: // uninteresting extension
					skipBlock();
					break;
				}
				break;

			case 0x2C: // image separator
				_imgdecodeloop: do
				{
					// image position and size
					ix = readShort();
					iy = readShort();
					iw = readShort();
					ih = readShort();

					if (ix < 0 || iy < 0 || iw < 0 || ih < 0 || (long) iw * ih > Integer.MAX_VALUE)
					{
						status = STATUS_FORMAT_ERROR;
						break _imgdecodeloop;
					}

					// 1 bit local color table flag, 1 bit interlace flag,
					// 1 bit sort flag, 2 bits reserved, 3 bits size of local color table
					int packedFields = readByte();
					hasLocalColorTable = (packedFields & 0x80) != 0;
					interlace = (packedFields & 0x40) != 0;
					lctSize = 2 << (packedFields & 7);

					if (hasLocalColorTable) 
					{
						// Read table.
						localColorTable = readColorTable(lctSize);
						activeColorTable = localColorTable;
					}
					else
					{
						activeColorTable = globalColorTable;
						if (bgIndex == transparentIndex) 
						{
							bgColor = 0;
						}
					}
					int save = 0;
					if (hasTransparency) 
					{
						// make the transparent color fully transparent for this frame
						save = activeColorTable[transparentIndex];
						activeColorTable[transparentIndex] = 0;
					}


					if (activeColorTable == null) 
					{
						// no color table available
						status = STATUS_FORMAT_ERROR;
					}
					if (hasError()) 
					{
						break _imgdecodeloop;
					}

					int npix = iw * ih;

					// init indexedPixels array when required
					if (indexedPixels == null || indexedPixels.length < npix) 
					{
						indexedPixels = new byte[npix];
					}

					if (prefix == null) 
					{
						prefix = new short[MAX_STACK_SIZE];
					}

					if (suffix == null) 
					{
						suffix = new byte[MAX_STACK_SIZE];
					}

					if (pixelStack == null) 
					{
						pixelStack = new byte[MAX_STACK_SIZE + 1];
					}

					// Initialize GIF data stream decoder
					int data_size = readByte();
					int clear = 1 << data_size;
					int end_of_information = clear + 1;
					// first free dictionary code after clear and end codes
					int code, available = clear + 2;
					int old_code = -1;
					int code_size = data_size + 1;
					// mask of the current code size
					int code_mask = (1 << code_size) - 1;
					for (code = 0; code < clear; code++) 
					{
						prefix[code] = 0;
						suffix[code] = (byte) code;
					}
					// Decode LZW pixel stream.
					int datum = 0, bits = 0, byte_size = 0, byte_pointer = 0, first = 0, top = 0;
					int pi = 0;
					for (int i = 0; i < npix; ) 
					{
						if (top == 0) 
						{
							if (bits < code_size) 
							{
								// Load bytes until there are enough bits for a code.
								if (byte_size == 0) 
								{
									// Read a new data block.
									byte_size = readBlock();
									if (byte_size <= 0)
									{
										break;
									}
									byte_pointer = 0;
								}
								datum += (block[byte_pointer] & 0xFF) << bits;
								bits += 8;
								byte_pointer++;
								byte_size--;
								continue;
							}

							// Get the next code.
							code = datum & code_mask;
							datum >>= code_size;
							bits -= code_size;

							// Invalid code or end of information
							if ((code > available) || (code == end_of_information))
							{
								break;
							}

							if (code == clear) 
							{
								// Reset decoder.
								code_size = data_size + 1;
								code_mask = (1 << code_size) - 1;
								available = clear + 2;
								old_code = -1;
								continue;
							}

							if (old_code == -1) 
							{
								// first code after a reset
								pixelStack[top++] = suffix[code];
								old_code = code;
								first = code;
								continue;
							}

							int in_code = code;

							// code not yet in the table (KwKwK case)
							if (code == available) 
							{
								pixelStack[top++] = (byte) first;
								code = old_code;
							}

							while (code > clear) 
							{
								pixelStack[top++] = suffix[code];
								code = prefix[code];
							}

							first = suffix[code] & 0xFF;

							// add a new string to the string table,
							if (available >= MAX_STACK_SIZE) 
							{
								break;
							}

							pixelStack[top++] = (byte) first;
							prefix[available] = (short) old_code;
							suffix[available] = (byte) first;

							available++;
							if (((available & code_mask) == 0) && (available < MAX_STACK_SIZE)) 
							{
								code_size++;
								code_mask += available;
							}

							old_code = in_code;
						}

						// Pop a pixel off the pixel stack.
						top--;
						indexedPixels[pi++] = pixelStack[top];
						i++;
					}

					for (int i = pi; i < npix; i++) 
					{
						indexedPixels[i] = 0; // clear missing pixels
					}
					
					// Skip any remaining blocks
					skipBlock();

					if (!hasError()) 
					{
						frameCount++;

						if ( lastDisposalMethod > 0 && previousCanvas != null )
						{
							previousCanvas.getPixels(argbPixels, 0, width, 0, 0, width, height);
							if ( lastDisposalMethod == 2 )
							{
								// fill last image rect area with background color
								int backColor = (hasTransparency ) ? 0 : lastBgColor;
								for (int j = 0; j < lastIh; j++) 
								{
									int row = lastIy + j;
									if (row >= height || lastIx >= width)
									{
										break;
									}
									int index1 = row * width + lastIx;
									int index2 = index1 + Math.min(lastIw, width - lastIx);

									for (int k = index1; k < index2; k++) 
									{
										argbPixels[k] = backColor;
									}
								}
							}
						}
						
						int pass = 1;
						int inc = 8;
						int iline = 0;
						for (int i = 0; i < ih; i++) 
						{
							int line = i;
							// Interlaced lines come in four passes:
							// pass 1: 0, 8, 16, ...; pass 2: 4, 12, 20, ...;
							// pass 3: 2, 6, 10, ...; pass 4: 1, 3, 5, ...
							if (interlace) 
							{
								if (iline >= ih) 
								{
									pass++;
									switch (pass) 
									{
										case 2:
											iline = 4;
											break;
										case 3:
											iline = 2;
											inc = 4;
											break;
										case 4:
											iline = 1;
											inc = 2;
											break;
									}
								}
								line = iline;
								iline += inc;
							}
							line += iy;

							if (line < height) 
							{
								int k = line * width;
								int dx = k + ix; // start of line in dest
								int dlim = dx + iw; // end of dest line
								
								if (k + width < dlim) 
								{
									dlim = k + width; // past dest edge
								}
								int sx = i * iw; // start of line in source
								while (dx < dlim) 
								{
									// map color and insert in destination
									int index = indexedPixels[sx++] & 0xff;
									int value = activeColorTable[index];
									
									if (value != 0 ) 
									{
										argbPixels[dx] = value;
									}
									dx++;
								}
							}
						}
						currentCanvas.setPixels(argbPixels, 0, width, 0, 0, width, height);

						FileUtil.saveBitmap(tempDir, currentCanvas, result.getGuid() + frameCount + ".png");
						
						result.getDelays().add(delay);
						result.getFramePaths().add(tempDir + File.separator + result.getGuid() + frameCount + ".png");
						
						if (hasTransparency) 
						{
							// restore the color that was replaced by transparency
							activeColorTable[transparentIndex] = save;
						}

						lastDisposalMethod = disposalMethod;
						
						lastIx = ix;
						lastIy = iy;
						lastIw = iw;
						lastIh = ih;
						
						Bitmap tmp = previousCanvas;
						previousCanvas = currentCanvas;
						
						if ( lastDisposalMethod > 0 )
						{
							if ( lastDisposalMethod == 3 /* RESTORE TO PREVIOUS IMAGE */ )
							{
								if (( frameCount - 2) >= 0 )
								{
									previousCanvas = tmp;
								}
								else
								{
									previousCanvas = null;
								}
							}
						}

						if (previousCanvas == bitmapBufferA) 
						{
							currentCanvas = bitmapBufferB;
						}
						else 
						{
							currentCanvas = bitmapBufferA;
						}

						lastBgColor = bgColor;
						//reset data for next frame
						disposalMethod = 0;
						hasTransparency = false;
						delay = 0;
						localColorTable = null;
					} // frame decode
				}
				while (false);
				break;

			case 0x3B: // terminator
				// End of stream
				return;

			case 0x00: // bad byte, but keep going and see what happens
				break;

			default:
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	/**
	 * Reads GIF file header information.
	 */
	private void readHeader() throws IOException {
		String id = "";
		for (int i = 0; i < 6; i++) 
		{
			// signature "GIF" and version
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) 
		{
			// not a gif file
			status = STATUS_FORMAT_ERROR;
			return;
		}
		
		// logical screen size
		width = readShort();
		height = readShort();

		if (width <= 0 || height <= 0 || (long) width * height > Integer.MAX_VALUE)
		{
			status = STATUS_FORMAT_ERROR;
			return;
		}

		argbPixels = new int[width * height]; // ARGB

		// 1 bit global color table flag, 3 bits color resolution,
		// 1 bit sort flag, 3 bits size of global color table
		int packedFields = readByte();

		this.hasGlobalColorTable = (packedFields & 0x80) != 0;
				
		// 2^(N+1) colors
		globalColorTableSize =  2 << (packedFields & 7);
		bgIndex = readByte(); // background color index
		pixelAspect = readByte(); // pixel aspect ratio

		if ( hasGlobalColorTable && !hasError() )
		{
			// Read global color table
			globalColorTable = readColorTable(globalColorTableSize);
			// Get background color from global color table.
			bgColor = globalColorTable[bgIndex];
			
		}
	}

	/**
	 * Reads GIF loop count information.
	 */
	private void readLoopCount() {

		do {
			// blocks
			readBlock();
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Reads next 16-bit value, LSB first.
	 */
	private int readShort() {
		return readByte() | (readByte() << 8);
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	private void skipBlock() {
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}
}
