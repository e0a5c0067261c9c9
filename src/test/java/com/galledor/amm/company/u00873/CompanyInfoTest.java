/*
 * Checks the company profile screen opened from the main screen's first tile. It covers the
 * profile fields served by the test server, which contact rows appear for which fields, the
 * intents their buttons start, and the map screen that geocodes the address. Tests edit the shared
 * profile map before calling openInfo. openInfo then starts the server, launches the app, waits
 * for the feed, taps the tile and starts the captured intent, in that order, so every screen reads
 * the edited values.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galledor.amm.company.u00873.app.AddrMapActivity;
import com.galledor.amm.company.u00873.app.CompanyInfoActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CompanyInfoTest extends AppTestBase {

	@SuppressWarnings("unchecked")
	private Map<String, Object> profile() {
		// Returns the live map from data, so puts made before openInfo change what the server
		// serves.
		return (Map<String, Object>) data.get("profile");
	}

	/** Launches the app, waits for the main feed and taps tile 1. */
	private CompanyInfoActivity openInfo() throws Exception {
		// The server starts here, after any profile edits a test has made.
		startServer();
		Activity main = start(launch());
		waitFor("the main feed", () -> shadowOf(ShadowToast.getLatestToast()).isCancelled());
		main.findViewById(R.id.imgLeft01).performClick();
		Intent i = nextStarted(main);
		assertEquals(CompanyInfoActivity.class.getName(), i.getComponent().getClassName());
		// The captured intent is started explicitly, since Robolectric does not follow
		// startActivity on its own.
		return start(i);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the button and returns the intent it started. */
	private Intent click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return nextStarted(a);
	}

	private static void assertView(String uri, Intent i) {
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(uri, i.getDataString());
	}

	@Test
	public void tileOneShowsTheProfileAndOpensSiteCallAndMail() throws Exception {
		final CompanyInfoActivity a = openInfo();
		assertEquals("Test Bakery", text(a, R.id.txtName));
		assertEquals(a.getString(R.string.text_introduce), text(a, R.id.txtIntroduce));
		assertEquals("Fresh bread daily.", text(a, R.id.txtProfile));
		assertEquals("1 Main Street", text(a, R.id.txtAddress));
		// The extension is shown with a leading space; the map marker's snippet later reads
		// address and extension as one string.
		assertEquals(" Unit 2", text(a, R.id.txtAddressExt));
		assertEquals("Tel : 02-555-0101", text(a, R.id.txtTel));
		final ImageView logo = (ImageView) a.findViewById(R.id.imgLogo);
		// The logo is loaded in the background, so the test waits until the view holds a decoded
		// bitmap; the next check pins a 2:1 width-to-height ratio.
		waitFor("the logo", () -> logo.getDrawable() instanceof BitmapDrawable);
		BitmapDrawable d = (BitmapDrawable) logo.getDrawable();
		assertEquals(d.getBitmap().getWidth(), d.getBitmap().getHeight() * 2);

		assertTrue(shown(a, R.id.rlSite) && shown(a, R.id.rlCall) && shown(a, R.id.rlEmail));
		// The default profile has no social addresses, so those two rows stay hidden.
		assertTrue(!shown(a, R.id.rlFacebook) && !shown(a, R.id.rlTwitter));
		assertView("http://www.bakery.example", click(a, R.id.btnSite));
		Intent call = click(a, R.id.btnCall);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:02-555-0101", call.getDataString());
		Intent mail = click(a, R.id.btnEmail);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:bake@company.example", mail.getDataString());
	}

	@Test
	public void onlySetFieldsGetRowsAndPagesKeepTheirAddress() throws Exception {
		// Empty phone and email count as unset and hide their rows; the site, facebook and twitter
		// addresses must reach the view intents unchanged, path included.
		profile().put("phone", "");
		profile().put("email", "");
		profile().put("url", "https://www.bakery.example/shop");
		profile().put("facebook", "https://facebook.example/bakery");
		profile().put("twitter", "https://twitter.example/bakery");
		CompanyInfoActivity a = openInfo();
		assertTrue(shown(a, R.id.rlSite) && shown(a, R.id.rlFacebook) && shown(a, R.id.rlTwitter));
		assertTrue(!shown(a, R.id.rlCall) && !shown(a, R.id.rlEmail));
		assertView("https://www.bakery.example/shop", click(a, R.id.btnSite));
		assertView("https://facebook.example/bakery", click(a, R.id.btnFacebook));
		assertView("https://twitter.example/bakery", click(a, R.id.btnTwitter));
	}

	private GoogleMap map(Activity a) {
		return ((SupportMapFragment) ((AddrMapActivity) a).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void mapButtonPutsTheMarkerAtTheGeocodedAddress() throws Exception {
		Intent i = click(openInfo(), R.id.btnMap);
		assertEquals(AddrMapActivity.class.getName(), i.getComponent().getClassName());
		final GoogleMap map = map(start(i));
		// The marker is placed only after geocoding finishes in the background, so the test waits
		// for it.
		waitFor("the marker", () -> map.getMarkers().size() == 1);
		LatLng at = map.getMarkers().get(0).getPosition();
		// Coordinates are compared with zero tolerance.
		assertEquals(37.5, at.latitude, 0);
		assertEquals(127.25, at.longitude, 0);
		assertEquals("1 Main Street Unit 2", map.getMarkers().get(0).getSnippet());
		assertEquals(at, map.getCameraTarget());
		// The camera is centred on the marker at zoom 17.
		assertEquals(17, map.getCameraZoom(), 0);
	}

	@Test
	public void unknownAddressPlacesNoMarker() throws Exception {
		profile().put("address", "9 Nowhere Road");
		Intent i = click(openInfo(), R.id.btnMap);
		// The executor is swapped after the map intent is captured but before the map screen
		// starts, so the screen's geocoding task is held. runAll returning 1 shows exactly one
		// task was queued; idling the main looper then delivers its result before the empty-marker
		// check.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		GoogleMap map = map(start(i));
		assertEquals(1, background.runAll());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.getMarkers().isEmpty());
	}
}
