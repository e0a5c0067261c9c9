package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galledor.amm.company.server.CompanyServer;
import com.galledor.amm.company.u00873.app.EnlargeImageActivity;
import com.galledor.amm.company.u00873.app.PersionalAgreeActivity;
import com.galledor.amm.company.u00873.app.QnaDetailActivity;
import com.galledor.amm.company.u00873.app.QnaListActivity;
import com.galledor.amm.company.u00873.app.QnaRegistActivity;
import com.galledor.amm.company.u00873.util.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Q&A through main tile 4: the device's questions, a detail, deleting, consent and asking with or without a photo. */
public class QnaTest extends AppTestBase {
	/**
	 * The device id written to preferences before launch. Fixture questions with this uuid are
	 * listed, and the question with uuid "other" is not.
	 */
	static final String DEV = "dev-15";
	/**
	 * The answer date the fixture gives unanswered questions.
	 */
	static final String WAIT = "0000-00-00 00:00:00";

	/**
	 * Kept so that send can pause and resume the list to reload it.
	 */
	ActivityController<QnaListActivity> listCtl;
	QnaListActivity list;

	/** Two questions of this device (101 answered with images, 102 waiting) and one of another device. */
	private void myQuestions() {
		// json takes object text, so the array is wrapped under "q" and then taken back out.
		data.put("qnas", json("{'q':[{'idx':'101','uuid':'" + DEV + "','name':'Kim','phone':'010-1234','title':'Opening hours?',"
				+ "'question':'When do you open?','regdate':'2014-07-01 10:00:00','image':'q101.png','answer':'At ten.',"
				+ "'answer_date':'2014-07-02 09:00:00','answer_image':'a101.png'},"
				+ "{'idx':'102','uuid':'" + DEV + "','name':'Kim','phone':'','title':'Parking?','question':'Is there parking?',"
				+ "'regdate':'2014-07-03 10:00:00','image':'','answer':'','answer_date':'" + WAIT + "','answer_image':''},"
				+ "{'idx':'103','uuid':'other','name':'Lee','phone':'','title':'Not mine','question':'?',"
				+ "'regdate':'2014-07-04 10:00:00','image':'','answer':'','answer_date':'" + WAIT + "','answer_image':''}]}").get("q"));
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(C.PREF, Context.MODE_PRIVATE);
	}

	/** Starts the server, launches the app as this device and opens the list through main tile 4. */
	private void openList(int rows) throws Exception {
		startServer();
		// Writes the question and answer images that question 101 names, with distinct sizes and
		// colours, under the data directory path that the detail's image URL is built from.
		png(new File(server.dataDir, "qna/873/q101.png"), 60, 40, Color.RED);
		png(new File(server.dataDir, "qna/873/a101.png"), 40, 60, Color.CYAN);
		// Committed before launch, so the app reads this device id.
		prefs().edit().putString(C.PREF_DEVICE_ID, DEV).commit();
		Activity main = start(launch());
		main.findViewById(R.id.imgRight02).performClick();
		listCtl = Robolectric.buildActivity(QnaListActivity.class, nextStarted(main)).setup();
		list = listCtl.get();
		showsRows(rows);
	}

