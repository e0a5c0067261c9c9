/*
 * Exercises the product section: the category list from the main screen's third tile, a category's
 * articles as a list or a six-per-row gallery, and the article screen with its image, web link,
 * bookmark into the local tb_storage table and share fan. The Before hook grows the served data.
 * The After hook resets the static gallery flag so it cannot carry into the next test. Screens are
 * mostly built straight from hand-made or captured intents carrying the same extras, so each step
 * is checked on its own.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galledor.amm.company.u00873.app.ContentActivity;
import com.galledor.amm.company.u00873.app.ContentDetailActivity;
import com.galledor.amm.company.u00873.app.ContentListActivity;
import com.galledor.amm.company.u00873.app.MainActivity;
import com.galledor.amm.company.u00873.app.MemberActivity;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.db.DBOperation;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.util.C;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Issue 7: the product categories, their articles as a list or a gallery, and the article. */
public class ContentsTest extends AppTestBase {

	/**
	 * Expected tail of an article's share text: a blank line, then the article's mobile page
	 * address.
	 */
	private static final String LINK = "\n\nhttp://m.company.example?p=product&c=7&idx=31";

	/** Category 7 "Breads": articles 31 (image, link, newest) to 37, 32 for members only; category 8 "Cakes": none. */
	@SuppressWarnings("unchecked")
	@Before
	public void products() {
		// The third served board's first category is the one every test opens.
		List<Map<String, Object>> cats = (List<Map<String, Object>>) ((List<Map<String, Object>>) data.get("boards")).get(2).get("categories");
		List<Map<String, Object>> arts = (List<Map<String, Object>>) cats.get(0).get("articles");
		// The existing first article gets the latest regdate of the seven, plus the web url the
		// article's link button must open.
		arts.get(0).put("regdate", "2014-05-09 08:00:00");
		arts.get(0).put("url", "http://www.bakery.example/baguette");
		for (int i = 2; i <= 7; i++) {
			// Concatenation makes ids "32" to "37". The day of month is 9 - i, so it falls as i
			// rises (i=2 gives 07, i=7 gives 02), and newest-first order is the existing article,
			// then Bread 2 through Bread 7. The members-only field is added only when i is 2.
			arts.add(json("{'idx':'3" + i + "','title':'Bread " + i + "','content':'Soft.','regdate':'2014-05-0" + (9 - i)
					+ " 08:00:00','image':''" + (i == 2 ? ",'read_auth_article':'USER'" : "") + "}"));
		}
		// An empty second category, used to check a zero count and the no-article toast.
		cats.add(json("{'idx':8,'title':'Cakes','articles':[]}"));
	}

	@After
	public void listMode() {
		C.isShowGallery = false;
	}

	private ListView waitRows(Activity a, final int n) throws Exception {
		final ListView l = (ListView) a.findViewById(R.id.listView);
		// Waits for both the adapter count and at least one attached row, since clicks and
		// getChildAt need laid-out children.
		waitFor(n + " rows", () -> l.getAdapter().getCount() == n && l.getChildCount() > 0);
		return l;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void waitImage(final View v, int id) throws Exception {
		final ImageView img = (ImageView) v.findViewById(id);
		waitFor("an image", () -> img.getDrawable() instanceof BitmapDrawable);
	}

	private static void click(ListView l, int position) {
		// Position doubles as the child index and the id; this holds only while the list starts at
		// its first row.
		l.performItemClick(l.getChildAt(position), position, position);
	}

	/** ContentActivity as a category row (or the main screen) opens it. */
	private ContentActivity category() throws Exception {
		return start(categoryIntent());
	}

	/**
	 * Matches the extras the category list is checked to send: an int index and a string title.
	 */
	private static Intent categoryIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("content.list.idx", 7)
				.putExtra("content.list.title", "Breads");
	}

	/** ContentDetailActivity with the extras an article of the list gives. */
	private ContentDetailActivity article(String idx, String title) throws Exception {
		// board.idx is a string and content.list.idx an int. A reader using getIntExtra on a
		// string extra gets the default instead, so the types must match those the list screen
		// sends.
		return start(new Intent(RuntimeEnvironment.getApplication(), ContentDetailActivity.class).putExtra("content.idx", idx)
				.putExtra("content.title", title).putExtra("board.title", "Breads").putExtra("board.idx", "3")
				.putExtra("content.list.idx", 7));
	}

	private static void assertLogin(Intent i, String idx) {
		assertEquals(MemberActivity.class.getName(), i.getComponent().getClassName());
		// Whichever screen a guest taps from, the member screen must receive the target place code
		// plus the article and category ids.
		assertEquals("CD", i.getStringExtra(Constant.login_target_place.toString()));
		assertEquals(idx, i.getStringExtra("content.idx"));
		assertEquals(7, i.getIntExtra("content.list.idx", -1));
	}

