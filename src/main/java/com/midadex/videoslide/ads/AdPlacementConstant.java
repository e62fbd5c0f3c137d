/*
 * Holds a writable current ad placement code plus six fixed placement codes, numbered 1 to 6, that
 * it can be set to.
 */
package com.midadex.videoslide.ads;

public class AdPlacementConstant {
	/**
	 * Global and writable from any class; its starting value 1 matches PLACEMNET_CLICK_MAINPAGE.
	 */
	public static int placement = 1;

	public static final int PLACEMNET_CLICK_MAINPAGE = 1;	
	public static final int PLACEMNET_CLICK_SHAREPAGE = 2;
	public static final int PLACEMNET_CLICK_MATERIALDETAILPAGE = 3;
	public static final int PLACEMNET_CLICK_CHOOSER_PAGE = 4;
	public static final int PLACEMNET_CLICK_MAIN_EDITOR_PAGE = 5;
	public static final int PLACEMNET_CLICK_APPWALL = 6;
	
}
