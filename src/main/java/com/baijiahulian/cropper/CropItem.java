/*
 * Carries the saved crop's file path and pixel size back to the caller as a Serializable intent
 * extra.
 */
package com.baijiahulian.cropper;

import java.io.Serializable;

public class CropItem implements Serializable {

	private static final long serialVersionUID = -137598162841409950L;
	public String file;
	public int width;
	public int height;

	public CropItem() {

	}

	public CropItem(String file, int width, int height) {
		this.file = file;
		this.width = width;
		this.height = height;
	}

}
