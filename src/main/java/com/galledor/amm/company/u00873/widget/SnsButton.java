package com.galledor.amm.company.u00873.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A share button of the fan. The fan moves it only by a TranslateAnimation, so it keeps the
 * offset it was moved by, and its hit rect is where it is shown.
 */
public class SnsButton extends Button {
	private float xOffset;
	private float yOffset;

	public SnsButton(Context context) {
		super(context);
	}

	public SnsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOffset(float x, float y) {
		xOffset = x;
		yOffset = y;
	}

	public float getXOffset() {
		return xOffset;
	}

	public float getYOffset() {
		return yOffset;
	}

	@Override
	public void getHitRect(Rect outRect) {
		super.getHitRect(outRect);
		outRect.offset((int) xOffset, (int) yOffset);
	}
}
