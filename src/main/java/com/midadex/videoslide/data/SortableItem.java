package com.midadex.videoslide.data;

/**
 * An entry that lists order by name.
 */
public class SortableItem {
	private String name;

	public String getName() {
		return name;
	}
}
