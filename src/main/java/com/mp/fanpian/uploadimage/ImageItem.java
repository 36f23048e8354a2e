/*
 * Serializable record of one image's id, two paths and a selected flag, which starts false.
 */
package com.mp.fanpian.uploadimage;

import java.io.Serializable;

public class ImageItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
