package com.quavino.andutilities.file_manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes files and folders into a zip stream and extracts a zip file. Errors are thrown to the
 * caller, which shows its own failure message.
 */
public class ZipManager {

	/**
	 * Adds fileToZip under parentDirectoryName/ (no prefix when it is null). A folder is added as
	 * its own entry and then everything beneath it, keeping their relative paths.
	 */
	public static void addDirToZipArchive(ZipOutputStream zos, File fileToZip, String parentDirectoryName) throws IOException {
		String entryName = (parentDirectoryName == null) ? fileToZip.getName()
				: parentDirectoryName + "/" + fileToZip.getName();

		if (fileToZip.isDirectory()) {
			zos.putNextEntry(new ZipEntry(entryName + "/"));
			zos.closeEntry();
			for (File file : fileToZip.listFiles()) {
				addDirToZipArchive(zos, file, entryName);
			}
		} else {
			zos.putNextEntry(new ZipEntry(entryName));
			FileInputStream fis = new FileInputStream(fileToZip);
			try {
				copyStream(fis, zos);
			} finally {
				fis.close();
			}
			zos.closeEntry();
		}
	}

	/**
	 * Extracts zipFile into a folder beside it named after it without ".zip", recreating the
	 * archive's subfolders. For example, /sdcard/photos.zip goes into /sdcard/photos/.
	 */
	public static void extractFolder(String zipFile) throws IOException {
		File destDir = new File(zipFile.substring(0, zipFile.length() - 4));
		destDir.mkdirs();

		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File destFile = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					destFile.mkdirs();
				} else {
					destFile.getParentFile().mkdirs();
					InputStream is = zip.getInputStream(entry);
					FileOutputStream fos = new FileOutputStream(destFile);
					try {
						copyStream(is, fos);
					} finally {
						fos.close();
						is.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}

	static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) > 0) {
			os.write(buffer, 0, len);
		}
	}
}
