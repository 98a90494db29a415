package com.galnero.the.difference.picture.sa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One of the two pictures. Both views draw the same static errors, held in view coordinates.
 */
public class MyImageView extends ImageView {

	public enum ErrorState {
		notFound, found, missed
	}

	public static class Error {
		public RectF coords;
		public ErrorState state = ErrorState.notFound;
		public int _id;

		public Error(RectF coords, int _id) {
			this.coords = coords;
			this._id = _id;
		}
	}

	public static ArrayList<Error> errors;
	public static float scaleWidth = 1;
	public static float scaleHeight = 1;

	/**
	 * Set when a new bitmap is loaded, until its errors are handed to the views.
	 */
	public boolean IMAGE_CHANGED = false;

	private final Paint foundPaint = markPaint(Color.GREEN);
	private final Paint missedPaint = markPaint(Color.RED);

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static Paint markPaint(int color) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(color);
		return paint;
	}

	/**
	 * Keeps copies of the given errors, given in bitmap pixels, scaled to the view.
	 */
	public static void setErrors(ArrayList<Error> bitmapErrors) {
		ArrayList<Error> scaled = new ArrayList<Error>();
		for (Error error : bitmapErrors) {
			Error copy = new Error(new RectF(error.coords.left * scaleWidth, error.coords.top * scaleHeight,
					error.coords.right * scaleWidth, error.coords.bottom * scaleHeight), error._id);
			copy.state = error.state;
			scaled.add(copy);
		}
		errors = scaled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (errors == null) {
			return;
		}
		for (Error error : errors) {
			if (error.state == ErrorState.found) {
				canvas.drawOval(error.coords, foundPaint);
			} else if (error.state == ErrorState.missed) {
				canvas.drawOval(error.coords, missedPaint);
			}
		}
	}
}
