/*
 * Holds the files picked for copy or cut; type holds TYPE_COPY or TYPE_CUT.
 */
package com.quavino.andutilities.file_manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CopyCutSource {
	public List<File> files = new ArrayList<File>();
	public static final int TYPE_COPY = 1;
	public static final int TYPE_CUT = 2;
	public int type;
}
