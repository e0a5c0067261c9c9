/*
 * Checks that the app's packaged resources resolve under Robolectric. The top navigator layout
 * must inflate with its left button and title view. A literal resource id must give the same text
 * as R.string.app_name. The library's transient notification layout must hold the platform message
 * view.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void packedResourcesServeTheCodesIds() {
		Application app = RuntimeEnvironment.getApplication();
		View top = LayoutInflater.from(app).inflate(R.layout.f_top_navigator, null);
		assertNotNull(top.findViewById(R.id.btnLeft));
		assertNotNull((TextView) top.findViewById(R.id.txtNavTitle));
		assertEquals(app.getString(R.string.app_name), app.getResources().getString(0x7f060049));
		View toast = LayoutInflater.from(app).inflate(com.galledor.amm.company.library.R.layout.w_transient_notification, null);
		assertNotNull(toast.findViewById(android.R.id.message));
	}
}
