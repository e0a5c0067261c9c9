package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.galledor.amm.company.server.CompanyServer;
import com.galledor.amm.company.u00873.app.LoadingActivity;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Starts the replacement server on port 80 with data the test makes, and runs the app as its host would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected CompanyServer server;

	/** A small company: skin s01, notice board 1 (one article), news board 2 (one article), product board 3 (one category). */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> data = json("{"
			+ "'config':{'ptype':{'idx':'1','name':'Shop','prefix':'product'},"
			+ "'skin':{'idx':'1','name':'Blue','prefix':'s01','version':'1'},"
			+ "'open':{'app':'ALL','chat':'ALL','qna':'ALL'},"
			+ "'service':{'activation':'111111','msg':'Closed for now.','product':'PREMIUM','qna':'Y','remain':30},"
			+ "'alert':{'msg':''},'board':{'notice':'1','news':'2','product':'3'},"
			+ "'customer_center':'02-555-0100','galledor':{'email':'help@vendor-site.example','tel':'1588-0001'},"
			+ "'link':{'Android':'market://details?id=x','iOS':'','mobileWeb':'http://m.company.example'}},"
			+ "'profile':{'photo':'logo.png','name':'Test Bakery','phone':'02-555-0101','email':'bake@company.example',"
			+ "'url':'www.bakery.example','facebook':'','twitter':'','profile':'Fresh bread daily.',"
			+ "'zipcode':'12345','address':'1 Main Street','address_ext':' Unit 2'},"
			+ "'boards':[{'idx':'1','title':'Notice','articles':[{'idx':'11','title':'Open on Sunday','content':'We open at ten.',"
			+ "'regdate':'2014-07-01 10:00:00','image':'n11.png'}]},"
			+ "{'idx':'2','title':'News','articles':[{'idx':'21','title':'New rye bread','content':'Try it.',"
			+ "'regdate':'2014-06-01 09:00:00','image':''}]},"
			+ "{'idx':'3','title':'Products','categories':[{'idx':7,'title':'Breads','articles':[{'idx':'31',"
			+ "'title':'Baguette','content':'Crisp.','regdate':'2014-05-01 08:00:00','image':'p31.png'}]}]}],"
			+ "'geocode':{'1 Main Street Unit 2':[37.5,127.25]},'policy':'We keep your name and phone.'}");

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> json(String s) {
		try {
			return new ObjectMapper().readValue(s.replace('\'', '"'), Map.class);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> config() {
		return (Map<String, Object>) data.get("config");
	}

	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> articles(int board) {
		return (List<Map<String, Object>>) ((List<Map<String, Object>>) data.get("boards")).get(board).get("articles");
	}

	/** Writes data.json and the images it names, then starts the server on 127.0.0.1:80. */
	protected CompanyServer startServer() throws Exception {
		File dir = tmp.newFolder("data");
		new ObjectMapper().writeValue(new File(dir, "data.json"), data);
		png(new File(dir, "profile/logo.png"), 40, 20, Color.ORANGE);
		png(new File(dir, "board/1/n11.png"), 80, 60, Color.BLUE);
		png(new File(dir, "board/3/p31.png"), 60, 80, Color.GREEN);
		server = CompanyServer.start(dir, 80);
		return server;
	}

	protected static void png(File f, int w, int h, Color c) throws Exception {
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		ImageIO.write(img, "png", f);
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Lets the main looper, its clock and the services the app starts run until the condition holds (30 s at most). */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Does the host's part for services: Robolectric records a started service without running it. */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() throws Exception {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(c, i).create().startCommand(0, 1);
		}
	}

	/** The next activity that the given one started, waiting for it. */
	protected Intent nextStarted(final Activity from) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shadowOf(from).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Launches the app from LoadingActivity and returns the intent of the screen it opens. */
	protected Intent launch() throws Exception {
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
		return nextStarted(c.get());
	}

	/**
	 * One tap on the controller, a touch at the top before the buttons have moved out (it does nothing),
	 * then waits until every share button's open animation has ended.
	 */
	protected void openFan(final Activity d) throws Exception {
		waitFor("the share fan", () -> d.findViewById(R.id.rSnsLayout).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.controller).performClick();
		MotionEvent early = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		d.onTouchEvent(early);
		early.recycle();
		waitFor("the fan open", () -> {
			for (int id : new int[] { R.id.btnSms, R.id.btnEmail, R.id.btnKakaotalk, R.id.btnTwitter, R.id.btnFacebook }) {
				Animation an = d.findViewById(id).getAnimation();
				if (an == null || !an.hasEnded()) return false;
			}
			return true;
		});
	}
}
