/*
 * Holds one scanned process for the cleaner lists: its memory size, process and package names,
 * icon, label and a tick flag. Only the tick has a setter, and the activity also flips the field
 * directly.
 */
package com.quavino.andutilities.process_cleaner;

import android.graphics.drawable.Drawable;

public class ProcessItem {
	long memSize;
	String processName;
	Drawable icon;
	Boolean checked;
	String packageName;
	String appLabel;

	public ProcessItem(long memSize, String processName, Drawable icon, Boolean checked, String packageName, String appLabel)
	{
		this.memSize = memSize;
		this.processName = processName;
		this.icon = icon;
		this.checked = checked;
		this.packageName = packageName;
		this.appLabel = appLabel;
	}

	public long getMemSize() {
		return memSize;
	}

	public String getProcessName() {
		return processName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppLabel() {
		return appLabel;
	}

}
