/*
 * These tests run the whole app against the company server from AppTestBase, filled with its
 * sample data. They follow the user's path from the main screen to the notice list to an article.
 * They check row layout, the login redirect for members-only articles, bookmark storage in the
 * local database, the email share with its image attachment, the web link under the basic plan,
 * and pinch zoom on the enlarged image. The helpers build the intents a row click would, click
 * list rows, wait for the next started screen and build multi-pointer touch events.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galledor.amm.company.u00873.app.BbsDetailActivity;
import com.galledor.amm.company.u00873.app.BbsListActivity;
import com.galledor.amm.company.u00873.app.EnlargeImageActivity;
import com.galledor.amm.company.u00873.app.MainActivity;
import com.galledor.amm.company.u00873.app.MemberActivity;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.db.DBOperation;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.widget.PinchImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

public class BoardsTest extends AppTestBase {

	/** Board 1 gets a newer members-only article 12 without image or content. */
	private void addUserArticle() {
		// Its regdate is later than article 11's, so it lists first. Its empty image and content
		// hide the thumbnail frame and the content text of its row, and read_auth_article USER
		// makes it members-only.
		articles(0).add(json("{'idx':'12','title':'Members sale','content':'','regdate':'2014-07-05 08:00:00',"
				+ "'image':'','read_auth_article':'USER'}"));
	}

	private BbsListActivity noticeList() throws Exception {
		// launch returns the intent that the loading screen starts, and start builds the main
		// screen from it.
		MainActivity main = start(launch());
		main.findViewById(R.id.imgRight01).performClick();
		Intent list = nextStarted(main);
		// The first right-hand tile opens the list of board 1, the notice board in the sample
		// data.
		assertEquals("1", list.getStringExtra("board.idx"));
		final BbsListActivity a = start(list);
		// Exactly two rows are expected. Each test that uses this either adds article 12 or
		// article 13, but not both, next to article 11.
		waitFor("the rows", () -> rows(a).getChildCount() == 2);
		return a;
	}

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Intent clickRow(BbsListActivity a, int i) throws Exception {
		ListView l = rows(a);
		// The row position doubles as the item id, as in the adapter's getItemId.
		l.performItemClick(l.getChildAt(i), i, i);
		return nextStarted(a);
	}

	/** The article's detail, started with the extras a row gives, once its text is shown. */
	private BbsDetailActivity detail(Intent i, boolean image) throws Exception {
		final BbsDetailActivity d = start(i);
		// The content text only appears once the article has loaded. When an image is expected,
		// the enlarge button's visibility shows that the image is ready too.
		waitFor("the article", () -> text(d.getWindow().getDecorView(), R.id.txtContent).length() > 0
				&& (!image || d.findViewById(R.id.btnEnlarge).getVisibility() == View.VISIBLE));
		return d;
	}

	private static Intent article(String idx, String title, String regdate) {
		// These are the extras a notice row passes. A later putExtra with the same key, as at 806,
		// replaces board.idx.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BbsDetailActivity.class);
		return i.putExtra("bbs.idx", idx).putExtra("bbs.title", title).putExtra("bbs.regdate", regdate)
				.putExtra("board.idx", "1").putExtra("board.title", "Notice");
	}

	@Test
	public void noticeTileListsRowsAndOpensArticleWithImage() throws Exception {
		addUserArticle();
		startServer();
		BbsListActivity a = noticeList();
		View first = rows(a).getChildAt(0), second = rows(a).getChildAt(1);
		assertEquals("Members sale", text(first, R.id.txtTitle));
		// Only the date part of regdate is shown in the row.
		assertEquals("2014-07-05", text(first, R.id.txtRegdate));
		assertEquals(View.GONE, first.findViewById(R.id.txtContent).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.flBoarderLayout).getVisibility());
		assertEquals("Open on Sunday", text(second, R.id.txtTitle));
		assertEquals("2014-07-01", text(second, R.id.txtRegdate));
		assertEquals("We open at ten.", text(second, R.id.txtContent));
		final ImageView thumb = (ImageView) second.findViewById(R.id.imgThumb);
		// The thumbnail loads asynchronously, and the frame around it is checked only after it
		// arrives.
		waitFor("the thumbnail", () -> thumb.getDrawable() != null);
		assertEquals(View.VISIBLE, second.findViewById(R.id.flBoarderLayout).getVisibility());

		Intent i = clickRow(a, 1);
		assertEquals(BbsDetailActivity.class.getName(), i.getComponent().getClassName());
		BbsDetailActivity d = detail(i, true);
		assertEquals("Open on Sunday", text(d.getWindow().getDecorView(), R.id.txtTitle));
		assertEquals("2014-07-01", text(d.getWindow().getDecorView(), R.id.txtRegdate));
		assertEquals("We open at ten.", text(d.getWindow().getDecorView(), R.id.txtContent));
		assertNotNull(((ImageView) d.findViewById(R.id.imgContent)).getDrawable());
		// The sample article has no url, so the web link button stays hidden.
		assertEquals(View.GONE, d.findViewById(R.id.btnWebLink).getVisibility());
	}

	@Test
	public void userArticleNeedsLogin() throws Exception {
		addUserArticle();
		startServer();
		BbsListActivity a = noticeList();
		Intent login = clickRow(a, 0);
		assertEquals(MemberActivity.class.getName(), login.getComponent().getClassName());
		// "BD" is the place the login screen is told to return to, and it is passed along with the
		// article and board ids.
		assertEquals("BD", login.getStringExtra("login.target.place"));
		assertEquals("12", login.getStringExtra("bbs.idx"));
		assertEquals("1", login.getStringExtra("board.idx"));

		// the article itself sends a guest to login and closes
		BbsDetailActivity d = start(article("12", "Members sale", "2014-07-05 08:00:00"));
		// Opening the members-only article directly as a guest also starts the login screen and
		// finishes the detail.
		login = nextStarted(d);
		assertEquals(MemberActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("BD", login.getStringExtra("login.target.place"));
		assertTrue(d.isFinishing());

		// These are the preferences the app reads as a logged-in member. commit writes them
		// synchronously, so the next click sees them.
		RuntimeEnvironment.getApplication().getSharedPreferences(C.PREF, Context.MODE_PRIVATE).edit()
				.putString("login.id", "ann@company.example").putString("login.name", "Ann")
				.putBoolean("is.login.success", true).commit();
		Intent i = clickRow(a, 0);
		assertEquals(BbsDetailActivity.class.getName(), i.getComponent().getClassName());
		final BbsDetailActivity m = start(i);
		// A shown share layout means the article opened, and the two checks after it confirm there
		// was no redirect.
		waitFor("the members' article", () -> m.findViewById(R.id.rSnsLayout).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(m).getNextStartedActivity());
		assertFalse(m.isFinishing());
	}

	@Test
	public void bookmarkStoresArticleOnce() throws Exception {
		startServer();
		// The loading screen runs first, and the intent it starts is ignored; the detail is then
		// opened directly.
		launch();
		final BbsDetailActivity d = detail(article("11", "Open on Sunday", "2014-07-01 10:00:00"), true);
		assertEquals(View.VISIBLE, d.findViewById(R.id.btnBookmark).getVisibility());
		d.findViewById(R.id.btnBookmark).performClick();
		// Hiding the button signals that the save has finished.
		waitFor("the bookmark", () -> d.findViewById(R.id.btnBookmark).getVisibility() == View.GONE);
		assertEquals("Saved to My Storage.", ShadowToast.getTextOfLatestToast());
		// The stored row is looked up by article idx and board idx. It keeps the title, the image
		// file name and the image bytes exactly as the server holds them.
		AmmArticle saved = new DBOperation(d).selectStorage("11", "1");
		assertEquals("Open on Sunday", saved.title);
		assertEquals("n11.png", saved.thumb);
		assertArrayEquals(Files.readAllBytes(new File(server.dataDir, "board/1/n11.png").toPath()), saved.file);

		BbsDetailActivity again = start(article("11", "Open on Sunday", "2014-07-01 10:00:00"));
		// This is checked right after start without waiting, so an already-stored article hides
		// the button while the screen is being created.
		assertEquals(View.GONE, again.findViewById(R.id.btnBookmark).getVisibility());
	}

	@Test
	public void emailCarriesImageAndNextArticleOpensWithFanClosed() throws Exception {
		// Its regdate is earlier than article 11's, so it lists second, and it has no image.
		articles(0).add(json("{'idx':'13','title':'Closed Monday','content':'Rest day.','regdate':'2014-06-20 08:00:00','image':''}"));
		startServer();
		BbsListActivity a = noticeList();
		final BbsDetailActivity d = detail(clickRow(a, 0), true);
		openFan(d);
		Rect r = new Rect();
		// SnsButton's hit rect includes the offset its animation moved it by, so the centre below
		// is where the button is drawn.
		d.findViewById(R.id.btnEmail).getHitRect(r);
		// the host's media store takes the attachment
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The shadow resolver takes inserts, and the stream registered for this URI captures the
		// bytes the app writes to it. The assertion at 784 shows the attachment URI matches.
		Uri media = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		shadowOf(d.getContentResolver()).setNextDatabaseIdForInserts(0);
		shadowOf(d.getContentResolver()).registerOutputStream(media, jpeg);
		long t = SystemClock.uptimeMillis();
		// The touch goes to the activity rather than to a click on the button, so the activity
		// itself has to find which button the point falls in.
		d.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY()));
		Intent mail = nextStarted(d);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The text ends with the title, a blank line, the mobileWeb link from config, the board
		// prefix and the article idx.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nOpen on Sunday\n\nhttp://m.company.example?p=notice&idx=11"));
		assertEquals(media, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// The attachment decodes to 80 wide, the width of n11.png, so the image is not scaled down
		// for the mail.
		assertEquals(80, BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()).getWidth());

		// back from the mail and off the article: the next article's fan opens on one tap and a touch above closes it
		d.onBackPressed();
		// Row 1 is article 13, which has no image, so the wait does not look for the enlarge
		// button.
		final BbsDetailActivity next = detail(clickRow(a, 1), false);
		openFan(next);
		// isMenuOpened is static, so the fan state is shared between detail instances, and here it
		// tracks the newly opened screen.
		assertTrue(BbsDetailActivity.isMenuOpened);
		next.findViewById(R.id.btnKakaotalk).getHitRect(r);
		// A touch 40 px above a share button closes the fan; the one-second idle lets the close
		// run before the checks below.
		next.onTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r.centerX(), r.top - 40));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(BbsDetailActivity.isMenuOpened);
		assertTrue(next.findViewById(R.id.btnBookmark).isClickable());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void webLinkOpensUrlAndBasicPlanHasNoShare() throws Exception {
		// The news article gets a url, and the service plan is set to basic.
		articles(1).get(0).put("url", "http://www.bakery.example/rye");
		((Map<String, Object>) config().get("service")).put("product", C.USE_PDT_BASIC);
		startServer();
		launch();
		Intent i = article("21", "New rye bread", "2014-06-01 09:00:00").putExtra("board.idx", "2");
		final BbsDetailActivity d = detail(i, false);
		assertEquals(View.GONE, d.findViewById(R.id.flImageContentLayer).getVisibility());
		// The idle covers any delayed showing of the share layout, which must still be hidden on
		// the basic plan.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, d.findViewById(R.id.rSnsLayout).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btnWebLink).getVisibility());
		d.findViewById(R.id.btnWebLink).performClick();
		// The click starts the activity synchronously, so it is read without waiting.
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.bakery.example/rye", web.getDataString());
	}

	@Test
	public void enlargedImageZoomsAndFitsAgain() throws Exception {
		startServer();
		launch();
		BbsDetailActivity d = detail(article("11", "Open on Sunday", "2014-07-01 10:00:00"), true);
		d.findViewById(R.id.btnEnlarge).performClick();
		Intent i = nextStarted(d);
		// The image URL is the article file path, then the board idx, then the file name.
		assertEquals(C.URL_ARTICLE_FILEPATH + "1/n11.png", i.getStringExtra("ext.article.image.url"));
		final EnlargeImageActivity e = start(i);
		final PinchImageView v = (PinchImageView) e.findViewById(R.id.imgDefaultPinch);
		waitFor("the enlarged image", () -> v.getDrawable() != null && v.getWidth() > 0);
		float fit = scale(v);
		// The sample image is 80x60, so the fit scale is the smaller of the two ratios, as in
		// setImagePit.
		assertEquals(Math.min(v.getWidth() / 80f, v.getHeight() / 60f), fit, 0.01f);

		long t = SystemClock.uptimeMillis();
		float x = value(v, Matrix.MTRANS_X);
		e.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 200));
		e.onTouchEvent(touch(t + 5, MotionEvent.ACTION_MOVE, 110, 200));
		// One pointer moving 10 px to the right pans the image by exactly 10 px.
		assertEquals(x + 10, value(v, Matrix.MTRANS_X), 0.01f);
		// The second pointer goes down 40 px from the first, which is over the 10 px minimum, so
		// the gesture switches to zoom.
		e.onTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 140, 200));
		e.onTouchEvent(touch(t + 20, MotionEvent.ACTION_MOVE, 60, 200, 180, 200));
		// The spacing grows from 40 to 120, a ratio of 3, and three times fit is under the
		// four-times cap, so no clamping happens.
		assertEquals(fit * 3, scale(v), 0.01f);
		e.onTouchEvent(touch(t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 180, 200));
		e.onTouchEvent(touch(t + 40, MotionEvent.ACTION_UP, 60, 200));

		// This starts well after the gesture above, so the tap that follows stands on its own.
		t += 1000;
		e.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 200));
		e.onTouchEvent(touch(t + 10, MotionEvent.ACTION_UP, 100, 200));
		e.onTouchEvent(touch(t + 100, MotionEvent.ACTION_DOWN, 100, 200));
		// A tap followed 90 ms later by another down returns the image to the fit scale.
		assertEquals(fit, scale(v), 0.01f);
	}

	private static float value(ImageView v, int i) {
		float[] m = new float[9];
		// The copy of the view's current matrix is read here, so the values reflect whatever the
		// activity last set.
		v.getImageMatrix().getValues(m);
		return m[i];
	}

	private static float scale(ImageView v) {
		return value(v, Matrix.MSCALE_X);
	}

	/**
	 * Coordinates come in x, y pairs, one pair per pointer, and pointer ids are 0 to n-1. For
	 * pointer-down and pointer-up events, the caller puts the pointer index into the action bits.
	 */
	private static MotionEvent touch(long t, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int k = 0; k < n; k++) {
			p[k] = new MotionEvent.PointerProperties();
			p[k].id = k;
			c[k] = new MotionEvent.PointerCoords();
			c[k].x = xy[2 * k];
			c[k].y = xy[2 * k + 1];
		}
		return MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
