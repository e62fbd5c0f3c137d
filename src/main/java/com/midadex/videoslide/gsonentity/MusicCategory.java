package com.midadex.videoslide.gsonentity;

/**
 * A sound category with the version of its list, as stored in the category table.
 */
public class MusicCategory {
	private int id;
	private int ver_code;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVer_code() {
		return ver_code;
	}

	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}
}