	@Test
	public void tileThreeListsCategoriesWithCounts() throws Exception {
		startServer();
		final MainActivity main = start(launch());
		// Tiles become clickable only once the main screen is ready, so the test waits on that
		// before tapping.
		waitFor("the tiles", () -> main.findViewById(R.id.imgLeft02).isClickable());
		main.findViewById(R.id.imgLeft02).performClick();
		ContentListActivity a = start(nextStarted(main));
		ListView l = waitRows(a, 2);
		assertEquals("Breads", text(l.getChildAt(0), R.id.txtTitle));
		assertEquals("7", text(l.getChildAt(0), R.id.txtCnt));
		assertEquals("Cakes", text(l.getChildAt(1), R.id.txtTitle));
		assertEquals("0", text(l.getChildAt(1), R.id.txtCnt));

		// Tapping the empty category only shows a toast and starts nothing.
		click(l, 1);
		assertEquals(a.getString(R.string.msg_no_article), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		click(l, 0);
		Intent c = nextStarted(a);
		assertEquals(ContentActivity.class.getName(), c.getComponent().getClassName());
		assertEquals(7, c.getIntExtra("content.list.idx", -1));
		assertEquals("Breads", c.getStringExtra("content.list.title"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void categoryListsItsArticlesNewestFirst() throws Exception {
		((List<Map<String, Object>>) ((List<Map<String, Object>>) ((List<Map<String, Object>>) data.get("boards")).get(2).get("categories"))
				.get(0).get("articles")).get(6).put("content", "");
		// The seventh article's content is emptied before the server starts, giving one row whose
		// content view must hide.
		startServer();
		launch();
		ActivityController<ContentActivity> c = Robolectric.buildActivity(ContentActivity.class, categoryIntent()).setup();
		// turned, the screen comes back with its list
		c.recreate();
		// After recreate, get() returns the new activity instance, whose list must load again.
		ContentActivity a = c.get();
		ListView l = waitRows(a, 7);
		View first = l.getChildAt(0), second = l.getChildAt(1);
		assertEquals("Baguette", text(first, R.id.txtTitle));
		assertEquals("Crisp.", text(first, R.id.txtContent));
		waitImage(first, R.id.imgThumb);
		assertEquals("Bread 2", text(second, R.id.txtTitle));
		// Bread 2 has an empty image, so its thumbnail frame is removed from layout.
		assertEquals(View.GONE, second.findViewById(R.id.flBoarderLayout).getVisibility());
		// a row recycled from Bread 7, which has no content, shows Bread 2's
		View recycled = l.getAdapter().getView(6, null, l);
		assertEquals(View.GONE, recycled.findViewById(R.id.txtContent).getVisibility());
		// Reusing that view for Bread 2 shows its content again, so the adapter must set
		// visibility on every bind instead of keeping the recycled GONE.
		assertEquals(View.VISIBLE, l.getAdapter().getView(1, recycled, l).findViewById(R.id.txtContent).getVisibility());

		click(l, 0);
		Intent d = nextStarted(a);
		assertEquals(ContentDetailActivity.class.getName(), d.getComponent().getClassName());
		assertEquals("31", d.getStringExtra("content.idx"));
		assertEquals("3", d.getStringExtra("board.idx"));
		assertEquals(7, d.getIntExtra("content.list.idx", -1));
	}

	@Test
	public void galleryShowsSixToARow() throws Exception {
		startServer();
		launch();
		// The flag is set after launch but before the category opens. Seven articles at six per
		// row give 2 rows: six in the first, one in the second.
		C.isShowGallery = true;
		ContentActivity a = category();
		ListView l = waitRows(a, 2);
		View row0 = l.getChildAt(0), row1 = l.getChildAt(1);
		waitImage(row0, R.id.contentImg01);
		assertEquals("Baguette", text(row0, R.id.contentTxt01));
		assertEquals("Bread 6", text(row0, R.id.contentTxt06_2));
		assertEquals("Bread 7", text(row1, R.id.contentTxt01_2));
		// The unused slot is INVISIBLE rather than GONE, so it keeps its space. It has no click
		// listener, so tapping it opens nothing.
		assertEquals(View.INVISIBLE, row1.findViewById(R.id.contentTxt02_2).getVisibility());
		assertFalse(row1.findViewById(R.id.contentImg02).hasOnClickListeners());

		row0.findViewById(R.id.contentImg01).performClick();
		Intent d = nextStarted(a);
		assertEquals(ContentDetailActivity.class.getName(), d.getComponent().getClassName());
		assertEquals("31", d.getStringExtra("content.idx"));
		assertEquals(7, d.getIntExtra("content.list.idx", -1));
	}

	@Test
	public void articleShowsImageSavesAndShares() throws Exception {
		startServer();
		launch();
		final ContentDetailActivity a = article("31", "Baguette");
		View root = a.getWindow().getDecorView();
		// The article image loads in the background, and the enlarge button is checked only once
		// it has arrived.
		waitImage(root, R.id.imgContent);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnEnlarge).getVisibility());
		assertEquals("Baguette", text(root, R.id.txtTitle));
		assertTrue(text(root, R.id.txtContent).startsWith("Crisp."));
		a.findViewById(R.id.btnWebLink).performClick();
		assertEquals("http://www.bakery.example/baguette", nextStarted(a).getData().toString());

		// The bookmark is saved asynchronously; selectStorage looks it up by article id and board
		// id, so the test polls until the row exists.
		a.findViewById(R.id.btnBookmark).performClick();
		final DBOperation db = new DBOperation(a);
		waitFor("the article in tb_storage", () -> db.selectStorage("31", "3") != null);
		AmmArticle saved = db.selectStorage("31", "3");
		assertEquals("Baguette", saved.title);
		assertEquals("p31.png", saved.thumb);
		// The saved image bytes decode to a bitmap 80 px high, stored alongside the thumbnail
		// name.
		assertEquals(80, BitmapFactory.decodeByteArray(saved.file, 0, saved.file.length).getHeight());
		waitFor("the saved toast", () -> a.getString(R.string.msg_mystore_saved).equals(ShadowToast.getTextOfLatestToast()));
		// Once saved, the bookmark button is removed.
		assertEquals(View.GONE, a.findViewById(R.id.btnBookmark).getVisibility());

		openFan(a);
		// the fan's buttons are only moved by animation: the screen hit-tests the touch it is given
		Rect r = new Rect();
		a.findViewById(R.id.btnSms).getHitRect(r);
		// The touch goes straight to the activity's onTouchEvent at the centre of the button's hit
		// rectangle.
		a.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		Intent sms = nextStarted(a);
		// The body is passed as the assertion message, so a failure prints the text actually
		// shared.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith(LINK));

		// back from the message and off the article: the next article's fan opens on one tap and a touch above closes it
		a.onBackPressed();
		final ContentDetailActivity next = article("33", "Bread 3");
		waitFor("the text", () -> "Soft.".equals(text(next.getWindow().getDecorView(), R.id.txtContent)));
		openFan(next);
		// The open state is a static field on the activity class, read here after a single tap.
		assertTrue(ContentDetailActivity.isMenuOpened);
		next.findViewById(R.id.btnKakaotalk).getHitRect(r);
		// A touch 40 px above the kakaotalk button closes the fan; a second of looper time lets
		// the close run before the flag is read.
		next.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r.centerX(), r.top - 40, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ContentDetailActivity.isMenuOpened);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void articleWithoutImageOnBasicPlan() throws Exception {
		((Map<String, Object>) config().get("service")).put("product", C.USE_PDT_BASIC);
		// The plan is switched in the served config before the server starts.
		startServer();
		launch();
		final ContentDetailActivity a = article("33", "Bread 3");
		waitFor("the text", () -> "Soft.".equals(text(a.getWindow().getDecorView(), R.id.txtContent)));
		assertEquals(View.GONE, a.findViewById(R.id.flImageContentLayer).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnWebLink).getVisibility());
		a.findViewById(R.id.btnBookmark).performClick();
		final DBOperation db = new DBOperation(a);
		waitFor("the article in tb_storage", () -> db.selectStorage("33", "3") != null);
		// Article 33 has no image, so the stored row has a null file.
		assertNull(db.selectStorage("33", "3").file);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, a.findViewById(R.id.rSnsLayout).getVisibility());

		// Opening the same article again hides the bookmark button, because it is already in
		// tb_storage.
		assertEquals(View.GONE, article("33", "Bread 3").findViewById(R.id.btnBookmark).getVisibility());
	}

