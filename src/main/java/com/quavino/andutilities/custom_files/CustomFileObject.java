/*
 * Serializable record that AddDialog fills: one of the four kind codes, a path, and, for list
 * kinds, a wildcard and subfolder flag.
 */
package com.quavino.andutilities.custom_files;

import java.io.Serializable;

public class CustomFileObject implements Serializable
{
	public static int TYPE_FOLDER = 1;
	public static int TYPE_FOLDER_LIST = 2;
	public static int TYPE_FILE = 3;
	public static int TYPE_FILE_LIST = 4;
	
	public int type;
	public String path;
	public String searchWildcard;
	public boolean includeSubFolder;	
}
