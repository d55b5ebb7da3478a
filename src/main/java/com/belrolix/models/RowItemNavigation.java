package com.belrolix.models;

/**
 * One drawer row: its title and the drawable resource id of its icon.
 */
public class RowItemNavigation {

	private String title;
	private int icon;

	public RowItemNavigation(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
