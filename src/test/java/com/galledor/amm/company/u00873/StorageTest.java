/*
 * Covers the saved-articles feature end to end. Rows are written straight into the storage table
 * through DBOperation, then read back through StorageListActivity, StorageDetailActivity and
 * EnlargeImageActivity. save() reads image bytes from the stub server's board data, so tests that
 * save an image start the server first. The checks cover list order, thumbnail sizes, edit mode
 * (tapping warns instead of opening, and rows can be deleted), and the server's counts of list and
 * detail opens. A prepared older database checks that only the newly saved row is listed
 * afterwards.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galledor.amm.company.u00873.app.EnlargeImageActivity;
import com.galledor.amm.company.u00873.app.MainActivity;
import com.galledor.amm.company.u00873.app.StorageDetailActivity;
import com.galledor.amm.company.u00873.app.StorageListActivity;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.db.DBHelper;
import com.galledor.amm.company.u00873.db.DBOperation;
import com.galledor.amm.company.u00873.util.C;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** Issue 8: My storage, the articles saved from the detail screens. */
public class StorageTest extends AppTestBase {

	/**
	 * Uses the same database the app's screens read, so rows saved here show in the list and
	 * deletions made there show here.
	 */
	private final DBOperation db = new DBOperation(RuntimeEnvironment.getApplication());

	/** Saves the article as the detail screens do: the image's bytes as file, its name as thumb. */
	private void save(String idx, String board, String title, String content, String image, String url) throws Exception {
		AmmArticle a = new AmmArticle();
		a.idx = idx;
		a.title = title;
		a.content = content;
		// Both articles get the same regdate, so the newest-first order seen in the list follows
		// the order of saving, not this field.
		a.regdate = "2014-07-01 10:00:00";
		a.url = url;
		a.boardIdx = board;
		a.image = image;
		a.thumb = image;
		// file stays null when no image is named, which is how a row without thumbnail is made;
		// server.dataDir is read only in the other case.
		if (image != null) a.file = Files.readAllBytes(new File(server.dataDir, "board/" + board + "/" + image).toPath());
		db.insertStorage(a);
	}

	/** The company without chat, its server and two saved articles. */
	@SuppressWarnings("unchecked")
	private void twoSaved() throws Exception {
		((java.util.Map<String, Object>) config().get("open")).put("chat", "NONE");
		// chat is set to "NONE" before the server starts, so the served config already has it.
		startServer();
		// Article 11 on board 1 has an empty url and article 31 on board 3 has one; the detail
		// test relies on that difference.
		save("11", "1", "Open on Sunday", "Saved text.", "n11.png", "");
		save("31", "3", "Baguette", "Crisp.", "p31.png", "http://www.bakery.example/baguette");
	}

