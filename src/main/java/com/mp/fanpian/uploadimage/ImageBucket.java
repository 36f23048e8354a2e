/*
 * Plain data holder for a name, a count starting at zero and a list of image items.
 */
package com.mp.fanpian.uploadimage;

import java.util.List;

/**
 * 封装一个文件夹的图片集合
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
