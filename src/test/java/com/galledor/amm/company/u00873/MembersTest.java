/*
 * Robolectric tests that drive the member screens through their forms against the local test
 * server: sign-up with its checks one field at a time, login as a gate to Q&A, members-only
 * articles and products, finding and changing a password, logout, and failures while the server is
 * down. Every fixture change is made before startServer. Then each test launches the app and works
 * the screens through the helpers. type fills a field, click presses a view and runs the main
 * looper, and ok() dismisses the next alert and returns its message. Results are asserted against
 * string resources, the server's members map and the app's shared preferences.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galledor.amm.company.u00873.app.AccountInfoActivity;
import com.galledor.amm.company.u00873.app.BbsDetailActivity;
import com.galledor.amm.company.u00873.app.BbsListActivity;
import com.galledor.amm.company.u00873.app.ContentActivity;
import com.galledor.amm.company.u00873.app.ContentDetailActivity;
import com.galledor.amm.company.u00873.app.MainActivity;
import com.galledor.amm.company.u00873.app.MemberActivity;
import com.galledor.amm.company.u00873.app.QnaListActivity;
import com.galledor.amm.company.u00873.app.SettingActivity;
import com.galledor.amm.company.u00873.fragments.TermsAgreeDialog;
import com.galledor.amm.company.u00873.util.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MembersTest extends AppTestBase {

	/**
	 * KIM is the test member's login id. TARGET is the intent extra carrying the one-letter code
	 * that the tests compare to learn where a login leads.
	 */
	static final String KIM = "kim@mail.example", TARGET = "login.target.place";

	/** Geocoder that knows one place, so the sign-up form can fill its address from the position. */
	@Implements(Geocoder.class)
	public static class OnePlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.US);
			// Only the exact position that the first test sets as the last GPS fix resolves to "1
			// Main Street". Any other position gives "elsewhere", and max is ignored.
			a.setAddressLine(0, lat == 37.5 && lng == 127.25 ? "1 Main Street" : "elsewhere");
			return Arrays.asList(a);
		}
	}

	/**
	 * Replaces the whole members list with one member, so each test that calls it has exactly this
	 * account on the server.
	 */
	private void member(String id, String pw) {
		data.put("members", Arrays.asList(json("{'login_id':'" + id + "','login_pw':'" + pw + "','name':'Kim','phone':'010-1234-5678'}")));
	}

	/**
	 * Resolves a string resource, so asserts compare against the text the app shows rather than
	 * against copied literals.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Waits first because forms may be swapped in after the click that opens them. The assert
	 * checks that performClick found a listener. Idling the main looper lets posted work run
	 * before the caller asserts.
	 */
	private void click(final Activity a, final int id) throws Exception {
		waitFor("view " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id) != null);
		assertTrue(a.findViewById(id).performClick());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits for the alert the screen shows (not the progress dialog), presses its button and returns its message. */
	private String ok() throws Exception {
		// A one-element array lets the lambda hand back the dialog it found, since lambdas capture
		// only effectively final locals.
		final AlertDialog[] d = new AlertDialog[1];
		waitFor("an alert", () -> {
			d[0] = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so the latest dialog may be a busy indicator;
			// the wait skips it and hidden dialogs.
			return d[0] != null && !(d[0] instanceof ProgressDialog) && d[0].isShowing();
		});
		String msg = String.valueOf(shadowOf(d[0]).getMessage());
		// The message is read before reset, and reset stops the next ok() from returning this same
		// dialog again as the latest one.
		ShadowAlertDialog.reset();
		d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return msg;
	}

	/**
	 * Waits for the password field because the login form may appear only after a fragment switch.
	 */
	private void logIn(final Activity a, String id, String pw) throws Exception {
		waitFor("the login form", () -> a.findViewById(R.id.passwd) != null);
		type(a, R.id.email, id);
		type(a, R.id.passwd, pw);
		click(a, R.id.btnLogin);
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(C.PREF, Context.MODE_PRIVATE);
	}

	/**
	 * The password and its confirmation match here. The gender dialog is closed with its positive
	 * button without touching the radio buttons, and the caller reads the outcome with ok().
	 */
	private void signUp(FragmentActivity a, String id) throws Exception {
		click(a, R.id.btnSignUp);
		int[] fields = { R.id.email, R.id.nickName, R.id.phone, R.id.passwd, R.id.passwdConfirm };
		for (int i = 0; i < fields.length; i++) type(a, fields[i], new String[] { id, "Kim", "010-1234-5678", "rye1", "rye1" }[i]);
		click(a, R.id.btnGender);
		ok();
		click(a, R.id.btnTermAgree);
		click(a, R.id.btnSignUpOk);
	}

	@Test
	@Config(shadows = OnePlaceGeocoder.class)
	public void signUpFieldByFieldThenLogInGoesToMain() throws Exception {
		// With app access set to USER, the launch intent is the member gate with target "M".
		config().put("open", json("{'app':'USER','chat':'ALL','qna':'ALL'}"));
		startServer();
		Intent gate = launch();
		assertEquals(MemberActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals("M", gate.getStringExtra(TARGET));
		// Sets the GPS fix to the one place OnePlaceGeocoder knows, so the stored address becomes
		// "1 Main Street".
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(37.5);
		at.setLongitude(127.25);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
		final MemberActivity a = start(gate);

		// An empty login form is rejected with the email hint.
		click(a, R.id.btnLogin);
		assertEquals(str(R.string.hint_email), ok());
		click(a, R.id.btnSignUp);
		int[] fields = { R.id.email, R.id.nickName, R.id.phone, R.id.passwd, R.id.passwdConfirm };
		int[] hints = { R.string.hint_email, R.string.hint_nickname, R.string.hint_contact, R.string.hint_passwd, R.string.hint_passwd_confirm };
		String[] values = { KIM, "Kim", "010-1234-5678", "rye1", "rye2" };
		// Each submit alerts the hint of the first empty field, in form order, and then the test
		// fills that field. The confirmation gets "rye2" on purpose so that a mismatch is reported
		// later.
		for (int i = 0; i < fields.length; i++) {
			click(a, R.id.btnSignUpOk);
			assertEquals(str(hints[i]), ok());
			type(a, fields[i], values[i]);
		}
		// With all five fields filled, gender is the next thing checked.
		click(a, R.id.btnSignUpOk);
		assertEquals(str(R.string.hint_gender), ok());
		click(a, R.id.btnGender);
		AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.hint_gender), shadowOf(gender).getMessage());
		// Choosing female and pressing OK writes the female label onto the gender button.
		gender.findViewById(R.id.female).performClick();
		gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(str(R.string.text_gender_female), text(a, R.id.btnGender));

		// Terms are checked before the password match.
		click(a, R.id.btnSignUpOk);
		assertEquals(str(R.string.msg_chk_terms_agree), ok());
		click(a, R.id.btnTerms);
		// The terms dialog is found by its fragment tag. Its policy text arrives asynchronously,
		// hence the wait before pressing agree, which sets the tag "1" on btnTermAgree.
		final TermsAgreeDialog terms = (TermsAgreeDialog) a.getSupportFragmentManager().findFragmentByTag("terms_agree_dialog");
		waitFor("the policy text", () -> terms.getView() != null
				&& "We keep your name and phone.".equals(((TextView) terms.getView().findViewById(R.id.txtInfo)).getText().toString().trim()));
		terms.getView().findViewById(R.id.btnAgree).performClick();
		assertEquals("1", a.findViewById(R.id.btnTermAgree).getTag());

		// The mismatch is reported only now, and the confirmation field is cleared.
		click(a, R.id.btnSignUpOk);
		assertEquals(str(R.string.msg_not_matched_passwd), ok());
		assertEquals("", text(a, R.id.passwdConfirm));
		type(a, R.id.passwdConfirm, "rye1");
		click(a, R.id.btnSignUpOk);
		// On success, the server record holds the chosen gender "F", the geocoded address and the
		// password.
		assertEquals(str(R.string.msg_sign_up_00), ok());
		Map<String, Object> kim = server.members.get(KIM);
		assertEquals(Arrays.asList("Kim", "010-1234-5678", "F", "1 Main Street", "rye1"),
				Arrays.asList(kim.get("name"), kim.get("phone"), kim.get("gender"), kim.get("address"), kim.get("login_pw")));

		// After sign-up the login form is back; btnFindPasswd marks it.
		waitFor("the login form", () -> a.findViewById(R.id.btnFindPasswd) != null);
		// The first back press is consumed: it returns false, shows a toast and does not finish
		// the activity.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(str(R.string.msg_onkey_down_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A successful login starts MainActivity, finishes the gate and stores the login flag, id
		// and name in preferences.
		logIn(a, KIM, "rye1");
		Intent main = nextStarted(a);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(prefs().getBoolean("is.login.success", false));
		assertEquals(KIM, prefs().getString("login.id", null));
		assertEquals("Kim", prefs().getString("login.name", null));
	}

	@Test
	public void secondSignUpWithTheSameEmailIsRefused() throws Exception {
		startServer();
		launch();
		// No GPS fix is set in this test, so the stored address is empty.
		final AccountInfoActivity a = start(new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class).putExtra(TARGET, "A"));
		signUp(a, KIM);
		assertEquals(str(R.string.msg_sign_up_00), ok());
		assertEquals("", server.members.get(KIM).get("address"));
		waitFor("the login form", () -> a.findViewById(R.id.btnFindPasswd) != null);
		// A second sign-up with the same id is refused with msg_04, and the server still holds a
		// single member.
		signUp(a, KIM);
		assertEquals(str(R.string.msg_04), ok());
		assertEquals(1, server.members.size());
	}

	@Test
	public void qnaTileOfTheMainScreenAsksForLoginThenOpensQna() throws Exception {
		// Only Q&A needs a user here, so the app opens on the main screen and the Q&A tile leads
		// to the gate with target "Q".
		config().put("open", json("{'app':'ALL','chat':'ALL','qna':'USER'}"));
		member(KIM, "rye1");
		startServer();
		MainActivity main = start(launch());
		click(main, R.id.imgRight02);
		Intent gate = nextStarted(main);
		assertEquals("Q", gate.getStringExtra(TARGET));
		MemberActivity a = start(gate);
		logIn(a, KIM, "rye1");
		assertEquals(QnaListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void membersOnlyArticleAsksForLoginThenOpensIt() throws Exception {
		// The first notice article needs a user to read, so tapping it in the list opens the gate.
		articles(0).get(0).put("read_auth_article", "USER");
		member(KIM, "rye1");
		startServer();
		launch();
		final BbsListActivity list = start(new Intent(RuntimeEnvironment.getApplication(), BbsListActivity.class)
				.putExtra("board.idx", "1").putExtra("board.title", str(R.string.title_notice)));
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		waitFor("the article list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		MemberActivity a = start(nextStarted(list));
		logIn(a, KIM, "rye1");
		Intent bd = nextStarted(a);
		assertEquals(BbsDetailActivity.class.getName(), bd.getComponent().getClassName());
		// After login, the detail receives the article's index, title and date together with the
		// board index and title that the list was opened with.
		assertEquals(Arrays.asList("11", "Open on Sunday", "2014-07-01 10:00:00", "1", str(R.string.title_notice)),
				Arrays.asList(bd.getStringExtra("bbs.idx"), bd.getStringExtra("bbs.title"), bd.getStringExtra("bbs.regdate"),
						bd.getStringExtra("board.idx"), bd.getStringExtra("board.title")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void logInAtTheGateOfAMenuCompanyShowsTheMenuTile() throws Exception {
		// A menu-type company: the main screen's menu tile should use the menu skin image.
		config().put("open", json("{'app':'USER','chat':'ALL','qna':'ALL'}"));
		((Map<String, Object>) config().get("ptype")).put("prefix", C.PTYPE_MENU);
		member(KIM, "rye1");
		startServer();
		MemberActivity a = start(launch());
		// the menu tile's skin image gets its own width, so the tile tells which image it shows
		png(((AmmApplication) RuntimeEnvironment.getApplication()).hFileMap.get("main_menu_button_3_menu_normal.png"), 33, 10, java.awt.Color.GRAY);
		logIn(a, KIM, "rye1");
		MainActivity main = start(nextStarted(a));
		assertEquals(33, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imgLeft02)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void membersOnlyProductAsksForLoginThenSharesItsCategory() throws Exception {
		// The first category of the third board gets index 5, and its first article becomes
		// members-only.
		Map<String, Object> breads = ((List<Map<String, Object>>) ((List<Map<String, Object>>) data.get("boards")).get(2).get("categories")).get(0);
		breads.put("idx", 5);
		((List<Map<String, Object>>) breads.get("articles")).get(0).put("read_auth_article", "USER");
		member(KIM, "rye1");
		startServer();
		launch();
		ContentActivity list = start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
				.putExtra("content.list.idx", 5).putExtra("content.list.title", "Breads"));
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		// The wait is on the child count rather than only the adapter, because performItemClick is
		// given the laid-out row view.
		waitFor("the product list", () -> lv.getAdapter() != null && lv.getChildCount() == 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		MemberActivity a = start(nextStarted(list));
		logIn(a, KIM, "rye1");
		final ContentDetailActivity d = start(nextStarted(a));
		openFan(d);
		Rect r = new Rect();
		d.findViewById(R.id.btnSms).getHitRect(r);
		// The SMS button is hit through the activity's own touch handling, at the centre of its
		// hit rectangle.
		d.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// The shared link carries the category index 5 set above as c, along with the product's
		// index.
		assertTrue(nextStarted(d).getStringExtra("sms_body").endsWith("?p=product&c=5&idx=31"));
	}

	@Test
	public void withTheServerDownEachFormShowsTheNetworkError() throws Exception {
		member(KIM, "rye1");
		startServer();
		launch();
		// The server is stopped after launch, so startup succeeds and only the form requests fail.
		server.stop();
		String net = str(R.string.err_network_error);
		Intent account = new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class).putExtra(TARGET, "A");
		AccountInfoActivity a = start(account);
		// btnLogin is pressed first, and logIn then waits for the password field before typing.
		click(a, R.id.btnLogin);
		logIn(a, KIM, "rye1");
		assertEquals(net, ok());
		click(a, R.id.btnFindPasswd);
		type(a, R.id.email, KIM);
		click(a, R.id.btnSend);
		assertEquals(net, ok());
		signUp(start(account), KIM);
		assertEquals(net, ok());
		// commit writes synchronously, so the next account screen starts in the logged-in state
		// and shows the change-password button.
		prefs().edit().putBoolean("is.login.success", true).putString("login.id", KIM).commit();
		final AccountInfoActivity in = start(account);
		click(in, R.id.btnChangePasswd);
		waitFor("the change form", () -> in.findViewById(R.id.beforePasswd) != null);
		type(in, R.id.beforePasswd, "rye1");
		type(in, R.id.afterPasswd, "wheat2");
		type(in, R.id.afterPasswdConfrim, "wheat2");
		click(in, R.id.btnSend);
		assertEquals(net, ok());
	}

	@Test
	public void findPasswordThenLogInWithTheMailedOne() throws Exception {
		config().put("open", json("{'app':'USER','chat':'ALL','qna':'ALL'}"));
		member(KIM, "rye1");
		startServer();
		MemberActivity a = start(launch());
		// Find-password checks run in this order: empty email gives the hint, an unknown email
		// gives msg_02, and a known email gives msg_find_passwd.
		click(a, R.id.btnFindPasswd);
		click(a, R.id.btnSend);
		assertEquals(str(R.string.hint_email), ok());
		type(a, R.id.email, "lee@mail.example");
		click(a, R.id.btnSend);
		assertEquals(str(R.string.msg_02), ok());
		type(a, R.id.email, KIM);
		click(a, R.id.btnSend);
		assertEquals(str(R.string.msg_find_passwd), ok());
		// The server keeps the password it mailed. The old password is then refused with msg_03
		// and leaves the login flag false.
		String mailed = server.mailedPasswords.get(KIM);
		assertNotNull(mailed);
		logIn(a, KIM, "rye1");
		assertEquals(str(R.string.msg_03), ok());
		assertFalse(prefs().getBoolean("is.login.success", false));
		logIn(a, KIM, mailed);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void accountInfoLogsInChangesPasswordAndLogsOut() throws Exception {
		member(KIM, "rye1");
		startServer();
		launch();
		SettingActivity setting = start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		// Settings opens account info with target "A".
		click(setting, R.id.btnAccountInfo);
		Intent account = nextStarted(setting);
		assertEquals("A", account.getStringExtra(TARGET));
		AccountInfoActivity out = start(account);
		click(out, R.id.btnLogin);
		logIn(out, KIM, "rye1");
		// The screen started after login is built through a controller so that it can be
		// recreated.
		ActivityController<AccountInfoActivity> turned = Robolectric.buildActivity(AccountInfoActivity.class, nextStarted(out)).setup();
		// turned, the screen keeps one account fragment
		turned.recreate();
		final AccountInfoActivity a = turned.get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.fragment_container)).getChildCount());
		assertEquals(KIM, text(a, R.id.email));

		// The change form also shows the logged-in id in its email field.
		click(a, R.id.btnChangePasswd);
		waitFor("the change form", () -> a.findViewById(R.id.beforePasswd) != null);
		assertEquals(KIM, text(a, R.id.email));
		type(a, R.id.beforePasswd, "rye1");
		type(a, R.id.afterPasswd, "rye1");
		type(a, R.id.afterPasswdConfrim, "rye1");
		click(a, R.id.btnSend);
		// A new password equal to the old one is refused with msg_not_changed_passwd.
		assertEquals(str(R.string.msg_not_changed_passwd), ok());
		type(a, R.id.afterPasswd, "wheat2");
		type(a, R.id.afterPasswdConfrim, "wheat2");
		click(a, R.id.btnSend);
		assertEquals(str(R.string.msg_changed_passwd), ok());
		// A real change updates the server record and clears the login flag, so the user must log
		// in again with the new password.
		assertEquals("wheat2", server.members.get(KIM).get("login_pw"));
		assertFalse(prefs().getBoolean("is.login.success", true));
		logIn(a, KIM, "wheat2");
		AccountInfoActivity in = start(nextStarted(a));

		// Logout restarts AccountInfoActivity and sets the stored id to an empty string. The new
		// screen shows sign-up and no logout button.
		click(in, R.id.btnLogout);
		Intent again = nextStarted(in);
		assertEquals(AccountInfoActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("", prefs().getString("login.id", null));
		out = start(again);
		assertNotNull(out.findViewById(R.id.btnSignUp));
		assertNull(out.findViewById(R.id.btnLogout));
	}
}
