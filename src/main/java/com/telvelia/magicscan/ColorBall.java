/*
 * Holds one draggable corner handle: its decoded bitmap, an ID taken from the static counter, and
 * a private point that callers read and move through accessors but never share.
 */
package com.telvelia.magicscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * One corner handle of CropImageView. Each ball keeps its own copy of its point.
 */
public class ColorBall {
	/** The ID the next ball takes; CropImageView resets it to 1 before making its four balls. */
	static int count = 1;
	private Bitmap img;
	private Point point;
	private int id;

	public ColorBall(Context context, int drawableId, Point point) {
		// Post-increment: after a reset to 1 the first ball gets ID 1 and the fourth gets 4,
		// leaving count at 5.
		this.id = count++;
		this.img = BitmapFactory.decodeResource(context.getResources(), drawableId);
		this.point = new Point(point);
	}

	public Bitmap getBitmap() {
		return img;
	}

	public int getX() {
		return point.x;
	}

	public int getY() {
		return point.y;
	}

	public int getID() {
		return id;
	}

	public void setX(int x) {
		point.x = x;
	}

	public void setY(int y) {
		point.y = y;
	}

	public Point getPoint() {
		return new Point(point);
	}

	public void setPoint(Point point) {
		this.point.set(point.x, point.y);
	}
}
