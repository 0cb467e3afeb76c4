package com.quavino.andutilities.browser_history_cleaner;

/**
 * One browser history entry: its title and URL.
 */
public class ListItemData {
	String title;
	String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
