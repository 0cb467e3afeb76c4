/*
 * Orders files by name ignoring case; if reading or comparing names throws, the pair counts as
 * equal.
 */
package com.quavino.andutilities.file_manager;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
	public int compare(File o1, File o2) {
		int result = 0;
		try {
			String s1 = o1.getName();
			String s2 = o2.getName();
			result = s1.toLowerCase().compareTo(s2.toLowerCase());
		} catch (Throwable e) {
		}
		return result;
	}
}
