/*
 * Vertical LinearLayout that inflates one of two forms into itself based on the is_regist
 * attribute, defaulting to the detail form. Only the detail form runs initDetailView afterwards.
 * When created from code without attributes, it inflates nothing and stays empty.
 */
package com.galledor.amm.company.u00873.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.galledor.amm.company.u00873.R;

public class QnaForm extends LinearLayout {
	private boolean isRegist = false;
	
	public QnaForm(Context context) {
		this(context, null);
	}

	public QnaForm(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater la = LayoutInflater.from(context);
        
        if (attrs != null) {
        	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QnaForm);
        	// True inflates the registration form, otherwise the detail form.
        	isRegist = a.getBoolean(R.styleable.QnaForm_is_regist, false);
			if(isRegist) {
				la.inflate(R.layout.w_qna_regist_form, this, true);
        	} else {
        		la.inflate(R.layout.w_qna_detail_form, this, true);
        		initDetailView();
        	}
			
        	a.recycle();
        }
	}
	
	/**
	 * Runs after the detail layout is attached, so its child views can be found here.
	 */
	private void initDetailView(){
		
	}
}
