/*
 * Exercises the start flow from LoadingActivity against the stub server. A first launch maps the
 * skin, counts the launch and registers a push token. Later launches reuse the skin until the
 * configured version changes. A members-only config routes a guest to MemberActivity, and a
 * missing or failing skin ends in a "No skin files" dialog. A launch with a stored registration id
 * must not block on the server. Server-side records are read under the device id stored in C.PREF
 * at C.PREF_DEVICE_ID.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galledor.amm.company.u00873.app.LoadingActivity;
import com.galledor.amm.company.u00873.app.MainActivity;
import com.galledor.amm.company.u00873.app.MemberActivity;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.util.C;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StartTest extends AppTestBase {

	private AmmApplication app;

	/** The main title is a static of the process; each test is a new process. */
	@Before
	public void newProcess() {
		MainActivity.naviTitle = "";
		app = (AmmApplication) RuntimeEnvironment.getApplication();
	}

	private String uuid() {
		return app.getSharedPreferences(C.PREF, Context.MODE_PRIVATE).getString(C.PREF_DEVICE_ID, null);
	}

	/**
	 * Every FileName value must map to an existing regular file; a key missing from hFileMap fails
	 * with a NullPointerException instead of the assertion message.
	 */
	private void assertSkinMapped() {
		for (FileName f : FileName.values()) assertTrue(f.toString(), app.hFileMap.get(f.toString()).isFile());
	}

	@Test
	public void firstLaunchLoadsSkinCountsRegistersAndShowsMain() throws Exception {
		startServer();
		Intent intent = launch();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertSkinMapped();
		// The archive for skin version 1; after the version is set to "2" below, the expected name
		// becomes s01_1_2_android.zip.
		assertTrue(server.skinDownloads.containsKey("s01_1_1_android.zip"));
		assertEquals(Integer.valueOf(1), server.launches.get(uuid()));
		// The registration id is already stored locally when launch() returns, but the server copy
		// arrives separately and is polled for.
		final String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		waitFor("the push token", () -> regId.equals(server.tokens.get(uuid())));

		MainActivity main = start(intent);
		final TextView title = (TextView) main.findViewById(R.id.txtNavTitle);
		waitFor("the company's name as title", () -> "Test Bakery".contentEquals(title.getText()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void laterLaunchesReuseTheSkinUntilItsVersionChanges() throws Exception {
		startServer();
		launch();
		final String regId = GCMRegistrar.getRegistrationId(app);
		waitFor("the push token", () -> regId.equals(server.tokens.get(uuid())));
		// Clearing the token map and hFileMap lets the second launch show that it sends the token
		// again and remaps the skin. The download count is kept to show the archive is not fetched
		// again.
		server.tokens.clear();
		app.hFileMap.clear();
		Integer served = server.skinDownloads.get("s01_1_1_android.zip");

		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(served, server.skinDownloads.get("s01_1_1_android.zip"));
		assertSkinMapped();
		assertEquals(regId, server.tokens.get(uuid()));
		// Still 1 after the second launch, so a repeat launch is not counted again.
		assertEquals(Integer.valueOf(1), server.launches.get(uuid()));

		// the new version comes chunked, with no length
		((Map<String, Object>) server.config.get("skin")).put("version", "2");
		server.skinTransfer = "chunked";
		app.hFileMap.clear();
		// hFileMap is cleared again, so assertSkinMapped checks the mapping made from the new
		// archive.
		launch();
		assertTrue(server.skinDownloads.containsKey("s01_1_2_android.zip"));
		assertSkinMapped();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void membersOnlyAppSendsAGuestToLogin() throws Exception {
		((Map<String, Object>) config().get("open")).put("app", "USER");
		// config() is edited before startServer(), so the served config already says "USER". The
		// guest then lands on MemberActivity with login target "M".
		startServer();
		Intent intent = launch();
		assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("M", intent.getStringExtra(Constant.login_target_place.toString()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void missingOrFailingSkinShowsNoSkinFilesAndCloses() throws Exception {
		// An empty skin_files list means the server lists no archive in the first round.
		data.put("skin_files", new ArrayList<String>());
		startServer();
		// Round 0 has no archive at all; round 1 lists it but the transfer fails. Both must end in
		// the same dialog and close the screen.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				// listed, but the server fails while sending it
				((List<Object>) server.skinFiles).add("s01_1_1_android.zip");
				server.skinTransfer = "error";
				// Reset so the wait below sees round 1's dialog, not the one left from round 0.
				ShadowAlertDialog.reset();
			}
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("No skin files", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs what the click queued on the main thread before isFinishing and the
			// started-activity check are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(loading.isFinishing());
			// Neither round goes on to another screen after the dialog.
			assertNull(shadowOf(loading).getNextStartedActivity());
		}
	}

	@Test
	public void aRegisteredLaunchDoesNotWaitForTheServerOnTheMainThread() throws Exception {
		// Seeds the GCM preferences with a registration id, as a registered device would have.
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "APA91before").commit();
		final AtomicBoolean answered = new AtomicBoolean();
		// a server that takes its time: it holds each connection until 10 s pass with no new one
		try (final ServerSocket slow = new ServerSocket(80, 50, InetAddress.getByName("api.company.example"))) {
			// answered turns true only when accept() times out, or when the socket is closed at
			// the end of the try block. So it stays false as long as setup() returns while
			// connections are still being held.
			slow.setSoTimeout(10000);
			new Thread(() -> {
				List<Socket> held = new ArrayList<Socket>();
				try {
					while (true) held.add(slow.accept());
				} catch (IOException e) {
					answered.set(true);
				}
				// Held sockets are closed only after the loop ends, so clients get no answer until
				// then.
				for (Socket s : held) try { s.close(); } catch (IOException e) { }
			}).start();
			Robolectric.buildActivity(LoadingActivity.class).setup();
			// setup() returned while the server was still silent, so the launch did not wait for
			// it on the main thread.
			assertFalse(answered.get());
			// The app still reports the seeded id, unchanged by the unanswered server.
			assertEquals("APA91before", app.getRegId());
		}
	}
}
