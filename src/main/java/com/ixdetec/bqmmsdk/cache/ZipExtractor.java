/*
 * Unpacks every entry of a zip file below a target directory, making folders as needed and copying
 * each file through one 8 KB buffer; the zip is closed on every exit, including a thrown
 * exception.
 */
package com.ixdetec.bqmmsdk.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks a package zip into a directory, keeping the entries' paths below it.
 */
public final class ZipExtractor {

	public final void extract(File zip, String targetDir) throws ZipException, IOException {
		File target = new File(targetDir);
		// The trailing separator keeps the prefix test exact: with target /data/pkg, a path in
		// /data/pkg2 does not start with /data/pkg/ and is refused.
		String targetPath = target.getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(target, entry.getName());
				// The canonical form resolves ../ segments, so an entry named ../x aborts the
				// whole extraction with a ZipException; files written before it stay on disk.
				if (!out.getCanonicalPath().startsWith(targetPath)) {
					throw new ZipException("entry outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A zip may list a file with no entry for its folder, so the parent is made here.
				out.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
