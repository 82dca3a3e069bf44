/*
 * Shows a resizable, draggable crop rectangle over an image and reports the chosen area through
 * cropOrigin and cropSize. Four corner handles are kept in colorballs, and point1 to point4 mirror
 * their positions clockwise from top-left. onTouchEvent either drags one handle, pulling its two
 * neighbours along so the shape stays a rectangle, or shifts all four corners together; both paths
 * keep the corners inside limitTop and limitBottom. onDraw paints the rectangle, and the handles
 * unless a drag is under way, then recomputes the crop result, so callers read cropOrigin and
 * cropSize only after a draw.
 */
package com.telvelia.magicscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class CropImageView extends View{
	/**
	 * Index 0 is top-left, 1 top-right, 2 bottom-right and 3 bottom-left, the same order as point1
	 * to point4; onTouchEvent copies positions between the two by these indices.
	 */
	private ColorBall[] colorballs = new ColorBall[4];
	private int ballID = 0;
	/**
	 * Handle positions are their drawn top-left corners, so the visible rectangle runs from point1
	 * to point3 plus the 30-pixel handle size.
	 */
	Point point1;
	Point point2;
	Point point3;
	Point point4;	
	Point start; //位置传递
	Point last;
	/**
	 * Bounds for the corners: limitTop holds the smallest allowed x and y, limitBottom the
	 * largest.
	 */
	Point limitTop;
	Point limitBottom;
	/**
	 * True only while a handle is being dragged; onDraw then skips drawing the handles, and
	 * ACTION_UP clears it.
	 */
	private boolean isMoving;
	private boolean moveRect;
	public Point originRef;
	Paint paint;
	Canvas canvas;
	/**
	 * Recomputed on every onDraw from the current corners.
	 */
	public Point cropOrigin;
	public Point cropSize;
	int screenWidth;
	int screenHeight;
	
	public CropImageView(Context context,Point origin,Point imageSize, Point _limitTop, Point _limitBottom ) {
		super(context);
		// The count is reset before the four balls below are made. ballID is later used as
		// colorballs[ballID - 1] and switched over 1..4, so the balls must report IDs 1 to 4 in
		// array order.
		ColorBall.count =1;
		isMoving = false;
		moveRect =false;
		limitTop = _limitTop;
		limitBottom = _limitBottom;
		cropOrigin = new Point();
		cropSize = new Point();
		
		WindowManager wm = (WindowManager) context .getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			display.getSize(size);
			this.screenWidth = size.x - 30; //ball size
			this.screenHeight = size.y;
		}else{
			this.screenWidth = display.getWidth() - 30;
			this.screenHeight = display.getHeight();
		}

		paint = new Paint();
		this.setFocusable(true);
		canvas = new Canvas();
		
		point1 = new Point();
		point1.x = origin.x;
		point1.y = origin.y; // original reference point x y
		// originRef is a copy, so it stays where the crop began even when a rejected whole-rectangle
		// move has shifted point1 in place before the points are reloaded from the balls.
		this.originRef = new Point(point1);
		point2 = new Point();
		point2.x = origin.x + imageSize.x;
		point2.y = origin.y;
		point3 = new Point();
		point3.x = origin.x + imageSize.x;
		point3.y = origin.y + imageSize.y;
		point4 = new Point();
		point4.x = origin.x;
		point4.y = origin.y + imageSize.y;
		
		colorballs[0] = new ColorBall(context, R.drawable.left_top, point1);
		colorballs[1] = new ColorBall(context, R.drawable.right_top, point2);
		colorballs[2] = new ColorBall(context, R.drawable.right_bottom, point3);
		colorballs[3] = new ColorBall(context, R.drawable.left_bottom, point4);	
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Outside a handle drag the canvas is cleared and the handles are drawn over the
		// rectangle; during a drag only the rectangle is painted.
		if(!isMoving){
			paint.setAntiAlias(true); 
			paint.setDither(true); 
			paint.setColor(Color.TRANSPARENT); 
			paint.setStrokeJoin(Paint.Join.ROUND);  
			paint.setStrokeWidth(5); 
			canvas.drawPaint(paint); // clean canvas
			paint.setColor(Color.WHITE);
			paint.setAlpha(100);
			canvas.drawRect(point1.x, point1.y, point3.x + 30,
					point3.y + 30, paint); // draw cut line
			paint.setAlpha(255);
			for(ColorBall ball: colorballs)
			{
				canvas.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(),
						paint); // draw touch button
			}
		}
		else{
			paint.setColor(Color.WHITE);
			paint.setAlpha(100);
			canvas.drawRect(point1.x, point1.y, point3.x + 30,
					point3.y + 30, paint); // draw cut line
		}
		// cropOrigin now refers to point1 itself, so clamping a negative x or y to zero also moves
		// point1.
		cropOrigin = point1;
		if(cropOrigin.x<0)cropOrigin.x =0;
		if(cropOrigin.y<0)cropOrigin.y =0;
		// Width and height add the handle size, e.g. point1 (10,20) and point3 (110,220) give
		// cropSize (130,230).
		cropSize.x = point3.x + 30 - point1.x;
		cropSize.y = point3.y + 30 - point1.y;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();

		// The offset uses ballID before ACTION_DOWN resets it, so it depends on the handle picked
		// in the previous gesture.
		if (ballID == 0 |ballID ==3) {
			X -= 10;
			Y -= 10;
		}
		if (ballID == 1 |ballID ==2) {
			X -= 30;
			Y -= 30;
		}

		switch (eventaction) {
		
		case MotionEvent.ACTION_DOWN:
			last = start;
			ballID = 0;
			// A handle is hit when the adjusted touch lies strictly within 50 pixels right of and
			// below its position; the first hit wins, and no hit leaves ballID at 0.
			for (ColorBall ball : colorballs) {
				// check is it inside the range of button, if not
				// return zero
				if(X > ball.getX() 
						&& X - ball.getX()<50 	//w - x < 50
						&& Y > ball.getY()
						&& Y - ball.getY()<50)
				{
					ballID = ball.getID();
					canvas.drawRect(point1.x,
							point2.x, point3.x, point4.x, paint);
					invalidate();
					break;
				}
				
			}
			//is it touch around centre of crop part
			if(ballID == 0 && X > point1.x && X < point2.x && Y> point1.y && Y< point4.y)
			{moveRect= true;
			// Anchor for whole-rectangle dragging, set only when no handle was hit and the touch
			// is strictly inside the rectangle.
			start = new Point(X,Y);
			}

			invalidate();
			break;
		// Ending the gesture stops both kinds of drag, so the next draw shows the handles again.
		case MotionEvent.ACTION_UP:
			isMoving = false;
			moveRect = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Handle drag: ballID is 1 to 4 here, so ballID - 1 indexes colorballs.
			if(ballID >0){//has been touched around something circle
				isMoving = true;
				try {
					colorballs[ballID - 1].setX(X);
					colorballs[ballID - 1].setY(Y);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Each corner shares its y with the horizontal neighbour and its x with the
				// vertical one; dragging the top-left handle to (40,60) sets the top-right y to 60
				// and the bottom-left x to 40.
				switch (ballID) { // maintain the shape
				case 1:
					colorballs[1].setY(Y);
					colorballs[3].setX(X);
					break;
				case 2:
					colorballs[0].setY(Y);
					colorballs[2].setX(X);
					break;
				case 3:
					colorballs[3].setY(Y);
					colorballs[1].setX(X);
					break;
				case 4:
					colorballs[2].setY(Y);
					colorballs[0].setX(X);
					break;
				}
				// rectangle area
				point1 = colorballs[0].getPoint();
				point2 = colorballs[1].getPoint();
				point3 = colorballs[2].getPoint();
				point4 = colorballs[3].getPoint();	
			 				
				// Corners that crossed a limit are pulled back onto it, e.g. with limitTop.y 50 a
				// top-left drag to y 30 leaves point1.y and point2.y at 50; the handles are then
				// updated to the clamped corners.
				if(point1.x < limitTop.x){
					point1.x = limitTop.x;
				}
				if(point4.x < limitTop.x){
					point4.x = limitTop.x;
				}
				
				if(point2.x > limitBottom.x)
					point2.x = limitBottom.x;
				if(point3.x > limitBottom.x)
					point3.x = limitBottom.x;
				
				if(point1.y<limitTop.y)
					point1.y = limitTop.y;
				if(point2.y < limitTop.y)
					point2.y = limitTop.y;
				
				if(point4.y>limitBottom.y)
					point4.y = limitBottom.y;
				if(point3.y > limitBottom.y)
					point3.y = limitBottom.y;
				
				colorballs[0].setPoint(point1);
				colorballs[1].setPoint(point2);
				colorballs[2].setPoint(point3);
				colorballs[3].setPoint(point4);
			}
			
			// drag the whole crop rectangle
			if(moveRect){
				// Each move shifts all corners by the distance from start, e.g. start (100,100)
				// and touch (105,98) move them by (5,-2).
				last = new Point(X,Y);
				int diffX = last.x - start.x;
				int diffY = last.y - start.y;
				
				point1.x += diffX;
				point1.y += diffY;
				point2.x += diffX;
				point2.y += diffY;
				
				point3.x += diffX;
				point3.y += diffY;
				
				point4.x += diffX;
				point4.y += diffY;
				
				// The move is all or nothing: if any corner leaves the limits, no corner is
				// committed to the handles.
				boolean isOutOfRange = false;
				if(point1.x < limitTop.x){
					isOutOfRange = true;
				}
				if(point4.x < limitTop.x){
					isOutOfRange = true;
				}
				
				if(point2.x > limitBottom.x){
					isOutOfRange = true;
				}
				if(point3.x > limitBottom.x){
					isOutOfRange = true;
				}
				
				if(point1.y<limitTop.y){
					isOutOfRange = true;
				}
				if(point2.y < limitTop.y){
					isOutOfRange = true;
				}
				
				if(point4.y>limitBottom.y){
					isOutOfRange = true;
				}
				if(point3.y > limitBottom.y){
					isOutOfRange = true;
				}
				if (!isOutOfRange){
					colorballs[0].setPoint(point1);
					colorballs[1].setPoint(point2);
					colorballs[2].setPoint(point3);
					colorballs[3].setPoint(point4);	
					}else{
						// A rejected move is undone by reloading the corners from the handles,
						// which still hold the last accepted positions.
						point1 = colorballs[0].getPoint();
						point2 = colorballs[1].getPoint();
						point3 = colorballs[2].getPoint();
						point4 = colorballs[3].getPoint();						
						}
				// start advances even after a rejected step, so the refused distance is dropped
				// and not added to the next move.
				start.set(last.x,last.y);
			}
			invalidate();
		}
		invalidate();
		// Returning true claims the gesture so the move and up events keep arriving at this view.
		return true;
	}

	
}
