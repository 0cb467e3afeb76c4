/*
 * Pairs a listed file with whether its radio button is checked.
 */
package com.quavino.andutilities.file_choose_dialog;

import java.io.File;

public class ItemObject {
	public File file;
	public boolean checked;

}
