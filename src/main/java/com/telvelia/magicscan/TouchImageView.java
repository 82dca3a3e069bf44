/*
 * Keeps one Matrix as the image transform. fitImage resets it whenever the bitmap or the view size
 * changes, a pinch scales it about the focus point, and a one-finger move translates it. After
 * each scale or pan, fixTranslation shifts the mapped bounds back into place.
 */
package com.telvelia.magicscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its image fitted and centred in the view; a pinch zooms (saveScale, 1 = fitted) and a
 * drag pans the zoomed image. originalScale is the fit factor and origWidth/origHeight the fitted
 * size in view pixels.
 */
public class TouchImageView extends ImageView {
	float saveScale = 1f;
	float minScale = 1f;
	float maxScale = 3f;
	float viewWidth, viewHeight;
	float origWidth, origHeight;
	float originalScale = 1f;

	private Matrix matrix = new Matrix();
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the running zoom to 1..3 and applies only the ratio: at saveScale 2.8, a
				// factor of 1.5 clamps to 3, so the matrix scales by 3/2.8, about 1.07.
				float newScale = Math.max(minScale, Math.min(maxScale, saveScale * detector.getScaleFactor()));
				float factor = newScale / saveScale;
				saveScale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// A pinch also moves fingers, so panning waits until no scale is running and only one
			// pointer is down; last updates either way, so the next pan starts from the current
			// point.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			last.set(event.getX(), event.getY());
			break;
		}
		return true;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImage();
	}

	/**
	 * Scales the image to fit the view and centres it, back at saveScale 1.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// Before layout the view size is 0, and before a bitmap there is no drawable; whichever of
		// the two events comes last does the fit.
		if (drawable == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int bmWidth = drawable.getIntrinsicWidth();
		int bmHeight = drawable.getIntrinsicHeight();
		originalScale = Math.min(viewWidth / bmWidth, viewHeight / bmHeight);
		origWidth = originalScale * bmWidth;
		origHeight = originalScale * bmHeight;
		saveScale = 1f;
		matrix.setScale(originalScale, originalScale);
		matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		setImageMatrix(matrix);
	}

	/**
	 * Centres the image along a side where it is smaller than the view, and otherwise keeps the
	 * view covered.
	 */
	private void fixTranslation() {
		// Divides back to the bitmap's own size, so mapRect yields where the bitmap now sits in
		// view pixels.
		RectF rect = new RectF(0, 0, origWidth / originalScale, origHeight / originalScale);
		matrix.mapRect(rect);
		matrix.postTranslate(fixOffset(rect.left, rect.right, viewWidth), fixOffset(rect.top, rect.bottom, viewHeight));
		setImageMatrix(matrix);
	}

	private static float fixOffset(float start, float end, float size) {
		if (end - start <= size) {
			// Centres: an image at 100..700 in a 1000 view moves by (1000-700-100)/2 = 100, to
			// 200..800.
			return (size - end - start) / 2;
		}
		if (start > 0) {
			return -start;
		}
		// Otherwise closes a gap at an edge: an image at -500..800 in a 1000 view moves by 200, to
		// -300..1000.
		return end < size ? size - end : 0;
	}
}