	private String uuid() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(C.PREF, Context.MODE_PRIVATE).getString(C.PREF_DEVICE_ID, null);
	}

	/** Launches the app and opens My storage as tile 6 does. */
	private StorageListActivity list() throws Exception {
		// launch() sets the app up; its intent is ignored because My storage is opened directly
		// here, not through the tile.
		launch();
		return start(new Intent(RuntimeEnvironment.getApplication(), StorageListActivity.class));
	}

	/**
	 * Both counts must reach n: the adapter's row count alone does not mean the rows are laid out
	 * as children yet.
	 */
	private ListView waitRows(final StorageListActivity a, final int n) throws Exception {
		final ListView l = (ListView) a.findViewById(R.id.listView);
		waitFor(n + " rows", () -> l.getAdapter().getCount() == n && l.getChildCount() == n);
		return l;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Throws ClassCastException if the view holds no bitmap drawable.
	 */
	private static Bitmap image(View v, int id) {
		return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void tileSixListsSavedArticlesNewestFirst() throws Exception {
		twoSaved();
		final MainActivity main = start(launch());
		waitFor("the tiles", () -> main.findViewById(R.id.imgRight03).isClickable());
		main.findViewById(R.id.imgRight03).performClick();
		Intent i = nextStarted(main);
		assertEquals(StorageListActivity.class.getName(), i.getComponent().getClassName());
		StorageListActivity a = start(i);
		ListView l = waitRows(a, 2);
		assertEquals("Baguette", text(l.getChildAt(0), R.id.txtTitle));
		assertEquals("Crisp.", text(l.getChildAt(0), R.id.txtContent));
		// The thumbnails are 80 and 60 px high, so each row shows its own image and not one shared
		// bitmap.
		assertEquals(80, image(l.getChildAt(0), R.id.imgThumb).getHeight());
		assertEquals("Open on Sunday", text(l.getChildAt(1), R.id.txtTitle));
		assertEquals(60, image(l.getChildAt(1), R.id.imgThumb).getHeight());
		// singletonMap equality needs exactly one open counted for this device and no entry for
		// any other.
		waitFor("code 41", () -> Collections.singletonMap(uuid(), 1).equals(server.storageOpens));
	}

	@Test
	public void rowOpensItsStoredDetail() throws Exception {
		twoSaved();
		StorageListActivity a = list();
		ListView l = waitRows(a, 2);
		// Position 1 is the older article 11, since the list is newest first.
		l.performItemClick(l.getChildAt(1), 1, 1);
		Intent i = nextStarted(a);
		assertEquals(StorageDetailActivity.class.getName(), i.getComponent().getClassName());
		// storage.idx and board.idx together pick the row, as selectStorage("11", "1") does below.
		assertEquals("11", i.getStringExtra("storage.idx"));
		assertEquals("1", i.getStringExtra("board.idx"));
		StorageDetailActivity d = start(i);
		View root = d.getWindow().getDecorView();
		assertEquals("Open on Sunday", text(root, R.id.txtTitle));
		assertEquals("Saved text.", text(root, R.id.txtContent));
		assertEquals(80, image(root, R.id.imgContent).getWidth());
		// Article 11's url is empty, so its detail hides the web link button.
		assertEquals(View.GONE, d.findViewById(R.id.btnWebLink).getVisibility());
		d.findViewById(R.id.btnEnlarge).performClick();
		Intent e = nextStarted(d);
		assertEquals(EnlargeImageActivity.class.getName(), e.getComponent().getClassName());
		// The enlarge screen gets the stored bytes in the extra, compared byte for byte with the
		// database row.
		assertArrayEquals(db.selectStorage("11", "1").file, e.getByteArrayExtra("ext.article.image.bytes"));
		waitFor("code 42", () -> Collections.singletonMap(uuid(), 1).equals(server.detailOpens));

		// Position 0 is article 31, whose url must come back as the data of the intent its web
		// link button starts.
		l.performItemClick(l.getChildAt(0), 0, 0);
		d = start(nextStarted(a));
		d.findViewById(R.id.btnWebLink).performClick();
		assertEquals("http://www.bakery.example/baguette", nextStarted(d).getData().toString());
	}

	@Test
	public void editModeHintsOnTapAndDeletes() throws Exception {
		twoSaved();
		final StorageListActivity a = list();
		final ListView l = waitRows(a, 2);
		// btnRight02 toggles edit mode: this click shows the delete buttons, the one further down
		// hides them again.
		a.findViewById(R.id.btnRight02).performClick();
		waitFor("the delete buttons", () -> l.getChildAt(0).findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE);
		// In edit mode a row tap only shows the msg_editable_state toast and starts nothing.
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals(a.getString(R.string.msg_editable_state), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		l.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		assertEquals(a.getString(R.string.msg_delete_in_mystorage), ShadowToast.getTextOfLatestToast());
		// Deleting the newest row leaves one list row and one database row, both article 11.
		waitRows(a, 1);
		assertEquals("Open on Sunday", text(l.getChildAt(0), R.id.txtTitle));
		List<AmmArticle> left = db.selectStorageList();
		assertEquals(1, left.size());
		assertEquals("11", left.get(0).idx);

		a.findViewById(R.id.btnRight02).performClick();
		waitFor("the delete buttons hidden", () -> l.getChildAt(0).findViewById(R.id.btnDelete).getVisibility() == View.GONE);
		l.performItemClick(l.getChildAt(0), 0, 0);
		// With edit mode off again, the same tap opens the detail screen.
		assertEquals(StorageDetailActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void aStoredDatabaseOfAnOlderVersionIsReplacedAndTheNextSaveKept() throws Exception {
		File path = RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DB_NAME);
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// Builds, before the app opens it, a tb_storage table with an extra column and one row,
		// then stamps the file as version 9.
		old.execSQL("CREATE TABLE tb_storage (_id INTEGER PRIMARY KEY AUTOINCREMENT, idx INTEGER, title TEXT, file BLOB,"
				+ " content TEXT, regdate TEXT, board_idx TEXT, thumb TEXT, url TEXT, old_column TEXT)");
		old.execSQL("INSERT INTO tb_storage (idx, title) VALUES (9, 'Old')");
		old.setVersion(9);
		old.close();
		save("21", "2", "New rye bread", "Try it.", null, null);
		List<AmmArticle> saved = db.selectStorageList();
		// Only the new row is listed: the "Old" row is gone and the insert into the table the app
		// uses succeeded.
		assertEquals(1, saved.size());
		assertEquals("New rye bread", saved.get(0).title);
	}

	@Test
	public void articleWithoutImageShowsNoThumbnail() throws Exception {
		startServer();
		save("21", "2", "New rye bread", "", null, null);
		StorageListActivity a = list();
		ListView l = waitRows(a, 1);
		// With no image the thumbnail frame is gone, and with empty content the content text is
		// gone as well.
		assertEquals(View.GONE, l.getChildAt(0).findViewById(R.id.flBoarderLayout).getVisibility());
		assertEquals(View.GONE, l.getChildAt(0).findViewById(R.id.txtContent).getVisibility());
		l.performItemClick(l.getChildAt(0), 0, 0);
		StorageDetailActivity d = start(nextStarted(a));
		// The detail's image layer is hidden too, since the row holds no file.
		assertEquals(View.GONE, d.findViewById(R.id.flImageContentLayer).getVisibility());
		assertEquals("New rye bread", text(d.getWindow().getDecorView(), R.id.txtTitle));
	}
}
