package com.galledor.amm.company.u00873.util;

import com.galledor.amm.company.u00873.AmmApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the skin zip, flat, and maps each file name to its file in app.hFileMap.
 */
public class ZipUtils {

	/**
	 * @param zipFile the skin zip; a file that is no zip throws and leaves the map as it was
	 * @param targetDir where the files go, without the zip's folders
	 * @param deleteZip delete the zip afterwards (false at both callers: the next launch maps it again)
	 * @param extract write every file (after a download); false maps the files already there
	 *        and writes only the missing ones
	 */
	public static void unzip(File zipFile, File targetDir, boolean deleteZip, boolean extract,
			AmmApplication app) throws IOException {
		HashMap<String, File> files = new HashMap<String, File>();
		ZipFile zip = new ZipFile(zipFile);
		try {
			String root = targetDir.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String path = entry.getName().replace('\\', '/');
				if (entry.isDirectory() || path.startsWith("__MACOSX/") || path.contains("/__MACOSX/")) {
					continue;
				}
				String name = path.substring(path.lastIndexOf('/') + 1);
				File out = new File(targetDir, name);
				if (name.length() == 0 || !out.getCanonicalPath().startsWith(root)) {
					throw new IOException("bad zip entry: " + entry.getName());
				}
				if (extract || !out.isFile()) {
					write(zip, entry, out);
				}
				files.put(name, out);
			}
		} finally {
			zip.close();
		}
		app.hFileMap.putAll(files);
		if (deleteZip) {
			zipFile.delete();
		}
	}

	private static void write(ZipFile zip, ZipEntry entry, File out) throws IOException {
		out.getParentFile().mkdirs();
		InputStream in = zip.getInputStream(entry);
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} finally {
			os.close();
			in.close();
		}
	}
}
