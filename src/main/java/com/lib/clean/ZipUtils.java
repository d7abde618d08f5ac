/*
 * Copies one named entry out of a zip archive into a folder under the entry's own name and returns
 * the written file. The archive is closed on every path, including when the entry is missing or
 * the copy fails.
 */
package com.lib.clean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Extracts the entry named entryName of zipFile into folderPath/entryName.
	 */
	public static File upZipSelectedFile(File zipFile, String folderPath, String entryName) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			ZipEntry entry = zf.getEntry(entryName);
			if (entry == null) {
				throw new IOException(entryName + " not in " + zipFile);
			}
			// Parent directories are not created here, so an entryName with a folder part needs
			// that folder to exist under folderPath already.
			File out = new File(folderPath, entryName);
			InputStream in = zf.getInputStream(entry);
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
			} finally {
				in.close();
				os.close();
			}
			return out;
		} finally {
			zf.close();
		}
	}
}
