package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galledor.amm.company.u00873.app.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchOpensMain() throws Exception {
		startServer();
		Intent main = launch();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}
}
