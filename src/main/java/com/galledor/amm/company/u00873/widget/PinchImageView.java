/*
 * Keeps one image-to-view matrix. A new bitmap or a resize fits and centres the image and records
 * that scale as the zoom floor. Touch events forwarded through onTouchEvent(View, MotionEvent)
 * then edit the same matrix: one pointer pans by the change in its position, and a second pointer
 * switches to zoom, which scales by the change in the distance between the two pointers around
 * their midpoint. mode, the last position and the last spacing carry a gesture from one event to
 * the next.
 */
package com.galledor.amm.company.u00873.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An image that the activity pans (one pointer) and pinch-zooms (two pointers) by forwarding its
 * own touch events, which are in window coordinates. The view itself consumes no touches.
 */
public class PinchImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Applied as a multiple of fitScale, so the cap follows the fitted size rather than being an
	 * absolute scale.
	 */
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private int mode = NONE;
	private float lastX;
	private float lastY;
	private float lastSpacing;
	/**
	 * The lower zoom bound; it stays 1 until setImagePit has run with a drawable and a laid-out
	 * view.
	 */
	private float fitScale = 1f;

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type the view ignores setImageMatrix.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		setImagePit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A bitmap set before layout is skipped by the zero-width guard, so the fit runs again
		// here once the view has a size.
		setImagePit();
	}

	/**
	 * Fits the whole image in the view and centres it.
	 */
	public void setImagePit() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio wins so the whole image fits: an 80x60 image in a 480x800 view gives
		// min(6, 13.3) = 6, and the translate below then gives (0, 220).
		fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		// setScale replaces the whole matrix, so any earlier pan or zoom is dropped.
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	public boolean onTouchEvent(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpacing = spacing(ev);
			// lastSpacing becomes the divisor of the scale ratio, so pointers closer than 10 px
			// leave the gesture in NONE instead of zooming.
			mode = lastSpacing > 10f ? ZOOM : NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
				lastX = ev.getX();
				lastY = ev.getY();
			} else if (mode == ZOOM && ev.getPointerCount() > 1) {
				float spacing = spacing(ev);
				matrix.getValues(values);
				float scale = values[Matrix.MSCALE_X] * spacing / lastSpacing;
				// The target scale is clamped and then divided by the current scale to get the
				// factor postScale needs: at fit 6, a spacing change from 40 to 120 targets 18,
				// which is under the cap of 24, so the factor is 3.
				scale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale)) / values[Matrix.MSCALE_X];
				int[] location = new int[2];
				v.getLocationInWindow(location);
				// The pointers are in window coordinates, so the view's window position is
				// subtracted to put the pivot in view coordinates.
				matrix.postScale(scale, scale, (ev.getX(0) + ev.getX(1)) / 2 - location[0],
						(ev.getY(0) + ev.getY(1)) / 2 - location[1]);
				lastSpacing = spacing;
			}
			// Runs on every move, even in NONE, where the matrix is unchanged.
			setImageMatrix(matrix);
			break;
		default:
			// a lifted pointer ends the gesture until the next ACTION_DOWN
			mode = NONE;
			break;
		}
		return true;
	}

	/**
	 * Measures only the first two pointers: (60,200) and (180,200) are 120 apart.
	 */
	private float spacing(MotionEvent ev) {
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
