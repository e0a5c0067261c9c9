/*
 * Holds one screen-on wake lock for a push message, at most 10 seconds, and releases it on
 * request.
 */
package com.galledor.amm.company.u00873.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the device when a push message arrives.
 */
public class PushWakeLock {

	private static final long TIMEOUT = 10000;
	private static PowerManager.WakeLock sCpuWakeLock;

	@SuppressWarnings("deprecation")
	public static synchronized void acquireCpuWakeLock(Context context) {
		// A lock that is still held is kept, so repeated pushes neither stack locks nor extend the
		// timeout.
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "amm:push");
		sCpuWakeLock.acquire(TIMEOUT);
	}

	public static synchronized void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			// The timeout may already have released the lock, and releasing a lock that is not
			// held throws.
			if (sCpuWakeLock.isHeld()) {
				sCpuWakeLock.release();
			}
			sCpuWakeLock = null;
		}
	}
}
