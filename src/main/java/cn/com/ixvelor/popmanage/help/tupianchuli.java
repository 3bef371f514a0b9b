/*
 * Provides two static picture helpers. One decodes a file twice, first for its size only and then
 * for pixels at a power-of-two sample size. The other turns the EXIF orientation tag into 0, 90,
 * 180 or 270 degrees.
 */
package cn.com.ixvelor.popmanage.help;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

/**
 * Picture helpers: scaled decoding and EXIF rotation.
 */
public class tupianchuli {

	/** Decodes the picture scaled down (by a power of two) to fit width x height. */
	public static Bitmap scalePicture(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The longer side is checked against width and the shorter against height, so portrait and
		// landscape pictures scale the same way.
		int w = Math.max(opts.outWidth, opts.outHeight);
		int h = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		// The sample doubles while both halved sides stay at or above the limits. Example:
		// 4000x3000 with limits 800x600 gives sample 4, a 1000x750 bitmap, because halving again
		// would give 500x375.
		while (w / (sample * 2) >= width && h / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			// Any failure while reading the EXIF data counts as no rotation.
			return 0;
		}
	}
}
