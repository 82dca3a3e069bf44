/*
 * Decodes in two passes: first only the image bounds, then the pixels once at a sample size chosen
 * from those bounds.
 */
package com.telvelia.magicscan;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down near a requested size, to keep thumbnails and the viewer small.
 */
public class ImageHandler {

	/**
	 * Decodes the file at path with the largest power-of-two sample size that keeps both sides at
	 * least reqWidth by reqHeight; null when the file is no image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(Resources res, String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		// Example: a 4000x3000 file asked for at 1000x1000 goes to 2 (2000x1500); 4 would give
		// 1000x750, so inSampleSize stays 2.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
