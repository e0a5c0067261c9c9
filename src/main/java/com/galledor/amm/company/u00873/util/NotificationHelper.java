/*
 * Shows download progress in one ongoing notification under a fixed id. createNotification must
 * run first: until it builds mBuilder, progressUpdate ignores every call. completed removes the
 * notification.
 */
package com.galledor.amm.company.u00873.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.galledor.amm.company.u00873.R;

/**
 * Ongoing status-bar notification with the skin download's percent.
 */
public class NotificationHelper {

	private static final int NOTIFICATION_ID = 1;

	private Context mContext;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private volatile int mLastPercent = -1;

	public NotificationHelper(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void createNotification() {
		mBuilder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mContext.getString(R.string.app_name))
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		// Resetting to -1 lets the following 0% be posted even right after an earlier run showed
		// 0%.
		mLastPercent = -1;
		progressUpdate(0);
	}

	/**
	 * Called from the download thread for every chunk; notifies only when the percent changes.
	 */
	public void progressUpdate(int percent) {
		// Out-of-range values are clamped, as 130 to 100 and -5 to 0. A percent equal to the last
		// one posts nothing.
		percent = Math.max(0, Math.min(100, percent));
		if (mBuilder == null || percent == mLastPercent) {
			return;
		}
		mLastPercent = percent;
		mBuilder.setContentText(mContext.getString(R.string.msg_downloading) + " " + percent + "%");
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
	}

	public void completed() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
