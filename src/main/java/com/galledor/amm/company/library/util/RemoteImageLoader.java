/*
 * Loads bitmaps for a range of adapter positions on a fixed pool of background threads. Each
 * bitmap is scaled so its longer side fits a configured size and kept in a map of soft references
 * keyed by position. loadImages asks the adapter for each position's URL and queues a WorkerThread
 * only when no live bitmap is cached. Each worker downloads, scales and stores its result, then
 * calls publishProgress so the adapter is told to refresh. The adapter reads results back through
 * getBitmapCache, which returns null until the bitmap arrives or after the garbage collector has
 * cleared it.
 */
package com.galledor.amm.company.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.galledor.amm.company.library.adapter.RemoteImageAdapter;

import java.io.BufferedInputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * Remote Image Loader & Cacher 
 */
public class RemoteImageLoader {

	/**
	 * iWidth caps landscape images and iHeight caps portrait or square ones when
	 * getBitmapFromRemote scales a download.
	 */
	public RemoteImageLoader(RemoteImageAdapter adapter, int iWidth, int iHeight)
	{
		this.mAdapter = adapter;
		this.mCachedBitmapPool = Collections.synchronizedMap(new HashMap<Integer, SoftReference<Bitmap>>());

		mImageWidth = iWidth;
		mImageHeight = iHeight;
	}

	/**
	 * Leaves the scaling limits at their field defaults: 100 for landscape images and 80 for the
	 * rest.
	 */
	public RemoteImageLoader(RemoteImageAdapter adapter)
	{
		this.mAdapter = adapter;
		this.mCachedBitmapPool = Collections.synchronizedMap(new HashMap<Integer, SoftReference<Bitmap>>());
	}
	
	/**
	 * Runs as a plain Runnable on the executor; the AsyncTask side supplies publishProgress and
	 * onProgressUpdate, and doInBackground does nothing.
	 */
	private class WorkerThread extends AsyncTask<Void, Void, Void> implements Runnable {
		
		/**
		 * 이미지 프로그레스 메소드
		 */
		@Override
		protected void onProgressUpdate(Void... progress) {
			RemoteImageLoader.this.mAdapter.notifyDataSetChanged();
		    super.onProgressUpdate(progress);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		public WorkerThread(String sUrl, int iIndex)
		{
			mImageUrl = sUrl;
			mImageIndex = iIndex;
		}
		
		@Override
		public void run()
		{
			// A failed download still stores a reference to null, so loadImages finds an empty
			// reference and queues that position again on its next call.
			RemoteImageLoader.this.mCachedBitmapPool.put(mImageIndex, new SoftReference<Bitmap>(getBitmapFromRemote(mImageUrl)));
			publishProgress();
		}
		
		private String mImageUrl = null;
		private int mImageIndex = 0;
	}

	public Bitmap getBitmapCache(int iIndex)
	{
		SoftReference<Bitmap> bmRef = mCachedBitmapPool.get(iIndex);
		// Null means the position was never loaded, is still downloading, or its bitmap was
		// reclaimed under memory pressure.
		return (bmRef==null)?null:bmRef.get();
	}

	public static Bitmap resizeBitmapImage(Bitmap source,int maxResolution) {
	    
	    int width = source.getWidth();
	    int height= source.getHeight();
	    int newWidth = width;
	    int newHeight = height;
	    float rate = 0.0f;

	    // Scales by the longer side and keeps the aspect ratio: a 400x300 image with maxResolution
	    // 100 gives rate 0.25, so 100x75. A square image takes the else branch, and an image
	    // already within the limit keeps its size.
	    if(width > height) {
	        if(maxResolution < width) {
	            rate = maxResolution / (float) width;
	            newHeight = (int) (height * rate);
	            newWidth = maxResolution;
	        }
	    } else {
	        if(maxResolution < height) {
	            rate = maxResolution / (float) height;
	            newWidth = (int) (width * rate);
	            newHeight = maxResolution;
	        }
	    }

	    return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
	}

	private Bitmap getBitmapFromRemote(String sUrl)
	{
		Bitmap mBitmap = null;
		BufferedInputStream mInputStream = null;
		try {
			if(StringUtils.isEmpty(sUrl) == false)
			{
				URL url = new URL(sUrl);
				URLConnection conn = url.openConnection();
		        conn.connect();
				mInputStream = new BufferedInputStream(conn.getInputStream());
				mBitmap = BitmapFactory.decodeStream(mInputStream);
				// An undecodable stream leaves mBitmap null, so this call throws; the catch logs
				// it and null is returned.
				mBitmap = resizeBitmapImage(mBitmap, mBitmap.getWidth() > mBitmap.getHeight() ? mImageWidth : mImageHeight);
			}
			
		} catch (Exception e) {
			Log.e("<COM.GALLEDOR.AMM.COMPANY.LIBRARY>", StringUtils.defaultString(e.getMessage()));
		}finally{
			if(mInputStream!=null) try{mInputStream.close();}catch(Exception e){}
		}
		return mBitmap;
	}
	
	public void loadImages(int iStart, int iEnd)
	{
		try {
			// 이전 세션 종료
			if(mExecutor != null)
			{
				// shutdown does not interrupt, so tasks already queued in the old pool still run
				// and can still write into the cache.
				mExecutor.shutdown();
				mExecutor=null;
			}

			// 쓰래드가 동작하는 동안 최대 쓰래드 개수 정의
			mExecutor = Executors.newFixedThreadPool(THREAD_MAX_NUM);

			// The range is inclusive at both ends, and positions whose URL is empty are skipped.
			// The shutdown after the loop lets the queued tasks finish and then lets the pool's
			// threads end.
			for(int i=iStart;i<=iEnd;i++)
			{
				String sUrl = null;
				sUrl = mAdapter.getRemoteImageUrl(i);
				
				if(StringUtils.isEmpty(sUrl) == false)
				{
					// Queues a download when the position was never cached or when its soft
					// reference has been cleared.
					if(mCachedBitmapPool.containsKey(i) == true)
					{
						if(mCachedBitmapPool.get(i).get() == null)
						{
							mExecutor.execute(new WorkerThread(sUrl, i));
						}
					}else{
						mExecutor.execute(new WorkerThread(sUrl, i));
					}
				}
			}
			// 큐의 작업이 모두 끝나면 쓰래드 종료
			mExecutor.shutdown();
			
		} catch (Exception e) {
			Log.e("<COM.GALLEDOR.AMM.COMPANY.LIBRARY>", StringUtils.defaultString(e.getMessage()));
		}
	}

	private RemoteImageAdapter mAdapter = null;
	/**
	 * Synchronized because pool threads write into it while getBitmapCache reads from it on other
	 * threads.
	 */
	private Map<Integer, SoftReference<Bitmap>> mCachedBitmapPool = null;
	private ExecutorService mExecutor = null;
	
	private int mImageWidth = 100;
	private int mImageHeight = 80;
	
	/**
	 * 최대 쓰래드 개수 정의
	 */
	private static final int THREAD_MAX_NUM = 10;
}
