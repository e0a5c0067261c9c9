package com.galledor.amm.company.u00873.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.HandlerConst;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads detail images through a file cache in project_dir/cache (LoadingActivity unzips every
 * plain file of project_dir itself) and scales them to the view's width, or the screen's.
 */
public class ImageDownloader {
	public enum Mode { NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT }

	private static ImageDownloader instance;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Mode mode = Mode.CORRECT;

	public static synchronized ImageDownloader getInstance() {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	/**
	 * Only CORRECT is used: the bitmap goes to the view only while the view still waits for its url.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public File getImageFileFromCache(String url) {
		return new File(Constant.project_dir + File.separator + "cache", U.getHash(url));
	}

	public void download(final String url, final ImageView view, final Handler handler) {
		view.setTag(url);
		final int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = load(url, width);
				if (bm == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bm);
							if (handler != null) {
								handler.sendEmptyMessage(HandlerConst.btn_zoom_visible.ordinal());
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads into the cache file when it is not there yet; a file that does not decode is
	 * dropped. The image is sampled down near the width, then scaled to it keeping its aspect.
	 */
	private Bitmap load(String url, int width) {
		File file = getImageFileFromCache(url);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				byte[] data = U.httpGetImageByteArray(url);
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (bm == null) {
				file.delete();
				return null;
			}
			return Bitmap.createScaledBitmap(bm, width, Math.max(1, bm.getHeight() * width / bm.getWidth()), true);
		} catch (Exception e) {
			// httpGetImageByteArray returns null when the request fails, and null data throws here
			U.e(e);
			file.delete();
			return null;
		}
	}
}
