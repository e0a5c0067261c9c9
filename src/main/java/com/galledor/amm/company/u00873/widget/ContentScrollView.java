/*
 * ScrollView whose touch scrolling can be switched off: after setTouchable(false), onTouchEvent
 * reports each event unhandled without passing it to ScrollView, until setTouchable(true).
 */
package com.galledor.amm.company.u00873.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ContentScrollView extends ScrollView {
    private boolean mIsTouchable = true;

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchable(boolean isTouchable) {
        this.mIsTouchable = isTouchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mIsTouchable) {
            return super.onTouchEvent(ev);
        } else 
            return false;
    }
}
