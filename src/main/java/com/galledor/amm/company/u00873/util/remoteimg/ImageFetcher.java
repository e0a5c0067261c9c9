package com.galledor.amm.company.u00873.util.remoteimg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.galledor.amm.company.u00873.util.U;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list thumbnails off the main thread, sampled down to about width x height, into a memory
 * cache. A reused view gets only the image of the url it was last asked for (kept as its tag).
 */
public class ImageFetcher {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache;
	private final int width;
	private final int height;

	public ImageFetcher(int width, int height) {
		this.width = width;
		this.height = height;
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public void loadImage(final String url, final ImageView view) {
		view.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(null);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decode(url);
				if (bm == null) {
					return;
				}
				cache.put(url, bm);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	/**
	 * Halves the decoded size while both sides stay at least the thumbnail size.
	 */
	private Bitmap decode(String url) {
		try {
			byte[] data = U.httpGetImageByteArray(url);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			// httpGetImageByteArray returns null when the request fails, and null data throws here
			U.e(e);
			return null;
		}
	}
}
