package com.midadex.videoslide.shape;

public interface ShapeEditor {

	/*
	 * reset this editor
	 */
	void reset() ;
	
	/*
	 * end shape 
	 */
	void finish();
}