	@Test
	public void membersArticleAsksGuestToLogIn() throws Exception {
		startServer();
		launch();
		ContentActivity list = category();
		// In newest-first order, position 1 is article 32, the members-only one.
		click(waitRows(list, 7), 1);
		assertLogin(nextStarted(list), "32");

		C.isShowGallery = true;
		ContentActivity gallery = category();
		// The second slot of the first gallery row is also article 32.
		waitRows(gallery, 2).getChildAt(0).findViewById(R.id.contentImg02).performClick();
		assertLogin(nextStarted(gallery), "32");

		ContentDetailActivity d = article("32", "Bread 2");
		assertLogin(nextStarted(d), "32");
		// Opened directly by a guest, the article screen starts the login and finishes itself.
		assertTrue(d.isFinishing());

		// commit() writes the login flag synchronously, so the next category screen already reads
		// the user as logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences(C.PREF, Context.MODE_PRIVATE).edit()
				.putBoolean(Constant.is_login_success.toString(), true).commit();
		C.isShowGallery = false;
		list = category();
		click(waitRows(list, 7), 1);
		Intent i = nextStarted(list);
		assertEquals(ContentDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("32", i.getStringExtra("content.idx"));
		d = start(i);
		final View root = d.getWindow().getDecorView();
		waitFor("the members' article", () -> "Soft.".equals(text(root, R.id.txtContent)));
		// A logged-in user gets the article text, and the screen stays open.
		assertFalse(d.isFinishing());
	}
}
