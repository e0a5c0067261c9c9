/*
 * Drives the settings screen and the push message path under Robolectric. Each settings test
 * reaches SettingActivity as a user would, through the main screen's left button. It then checks
 * the button image, the C.PREF_GCM preference and what the stub server recorded for the device id.
 * The push tests hand intents straight to GCMIntentService and check what follows: a
 * GcmDialogActivity start while the main screen is alive, a notification opening LoadingActivity
 * once it is destroyed, and nothing while push is off. Wake lock state is read through
 * ShadowPowerManager.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.TextView;

import com.galledor.amm.company.u00873.app.AccountInfoActivity;
import com.galledor.amm.company.u00873.app.GcmDialogActivity;
import com.galledor.amm.company.u00873.app.LoadingActivity;
import com.galledor.amm.company.u00873.app.MainActivity;
import com.galledor.amm.company.u00873.app.SettingActivity;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.PushWakeLock;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SettingPushTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noLockLeft() {
		// Drops any CPU lock an earlier test left held, so each test's held and released checks
		// start from no lock.
		PushWakeLock.releaseCpuLock();
		// The device's part: a default notification sound that can be played.
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Registers the default notification sound with ShadowMediaPlayer as 1000 ms long with no
		// preparation delay, so a player given that URI has media info to work with.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Launches the app, opens the main screen and its settings button's screen. */
	private SettingActivity openSettings() throws Exception {
		startServer();
		MainActivity main = start(launch());
		main.findViewById(R.id.btnLeft).performClick();
		Intent i = nextStarted(main);
		// Asserting the class name first makes a wrong screen fail here, before it is started.
		assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
		return start(i);
	}

	/**
	 * Reads which on/off image a button shows by comparing the resource id its background drawable
	 * was created from, not its pixels.
	 */
	private boolean shows(Button b, int drawable) {
		return shadowOf(b.getBackground()).getCreatedFromResId() == drawable;
	}

	@Test
	public void pushButtonSwitchesImagePreferenceAndServer() throws Exception {
		SettingActivity s = openSettings();
		// The stub server keys what it receives by this device id, so the waits below look it up
		// under the same key.
		final String uuid = ((AmmApplication) app).getDeviceId_2();
		final Button b = (Button) s.findViewById(R.id.btnPushOnOff);
		assertTrue(shows(b, R.drawable.set_push_on));
		b.performClick();
		assertTrue(shows(b, R.drawable.set_push_off));
		// The preference is already stored when the click returns, while the server update arrives
		// later, hence the polling wait just after.
		assertEquals(C.NO, app.getSharedPreferences(C.PREF, Context.MODE_PRIVATE).getString(C.PREF_GCM, null));
		waitFor("receive N", () -> C.NO.equals(server.receive.get(uuid)));
		// A second click must restore both the image and the stored value, so the toggle is
		// checked in both directions.
		b.performClick();
		assertTrue(shows(b, R.drawable.set_push_on));
		assertEquals(C.YES, app.getSharedPreferences(C.PREF, Context.MODE_PRIVATE).getString(C.PREF_GCM, null));
		waitFor("receive Y", () -> C.YES.equals(server.receive.get(uuid)));
	}

	@Test
	public void contactButtonsReachVendorAndAccountInfo() throws Exception {
		SettingActivity s = openSettings();
		// nextStarted reads started activities in order, so each button is clicked and its intent
		// checked one at a time.
		s.findViewById(R.id.btnEmail).performClick();
		Intent mail = nextStarted(s);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@vendor-site.example", mail.getDataString());
		s.findViewById(R.id.btnCall).performClick();
		Intent call = nextStarted(s);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:1588-0001", call.getDataString());
		s.findViewById(R.id.btnAccountInfo).performClick();
		Intent account = nextStarted(s);
		assertEquals(AccountInfoActivity.class.getName(), account.getComponent().getClassName());
		// The account screen gets login_target_place "A", while a guest sent to log in at launch
		// gets "M" in StartTest.
		assertEquals("A", account.getStringExtra(Constant.login_target_place.toString()));
	}

	/** Does the push service's part: delivers a message to the app's GCMIntentService. */
	private GCMIntentService push(String msg) {
		// The text goes in the "msg" extra; the service is created and given one start command (no
		// flags, start id 1) so its normal intent handling runs.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class).putExtra("msg", msg);
		return Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1).get();
	}

	/**
	 * Everything posted so far through the shadow NotificationManager; empty until a push posts
	 * something.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushWithScreenOpenShowsDialogAndCloseReleasesLock() throws Exception {
		startServer();
		start(launch());
		push("Sale today");
		final Intent[] dialog = new Intent[1];
		// The dialog screen starts asynchronously, so the next started activity is polled and kept
		// in a one-slot array the lambda can write to.
		waitFor("the dialog screen", () -> (dialog[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(GcmDialogActivity.class.getName(), dialog[0].getComponent().getClassName());
		GcmDialogActivity d = start(dialog[0]);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Sale today", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertEquals(app.getString(R.string.app_name), shadowOf(alert).getTitle().toString());
		// The shown dialog screen must hold a wake lock; its positive button must release it and
		// finish the screen.
		final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the lock released", () -> !lock.isHeld());
		assertTrue(d.isFinishing());

		// two pushes in a row reach one service before the main thread runs: each text gets its dialog
		GCMIntentService svc = Robolectric.buildService(GCMIntentService.class).create().get();
		for (String msg : new String[] { "First", "Second" }) {
			svc.onMessage(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg));
		}
		final List<String> texts = new ArrayList<String>();
		// Each poll takes at most one started activity. Texts are compared as sets, since the test
		// does not fix which dialog starts first.
		waitFor("two dialog screens", () -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null) texts.add(i.getStringExtra("message"));
			return texts.size() == 2;
		});
		assertEquals(new HashSet<String>(Arrays.asList("First", "Second")), new HashSet<String>(texts));

		// the back key closes the dialog as its button does
		final GcmDialogActivity back = start(new Intent(app, GcmDialogActivity.class).putExtra("message", "Back"));
		// Starting a new dialog screen takes a new lock, so getLatestWakeLock now returns that
		// one, not the lock released above.
		final PowerManager.WakeLock held = ShadowPowerManager.getLatestWakeLock();
		assertTrue(held.isHeld());
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		waitFor("the lock released by back", () -> !held.isHeld() && back.isFinishing());
	}

	@Test
	public void pushWithNoScreenPostsNotificationOpeningLoading() throws Exception {
		startServer();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch()).setup();
		// Pausing, stopping and destroying the main screen must leave C.context null, which sends
		// the push down the notification path.
		main.pause().stop().destroy();
		assertNull(C.context);
		push("Sale today");
		waitFor("a notification", () -> !notifications().isEmpty());
		Notification n = notifications().get(0);
		assertEquals("Sale today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent reads the intent wrapped in the notification's PendingIntent, which must
		// open LoadingActivity.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
		// No activity was started directly, so the notification is the only way the push shows.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pushWithPushOffShowsNothing() throws Exception {
		SharedPreferences pref = app.getSharedPreferences(C.PREF, Context.MODE_PRIVATE);
		pref.edit().putString(C.PREF_GCM, C.NO).commit();
		// A live activity in C.context means a dialog would be shown if push were on, so the
		// absence of one is due to the C.NO setting.
		C.context = Robolectric.buildActivity(Activity.class).setup().get();
		final GCMIntentService off = push("Off");
		// Waiting until the service stopped itself shows the "Off" message was fully handled
		// before the setting is flipped back.
		waitFor("the message handled", () -> shadowOf(off).isStoppedBySelf());
		pref.edit().putString(C.PREF_GCM, C.YES).commit();
		push("On");
		final Intent[] shown = new Intent[1];
		waitFor("the next dialog", () -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("On", shown[0].getStringExtra("message"));
		// An empty notification list shows the "Off" push posted nothing, and the "On" push went
		// to a dialog instead.
		assertTrue(notifications().isEmpty());
	}
}
