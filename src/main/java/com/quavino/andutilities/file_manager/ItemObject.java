/*
 * Pairs a listed file with its checkbox state in file manager rows.
 */
package com.quavino.andutilities.file_manager;

import java.io.File;

public class ItemObject {
	public File file;
	public boolean checked;

}
