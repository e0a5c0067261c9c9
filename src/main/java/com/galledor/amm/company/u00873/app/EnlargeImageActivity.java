/*
 * Shows one image full screen in a PinchImageView, taken from a URL or from raw bytes in the
 * launching intent; a non-empty URL wins when both are present. Both paths hand the Bitmap to a
 * Handler, which sets the image and hides the loading toast. The URL path first fetches the bitmap
 * on an AsyncTask background thread. Each touch goes to a GestureDetector first, where a double
 * tap calls setImagePit; touches the detector does not consume go to the pinch view.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.library.util.RestClient;
import com.galledor.amm.company.u00873.util.U;
import com.galledor.amm.company.u00873.widget.PinchImageView;

public class EnlargeImageActivity extends BaseActivity {
	
	private TopNavigatorFragment topFragment;
	private GestureDetector gestureDetector = null;
	private PinchImageView  pinchImageView = null;
	private String ImageUrl = null;
	
	/**
	 * This Handler is created with the activity on the main thread. setImageBitmap therefore runs
	 * on the UI thread even when the message is sent from the AsyncTask.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			pinchImageView.setImageBitmap((Bitmap)msg.obj);
			hideProgressToast();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_enlarge_image);
		
		Intent intent = getIntent();
		String imgUrl = intent.getStringExtra("ext.article.image.url");
		byte[] imageBytes = intent.getByteArrayExtra("ext.article.image.bytes");
		showProgressToast(R.string.msg_loading);
		initGestureDetector();
		setTopNavigationBar("\ud655\ub300\ubcf4\uae30");
		pinchImageView = (PinchImageView) findViewById( R.id.imgDefaultPinch );
		
		// With neither a URL nor any bytes, no image is set and nothing hides the loading toast.
		if (imgUrl != null && !"".equals(imgUrl)) {
			ImageUrl = imgUrl;
			new AsynkImageLoad().execute();
		} else if (imageBytes != null && imageBytes.length > 0) {
			Message msg = new Message();
			msg.obj = byteArrayToBitmap(imageBytes);
			// Even bytes already in memory go through the handler with zero delay, so the image is
			// set only after onCreate has returned.
			handler.sendMessageDelayed(msg, 0);
		}
	}


	private void setTopNavigationBar(String navTitle) {
		topFragment = 
				(TopNavigatorFragment) getSupportFragmentManager()
				.findFragmentById(R.id.topNavigator);
		topFragment.getView().
			setBackgroundResource(application.nineDrawables[7]);
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setTxtTitle(navTitle);
	}	
	
	/**
	 * byte 배열을 bitmap 객체로 변환
	 * @param fileBytes 파일바이트 배열
	 * @return
	 */
	public Bitmap byteArrayToBitmap(byte[] fileBytes) {
        return BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
    }
	
	@Override
    public boolean onTouchEvent( MotionEvent ev ) {
    	// A consumed gesture returns false and never reaches the pinch view; otherwise the pinch
    	// view's own result is returned.
    	if ( gestureDetector.onTouchEvent( ev ) ) {
    		return false;
    	} else {
    		return pinchImageView.onTouchEvent( pinchImageView, ev );
    	}
    }
	
	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
	    	@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

	    	@Override
			public boolean onDoubleTap(MotionEvent e) {
	    		pinchImageView.setImagePit();
				return super.onDoubleTap(e);
			}
	    });
	    
	}
	
	private class AsynkImageLoad extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			initEnlargeImage();
			return null;
		}
		
		private void initEnlargeImage() {
			try {
				
				Bitmap bm = RestClient.getBitmapFromUrl(ImageUrl);
				// A null bitmap ends the task without posting a message, so the image stays empty.
				if (bm == null) return;
				
				Message msg = new Message();
				msg.obj = bm;
				handler.sendMessageDelayed(msg, 0);
				
			} catch (Exception e) {
				U.e(e);
			} finally {
				// The finally block runs on every exit, including an exception or a null bitmap,
				// so the loading toast is hidden even when no message is sent.
				hideProgressToast();
			}
		}
	}
}
