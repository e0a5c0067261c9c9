/*
 * Each test gets its own HttpServer on a free loopback port. For PNG paths it serves two generated
 * images, and for any other path it returns a JSON array whose first object echoes the request
 * method and body. Against this server the tests check the REST calls, scaled remote image loading
 * through an adapter, the PBE round trip, and how WebClient and its WebBridge route links, show
 * and cancel the loading toast, and build javascript: URLs. Everything runs under Robolectric
 * through AppTestBase.
 */
package com.galledor.amm.company.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.galledor.amm.company.library.adapter.RemoteImageAdapter;
import com.galledor.amm.company.library.util.RemoteImageLoader;
import com.galledor.amm.company.library.util.RestClient;
import com.galledor.amm.company.library.util.SimpleCrypto;
import com.galledor.amm.company.library.util.WebBridge;
import com.galledor.amm.company.library.util.WebClient;
import com.galledor.amm.company.u00873.AppTestBase;
import com.galledor.amm.company.u00873.app.LoadingActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The library's public calls, against a small server on its own loopback port. */
public class LibraryTest extends AppTestBase {

	private HttpServer http;
	private String base;

	@Before
	public void startHttp() throws Exception {
		// tmp is the base class's TemporaryFolder rule, so the files go away after each test.
		File a = tmp.newFile("a.png"), b = tmp.newFile("b.png");
		png(a, 40, 20, Color.RED);
		png(b, 60, 80, Color.BLUE);
		final byte[][] img = { Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()) };
		// Port 0 lets the system pick a free port; it is read back into base below.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			// The request body is read in full before replying, so a POST body can be echoed.
			String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// "/a.png" gets the 40x20 image and any other PNG path gets the 60x80 one. The body is
			// pasted into the JSON without escaping, so request bodies here must not hold quotes
			// or backslashes. The second object lets a test tell the first array element from the
			// rest.
			byte[] out = path.endsWith(".png") ? img[path.equals("/a.png") ? 0 : 1]
					: ("[{\"method\":\"" + ex.getRequestMethod() + "\",\"body\":\"" + body + "\"},{\"method\":\"second\"}]").getBytes(StandardCharsets.UTF_8);
			// The exact length is sent before the body, so the client reads a fixed-length reply.
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	@After
	public void stopHttp() {
		http.stop(0);
	}

	@Test
	public void restGetAndPostGiveTheFirstObject() throws Exception {
		// getString on the result reads "method" from the first array element, since the second
		// one holds "second".
		JSONObject get = RestClient.connectGet(base + "list");
		assertEquals("GET", get.getString("method"));
		// The two arrays pair up by index, and the assertion below shows they are sent
		// form-encoded in order, joined by '&'.
		JSONObject post = RestClient.connectPost(base + "list", new String[] { "name", "city" }, new String[] { "Kim", "Seoul" });
		assertEquals("POST", post.getString("method"));
		assertEquals("name=Kim&city=Seoul", post.getString("body"));
	}

	@Test
	public void restGivesTheImageAtAUrl() {
		Bitmap bm = RestClient.getBitmapFromUrl(base + "a.png");
		assertEquals(40, bm.getWidth());
		// These are the files' own sizes, so these calls decode without scaling.
		assertEquals(20, bm.getHeight());
		Drawable d = RestClient.getDrawableFromUrl(base + "b.png");
		assertEquals(60, d.getIntrinsicWidth());
		assertEquals(80, d.getIntrinsicHeight());
	}

