package com.midadex.videoslide.gsonentity;

import java.util.ArrayList;

/**
 * A page of a material store list. The icon and picture names of the materials are relative to
 * resource_url.
 */
public class MaterialResult {
	private String resource_url;
	private ArrayList<Material> materiallist;

	public String getResource_url() {
		return resource_url;
	}

	public ArrayList<Material> getMateriallist() {
		return materiallist;
	}
}
