package com.midadex.videoslide.shape;

import android.graphics.Path;

import com.midadex.videoslide.geometry.Bounds;

public interface Shape {
	
	/*create Aream of this shape*/
	Path getPath();
	
	/*get aream of shape*/
	Bounds getRect();
	
	/*set to here draw*/
	void setDrawer(Drawer drawer);
}