	@Test
	public void remoteImagesLoadForTwoPositionsAndRedraw() throws Exception {
		// Only the URL and count methods matter to the loader here; the view methods return
		// placeholders.
		RemoteImageAdapter adapter = new RemoteImageAdapter() {
			public String getRemoteImageUrl(int position) { return base + (position == 0 ? "a.png" : "b.png"); }
			public int getCount() { return 2; }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) { return null; }
		};
		// Counts the adapter's change notifications; the wait below expects two, one for each
		// loaded image.
		final AtomicInteger changed = new AtomicInteger();
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() { changed.incrementAndGet(); }
		});
		// The 30, 30 is the box each image is scaled into.
		final RemoteImageLoader loader = new RemoteImageLoader(adapter, 30, 30);
		loader.loadImages(0, 1);
		// waitFor also runs the main looper, which lets callbacks the loader posts there run.
		waitFor("both images and redraws", () -> loader.getBitmapCache(0) != null && loader.getBitmapCache(1) != null && changed.get() == 2);
		Bitmap a = loader.getBitmapCache(0), b = loader.getBitmapCache(1);
		// Each image is scaled to fit 30x30 and keep its shape: 40x20 times 0.75 is 30x15, and
		// 60x80 times 0.375 is 22.5x30, which truncates to 22x30.
		assertArrayEquals(new int[] { 30, 15, 22, 30 }, new int[] { a.getWidth(), a.getHeight(), b.getWidth(), b.getHeight() });
	}

	@Test
	public void cryptoRoundTripAndWrongKey() {
		String key = "0123456789abcdef0123456789abcdef";
		String enc = SimpleCrypto.encryptPBE(key, "Fresh bread daily.");
		// The ciphertext does not carry the plaintext as readable text.
		assertFalse(enc.contains("Fresh"));
		assertEquals("Fresh bread daily.", SimpleCrypto.decryptPBE(key, enc));
		// A wrong key gives null rather than an exception or wrong text.
		assertNull(SimpleCrypto.decryptPBE("fedcba9876543210fedcba9876543210", enc));
	}

	@Test
	public void webClientLinksLoadingToastAndScripts() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] progress = { 0 };
		// The override lets the test set the page progress that WebClient reads in onPageFinished.
		WebView view = new WebView(act) {
			public int getProgress() { return progress[0]; }
		};
		WebClient client = new WebClient(act);
		view.setWebViewClient(client);

		// A tel: link is handled by the client, which returns true and starts ACTION_VIEW on the
		// same URI.
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:02-555-0101"));
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:02-555-0101", dial.getDataString());
		// A mailto: link becomes a chooser wrapping ACTION_SEND, with the address in the
		// EXTRA_EMAIL array.
		client.shouldOverrideUrlLoading(view, "mailto:bake@company.example");
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "bake@company.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// An http link loads in the same WebView, and no activity is started.
		client.shouldOverrideUrlLoading(view, base + "page.html");
		assertEquals(base + "page.html", shadowOf(view).getLastLoadedUrl());
		assertNull(shadowOf(act).getNextStartedActivity());

		// Starting a page shows a toast whose custom view holds the progress widget.
		client.onPageStarted(view, base + "page.html", null);
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull(toast.getView().findViewById(R.id.progress));
		progress[0] = 60;
		// At 60 the toast stays; it is cancelled only once the progress reaches 100.
		client.onPageFinished(view, base + "page.html");
		assertFalse(shadowOf(toast).isCancelled());
		progress[0] = 100;
		client.onPageFinished(view, base + "page.html");
		assertTrue(shadowOf(toast).isCancelled());
		// A javascript: URL shows no new toast, so the latest toast is still the page toast.
		client.onPageStarted(view, "javascript:refresh();", null);
		assertSame(toast, ShadowToast.getLatestToast());

		// An empty parameter map still gives the function one empty-string argument.
		client.loadScript(view, "refresh", new HashMap<String, String>());
		assertEquals("javascript:refresh('');", shadowOf(view).getLastLoadedUrl());
		// Null arguments give a call with empty parentheses.
		client.getBridge().callJavaScript(view, "reset", null);
		assertEquals("javascript:reset();", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void bridgeStartsActivityByNameAndShowsToast() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		WebBridge bridge = new WebClient(act).getBridge();
		// The activity is named by its class name string, as page script would pass it.
		bridge.startActivity(LoadingActivity.class.getName());
		assertEquals(LoadingActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		bridge.showToastMessage("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// a page's JavaScript reaches only the methods so marked
		for (String m : new String[] { "startActivity", "showToastMessage", "logToAndroid" }) {
			// getMethod throws if any of these three lacks a single String parameter, which fails
			// the test as well.
			assertNotNull(m, WebBridge.class.getMethod(m, String.class).getAnnotation(JavascriptInterface.class));
		}
	}
}
