/*
 * Serializable holder for one favorite location, kept as a path string.
 */
package com.quavino.andutilities.file_manager;

import java.io.Serializable;

public class FavoriteItem implements Serializable{
	public String filePath;
}
