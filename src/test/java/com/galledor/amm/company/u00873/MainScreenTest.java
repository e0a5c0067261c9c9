/*
 * Covers the main screen: tile skins per product type and the title, new-article badges, a closed
 * menu and the call button, members-only Q&A, the chat nickname prompt, the top bar, the share
 * fan's targets, leaving by back, the one-time alert and the cu_noti redirect. Tests go through
 * open, which builds MainActivity with the controller kept in a field. open polls until the
 * activity's toast field clears and then waits for the share layer to show. freshMain resets
 * static fields of the activity and of C so no value leaks from one test into the next.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galledor.amm.company.u00873.app.BbsListActivity;
import com.galledor.amm.company.u00873.app.ChatActivity;
import com.galledor.amm.company.u00873.app.CompanyInfoActivity;
import com.galledor.amm.company.u00873.app.MainActivity;
import com.galledor.amm.company.u00873.app.MemberActivity;
import com.galledor.amm.company.u00873.app.SettingActivity;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.util.C;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

public class MainScreenTest extends AppTestBase {

	/**
	 * Expected share text: the bracketed app name, a blank line, then the mobile web address.
	 */
	private static final String LINK = "[AppMakeMall-Company]\n\nhttp://m.company.example";

	private ActivityController<MainActivity> controller;

	@Before
	public void freshMain() {
		MainActivity.naviTitle = "";
		MainActivity.isFromSubActivity = false;
		C.SUB_BACK = "N";
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> config(String key) {
		return (Map<String, Object>) config().get(key);
	}

	/** Starts the server, launches the app and waits until the main feed is in and the tiles have slid in. */
	private MainActivity main() throws Exception {
		startServer();
		return open(launch());
	}

	private MainActivity open(Intent i) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class, i).setup();
		final MainActivity m = controller.get();
		// A 10 s deadline: each pass idles the main looper and then sleeps 20 ms, giving work on
		// real threads time to post back.
		long end = System.currentTimeMillis() + 10000;
		// as on a device, the feed (which hides the loading toast) is in long before the 1.1 s slide ends
		while (m.toast != null) {
			assertTrue("timed out waiting for the main feed", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		waitFor("the tiles", () -> m.findViewById(R.id.rSnsLayout).getVisibility() == View.VISIBLE);
		return m;
	}

	private static String text(MainActivity m, int id) {
		return String.valueOf(((TextView) m.findViewById(id)).getText());
	}

	private static int shown(MainActivity m, int id) {
		return m.findViewById(id).getVisibility();
	}

	private Intent tap(MainActivity m, int id) throws Exception {
		m.findViewById(id).performClick();
		return nextStarted(m);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(MainActivity m, int x, int y) {
		// A bare ACTION_DOWN dispatched through the activity, so its own touch handling decides
		// what was hit; the event is recycled afterwards.
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		m.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Touches the share button where the fan has put it and returns the intent it started. */
	private Intent share(MainActivity m, int id) throws Exception {
		Rect r = new Rect();
		m.findViewById(id).getHitRect(r);
		touch(m, r.centerX(), r.centerY());
		return nextStarted(m);
	}

	private static void back(MainActivity m) {
		// A full back press is a key down followed by a key up.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static int width(MainActivity m, int id) {
		// The tiles' skin images differ only in width, so the decoded width tells which file a
		// tile shows.
		return ((BitmapDrawable) ((ImageView) m.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void tilesShowTheSkinForTheProductTypeAndTheTitleIsTheCompanyName() throws Exception {
		config("ptype").put("prefix", "politician");
		startServer();
		Intent i = launch();
		// each tile's skin image gets its own width, so the tile tells which image it shows
		Map<String, File> skin = ((AmmApplication) RuntimeEnvironment.getApplication()).hFileMap;
		// Tiles 1 and 3 have product-type variants, the other tiles use plain names, and the sixth
		// tile's file is numbered 7.
		String[] files = {"1_politician", "2", "3_politician", "4", "5", "7"};
		for (int k = 0; k < files.length; k++) {
			// Each file is overwritten after launch but before the screen opens, at 11 * (k + 1)
			// px wide and 10 high: 11 for the first tile up to 66 for the sixth.
			png(skin.get("main_menu_button_" + files[k] + "_normal.png"), 11 * (k + 1), 10, java.awt.Color.GRAY);
		}
		MainActivity m = open(i);
		int[] tiles = {R.id.imgLeft01, R.id.imgRight01, R.id.imgLeft02, R.id.imgRight02, R.id.imgLeft03, R.id.imgRight03};
		for (int k = 0; k < tiles.length; k++) {
			assertEquals(11 * (k + 1), width(m, tiles[k]));
			// Whatever the image width, every tile is laid out 160 px wide.
			assertEquals(160, m.findViewById(tiles[k]).getWidth());
		}
		assertEquals("Test Bakery", text(m, R.id.txtNavTitle));
	}

	@Test
	public void noticeBadgeShowsANewerArticleAndClearsAfterTheBoardIsOpened() throws Exception {
		// Both last-viewed times are set to the same moment; only the notice board serves an
		// article newer than it, so only the right badge appears.
		RuntimeEnvironment.getApplication().getSharedPreferences(C.PREF, Context.MODE_PRIVATE).edit()
				.putString(C.PREF_NOTICE_LAST_VIEW_TIME, "2014-06-15 00:00:00")
				.putString(C.PREF_NEWS_EVENT_LAST_VIEW_TIME, "2014-06-15 00:00:00").commit();
		final MainActivity m = main();
		assertEquals(View.VISIBLE, shown(m, R.id.rightNew));
		assertEquals(View.GONE, shown(m, R.id.leftNew));

		Intent board = tap(m, R.id.imgRight01);
		assertEquals(BbsListActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("1", board.getStringExtra("board.idx"));
		// Going through stop, restart and resume, as on returning from the board, makes the screen
		// check again and clear the badge.
		controller.pause().stop().restart().start().resume();
		waitFor("the notice badge to clear", () -> shown(m, R.id.rightNew) == View.GONE);
	}

	@Test
	public void aClosedMenuShowsTheServiceMessageAndNoNumberHidesTheCallButton() throws Exception {
		// With this activation value, the second tile shows the served service message and starts
		// nothing.
		config("service").put("activation", "101111");
		config().put("customer_center", "");
		final MainActivity m = main();
		m.findViewById(R.id.imgRight01).performClick();
		waitFor("the service message", () -> "Closed for now.".equals(ShadowToast.getTextOfLatestToast()));
		// Half a second of looper time, so any delayed start would have been recorded by now.
		idle(500);
		assertNull(shadowOf(m).getNextStartedActivity());
		// An empty customer_center hides the call button as INVISIBLE.
		assertEquals(View.INVISIBLE, shown(m, R.id.btnRight02));
	}

	@Test
	public void qnaForMembersSendsAGuestToLogIn() throws Exception {
		config("open").put("qna", "USER");
		Intent i = tap(main(), R.id.imgRight02);
		assertEquals(MemberActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Q", i.getStringExtra(Constant.login_target_place.toString()));
	}

	@Test
	public void chatAsksAGuestForANicknameAndOpensNothingWithoutOne() throws Exception {
		final MainActivity m = main();
		// First an empty nickname, then a real one. Each pass waits for a new dialog instance,
		// compared by identity with the previous latest, since a tap after the first prompt must
		// open a fresh one.
		for (String name : new String[] {"", "Mina"}) {
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			m.findViewById(R.id.imgRight03).performClick();
			waitFor("the nickname prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) d.findViewById(R.id.nickName)).setText(name);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// The first started intent must be the chat with the second name, so the empty name
		// started nothing; a further idle confirms nothing else follows.
		Intent chat = nextStarted(m);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Mina", chat.getStringExtra(Constant.chat_nickname.toString()));
		idle(500);
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void topBarOpensSettingsAndDialsTheCustomerCentre() throws Exception {
		MainActivity m = main();
		assertEquals(SettingActivity.class.getName(), tap(m, R.id.btnLeft).getComponent().getClassName());
		Intent call = tap(m, R.id.btnRight02);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:02-555-0100", call.getDataString());
	}

	@Test
	public void theShareFanSendsTheMobileWebLinkToEachTarget() throws Exception {
		final MainActivity m = main();
		openFan(m);
		// An open fan dims its layer to black at alpha 170.
		assertEquals(Color.argb(170, 0, 0, 0), ((ColorDrawable) m.findViewById(R.id.rSnsLayout).getBackground()).getColor());

		Intent sms = share(m, R.id.btnSms);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(LINK, sms.getStringExtra("sms_body"));
		Intent mail = share(m, R.id.btnEmail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(LINK, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Company", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri twitter = share(m, R.id.btnTwitter).getData();
		// Host plus path is checked, so the URL scheme is left open.
		assertEquals("twitter.com/share", twitter.getHost() + twitter.getPath());
		assertEquals(LINK, twitter.getQueryParameter("text"));
		Uri facebook = share(m, R.id.btnFacebook).getData();
		// The page address is URL-encoded into the u parameter.
		assertEquals("http://m.facebook.com/sharer.php?u=http%3A%2F%2Fm.company.example", facebook.toString());

		Rect r = new Rect();
		m.findViewById(R.id.btnKakaotalk).getHitRect(r);
		touch(m, r.centerX(), r.centerY());
		// With no app resolving the scheme, the button shows a toast and starts nothing.
		waitFor("the not installed message", () -> m.getString(R.string.msg_not_install_kakaotak).equals(ShadowToast.getTextOfLatestToast()));
		idle(500);
		assertNull(shadowOf(m).getNextStartedActivity());
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "chat.app.example";
		app.activityInfo.name = "chat.app.example.Link";
		// Registering a handler for the scheme makes the package manager resolve it, so the next
		// touch starts the view intent.
		shadowOf(m.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendurl")), app);
		Uri kakao = share(m, R.id.btnKakaotalk).getData();
		assertEquals("kakaolink", kakao.getScheme());
		// msg holds the link without the bracketed name, which goes in appname without its
		// brackets.
		assertEquals("\nhttp://m.company.example", kakao.getQueryParameter("msg"));
		assertEquals("AppMakeMall-Company", kakao.getQueryParameter("appname"));

		// A touch 40 px above the button closes the fan. After a second, the layer is transparent
		// and the tiles accept taps again.
		touch(m, r.centerX(), r.top - 40);
		idle(1000);
		assertFalse(MainActivity.isMenuOpened);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) m.findViewById(R.id.rSnsLayout).getBackground()).getColor());
		assertTrue(m.findViewById(R.id.imgRight02).isClickable());
	}

	@Test
	public void backOnceWarnsAndBackTwiceWithinOneAndAHalfSecondsLeaves() throws Exception {
		MainActivity m = main();
		// The count proves the second press also warns: after 1.6 s the first press has expired,
		// so only the third, right after it, finishes the screen.
		int toasts = ShadowToast.shownToastCount();
		back(m);
		assertEquals(m.getString(R.string.msg_onkey_down_finish), ShadowToast.getTextOfLatestToast());
		idle(1600);
		back(m);
		assertFalse(m.isFinishing());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		back(m);
		assertTrue(m.isFinishing());
	}

	@Test
	public void theAlertShowsOnceAndTheServiceMessageWhenNoDaysRemain() throws Exception {
		config("alert").put("msg", "Closed on Monday.");
		// No days remaining makes the screen show the service message alongside the served alert.
		config("service").put("remain", 0);
		startServer();
		Intent i = launch();
		open(i);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Closed on Monday.", String.valueOf(shadowOf(alert).getMessage()));
		assertTrue(ShadowToast.showedToast("Closed for now."));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Opening again with the same intent shows no new alert: the latest dialog is still the
		// one dismissed.
		open(i);
		assertTrue(alert == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cuNotiProfileOpensTheCompanyInfoOnceTheTilesHaveSlidIn() throws Exception {
		// A cu_noti of type profile makes the main screen start the company info screen by itself
		// once the tiles are in.
		config().put("cu_noti", json("{'noti_flag':'N','content_type':'profile'}"));
		MainActivity m = main();
		Intent i = nextStarted(m);
		assertEquals(CompanyInfoActivity.class.getName(), i.getComponent().getClassName());
		CompanyInfoActivity info = start(i);
		assertEquals("Test Bakery", String.valueOf(((TextView) info.findViewById(R.id.txtName)).getText()));
	}
}
