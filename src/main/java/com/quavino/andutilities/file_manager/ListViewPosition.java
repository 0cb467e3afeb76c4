package com.quavino.andutilities.file_manager;

/**
 * Two package-private ints, index and top, with no behavior of their own.
 */
public class ListViewPosition {
	int index, top;

}
