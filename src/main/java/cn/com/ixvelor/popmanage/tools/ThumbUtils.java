/*
 * Decodes an image file through BitmapFactory at the given inSampleSize, so a sample size of 4
 * gives a bitmap a quarter as wide and a quarter as high.
 */
package cn.com.ixvelor.popmanage.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Thumbnails decoded at a reduced sample size.
 */
public class ThumbUtils {

	public static Bitmap createImageThumbnail(String path, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}
}