	private void showsRows(final int rows) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		// For zero rows it waits for the empty text. Otherwise the adapter count and the child
		// count must both equal rows, so every row is laid out before row(i) reads it.
		waitFor(rows + " rows", () -> rows == 0 ? list.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE
				: lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == rows && lv.getChildCount() == rows);
	}

	/**
	 * Indexes laid-out children, which matches adapter positions because the few fixture rows all
	 * fit on screen.
	 */
	private View row(int i) {
		return ((ListView) list.findViewById(R.id.listView)).getChildAt(i);
	}

	/** The view with that id in a row or on a screen. */
	private static View v(Object root, int id) {
		// Lets the same helpers read views from a list row or from a whole screen.
		return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
	}

	private static String text(Object root, int id) {
		return ((TextView) v(root, id)).getText().toString();
	}

	private static boolean shown(Object root, int id) {
		return v(root, id).getVisibility() == View.VISIBLE;
	}

	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void listsThisDevicesQuestionsWithStatus() throws Exception {
		myQuestions();
		openList(2);
		// Rows come newest first, so question 102 is row 0. The registration date is shown without
		// its time, and only a question with an image shows the clip icon.
		assertEquals("Parking?", text(row(0), R.id.txtTitle));
		assertEquals("2014-07-03", text(row(0), R.id.txtRegdate));
		assertEquals(str(R.string.text_wait), text(row(0), R.id.txtStatus));
		assertFalse(shown(row(0), R.id.clipIcon));
		assertEquals("Opening hours?", text(row(1), R.id.txtTitle));
		assertEquals(str(R.string.text_finish), text(row(1), R.id.txtStatus));
		assertTrue(shown(row(1), R.id.clipIcon));
		assertFalse(shown(list, R.id.txtEmpty));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void detailShowsAnswerImagesAndEnlarge() throws Exception {
		myQuestions();
		((List<Map<String, Object>>) data.get("qnas")).get(1).put("answer_date", "");
		openList(2);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		// Row 1 is question 101, the answered one with images.
		lv.performItemClick(row(1), 1, 1);
		final QnaDetailActivity d = start(nextStarted(list));
		waitFor("the enlarge button", () -> shown(d, R.id.btnEnlarge));
		assertEquals("Opening hours?", text(d, R.id.txtQuestionTitle));
		assertEquals("Kim", text(d, R.id.txtName));
		assertEquals("010-1234", text(d, R.id.txtContact));
		assertEquals("When do you open?", text(d, R.id.txtQuestionContent));
		assertEquals("2014-07-01", text(d, R.id.txtRegistdate));
		assertTrue(shown(d, R.id.llAnswerLayout));
		assertEquals("At ten.", text(d, R.id.txtAnswerContent));
		assertEquals("2014-07-02", text(d, R.id.txtAnswerDate));
		assertNotNull(((ImageView) d.findViewById(R.id.imgContent)).getDrawable());
		waitFor("the answer image", () -> ((ImageView) d.findViewById(R.id.imgAnswerContent)).getDrawable() != null);
		d.findViewById(R.id.btnEnlarge).performClick();
		Intent big = shadowOf(d).getNextStartedActivity();
		assertEquals(EnlargeImageActivity.class.getName(), big.getComponent().getClassName());
		// Enlarge passes the question image's name joined to the same base path that
		// sendsCameraPhotoServedBack downloads from.
		assertEquals(C.URL_QNA_FILEPATH + "873/q101.png", big.getStringExtra("ext.article.image.url"));

		// a waiting question, with no answer date, has no answer block and no image
		lv.performItemClick(row(0), 0, 0);
		final QnaDetailActivity w = start(nextStarted(list));
		waitFor("the waiting question", () -> "Parking?".equals(text(w, R.id.txtQuestionTitle)));
		assertFalse(shown(w, R.id.llAnswerLayout));
		assertFalse(shown(w, R.id.flImageContentLayer));
	}

	@Test
	public void editModeDeletesAQuestion() throws Exception {
		myQuestions();
		openList(2);
		// btnRight02 toggles edit mode, which swaps each row's status for a delete button.
		list.findViewById(R.id.btnRight02).performClick();
		waitFor("delete buttons", () -> shown(row(0), R.id.btnDelete) && !shown(row(0), R.id.txtStatus));
		row(0).findViewById(R.id.btnDelete).performClick();
		showsRows(1);
		assertEquals("Opening hours?", text(row(0), R.id.txtTitle));
		assertEquals(str(R.string.msg_qna_delete_ok), ShadowToast.getTextOfLatestToast());
		// The server drops question 102 and keeps the other two, including the other device's
		// question.
		assertEquals(2, server.qnas.size());
		for (Map<String, Object> q : server.qnas) assertFalse("102".equals(q.get("idx")));
		list.findViewById(R.id.btnRight02).performClick();
		waitFor("statuses back", () -> !shown(row(0), R.id.btnDelete) && shown(row(0), R.id.txtStatus));
	}

	@Test
	public void consentRefusedThenAgreedOpensTheForm() throws Exception {
		openList(0);
		list.findViewById(R.id.btnRight01).performClick();
		Intent i = nextStarted(list);
		assertEquals(PersionalAgreeActivity.class.getName(), i.getComponent().getClassName());
		final PersionalAgreeActivity a = start(i);
		waitFor("the policy text", () -> text(a, R.id.txtInfo).startsWith("We keep your name and phone."));
		a.findViewById(R.id.btnAgree).performClick();
		// Agreeing without the check box only shows a dialog titled msg_choose_to_accept, and
		// consent stays 0.
		assertEquals(str(R.string.msg_choose_to_accept), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, prefs().getInt("pref.personal.info.agree", 0));
		a.findViewById(R.id.chkAgree).performClick();
		a.findViewById(R.id.btnAgree).performClick();
		// With the box checked, agreeing opens the form, finishes the consent screen and stores
		// consent as 1.
		assertEquals(QnaRegistActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(1, prefs().getInt("pref.personal.info.agree", 0));
		// once agreed, the write button opens the form itself
		list.findViewById(R.id.btnRight01).performClick();
		assertEquals(QnaRegistActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}

	/** The form as the list's write button opens it once consent was given. */
	private QnaRegistActivity form() throws Exception {
		// Consent is stored before the list opens, so the write button skips the consent screen.
		prefs().edit().putInt("pref.personal.info.agree", 1).commit();
		openList(0);
		list.findViewById(R.id.btnRight01).performClick();
		return start(nextStarted(list));
	}

	/** Sends the form from its top bar and confirms the "registered" dialog; returns the stored question. */
	private Map<String, Object> send(final QnaRegistActivity f) throws Exception {
		final int before = server.qnas.size();
		f.findViewById(R.id.btnRight02).performClick();
		// Both conditions are needed: the latest dialog could still be an earlier one until the
		// server holds one more question.
		waitFor("the registered dialog", () -> server.qnas.size() > before
				&& str(R.string.msg_qna_regist_ok).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the form closed", f::isFinishing);
		// Pausing and resuming the list is what the test relies on to show the new question as the
		// single row.
		listCtl.pause().resume();
		showsRows(1);
		// The new question is read at the old count's index, which matches when the server appends
		// it to the end.
		return server.qnas.get(before);
	}

	/** Stand-in for the host's media provider, which Robolectric lacks: its scanner gives the camera's file uri back as is. */
	public static class MediaStandIn extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Whatever the method, it returns the given path as a file uri under EXTRA_STREAM; every
		 * other provider operation returns null or 0.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A documents provider: its rows have a display name and no file path. */
	public static class DocumentsStandIn extends MediaStandIn {
		/**
		 * A single row with only a display name and no data column, so nothing gives a file path.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_display_name" });
			c.addRow(new Object[] { "photo.jpg" });
			return c;
		}
	}

	/** Takes a photo through the attach row: the test plays the camera and writes a JPEG to the file the form names. */
	private byte[] takePhoto(QnaRegistActivity f) throws Exception {
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		f.findViewById(R.id.lnAttachLayout).performClick();
		// Item 1 of the attach dialog is the camera; item 0 is the picker and item 2 removes the
		// photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent cam = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The test plays the camera by writing into the output file the form named, which must be
		// called qna_ followed by digits and .jpg.
		File out = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(out.getName().matches("qna_\\d+\\.jpg"));
		// A 64 by 48 image with its left half filled. The same JPEG bytes are written and
		// returned, so callers can compare them with what the server serves.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(0, 0, 32, 48);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpg);
		Files.write(out.toPath(), jpg.toByteArray());
		// The result carries no data, so the form relies on the file it named.
		shadowOf(f).receiveResult(cam, Activity.RESULT_OK, null);
		assertTrue(shown(f, R.id.attachedFile));
		assertFalse(shown(f, R.id.imgEmpty));
		assertTrue(text(f, R.id.txtAttachedInfo).startsWith("image.jpg ("));
		return jpg.toByteArray();
	}

	@Test
	public void emptyQuestionAlertsThenSendsWithoutPhoto() throws Exception {
		QnaRegistActivity f = form();
		f.findViewById(R.id.btnRight02).performClick();
		waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.msg_qna_content), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Empty content is refused with msg_qna_content, and nothing reaches the server.
		assertEquals(0, server.qnas.size());
		((TextView) f.findViewById(R.id.txtContent)).setText("Do you deliver?");
		((TextView) f.findViewById(R.id.txtContact)).setText("010-5555");
		// with the server down the form stays and says so
		server.stop();
		f.findViewById(R.id.btnRight02).performClick();
		waitFor("the network alert", () -> str(R.string.err_network_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(f.isFinishing());
		// Restarted on the same data directory, so the earlier state is kept for the retry.
		server = CompanyServer.start(server.dataDir, 80);
		Map<String, Object> q = send(f);
		assertEquals(DEV, q.get("uuid"));
		// With the name and title left empty, the stored question uses the anonymity text and the
		// title hint, and the image is empty.
		assertEquals(str(R.string.text_anonymity), q.get("name"));
		assertEquals(str(R.string.hint_qna_title), q.get("title"));
		assertEquals("Do you deliver?", q.get("question"));
		assertEquals("010-5555", q.get("phone"));
		assertEquals("", q.get("image"));
		assertEquals(str(R.string.hint_qna_title), text(row(0), R.id.txtTitle));
		assertEquals(str(R.string.text_wait), text(row(0), R.id.txtStatus));
		assertFalse(shown(row(0), R.id.clipIcon));
	}

	@Test
	public void sendsCameraPhotoServedBack() throws Exception {
		QnaRegistActivity f = form();
		byte[] jpg = takePhoto(f);
		((TextView) f.findViewById(R.id.txtName)).setText("Park");
		((TextView) f.findViewById(R.id.qnaTitle)).setText("Broken box");
		((TextView) f.findViewById(R.id.txtContent)).setText("The box came broken.");
		Map<String, Object> q = send(f);
		assertEquals("Park", q.get("name"));
		assertEquals("Broken box", text(row(0), R.id.txtTitle));
		assertTrue(shown(row(0), R.id.clipIcon));
		URL url = new URL(C.URL_QNA_FILEPATH + "873/" + q.get("image"));
		// The served file equals the written JPEG byte for byte, so the upload was stored
		// unchanged.
		assertArrayEquals(jpg, url.openStream().readAllBytes());
	}

	@Test
	public void photoRemovedSendsFormPost() throws Exception {
		QnaRegistActivity f = form();
		takePhoto(f);
		f.findViewById(R.id.lnAttachLayout).performClick();
		// Removing the photo hides the attachment and restores the attach prompt.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(shown(f, R.id.attachedFile));
		assertEquals(str(R.string.text_qna_attach), text(f, R.id.txtAttachedInfo));
		// a documents picker gives no file path: the pick attaches nothing
		Robolectric.setupContentProvider(DocumentsStandIn.class, "docs.example");
		f.findViewById(R.id.lnAttachLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
		// The pick returns a document uri whose provider row has no path, so nothing is attached.
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/document/1")));
		assertFalse(shown(f, R.id.attachedFile));
		((TextView) f.findViewById(R.id.txtContent)).setText("Never mind the photo.");
		Map<String, Object> q = send(f);
		assertEquals("Never mind the photo.", q.get("question"));
		assertEquals("", q.get("image"));
		// No photo is attached, and the server records no upload.
		assertTrue(server.uploads.isEmpty());
	}
}
