/*
 * Runs the app against the sample server data and reports the main screen it reaches. After the
 * screen settles, it matches each of the six tiles' bitmaps against the decoded skin files in
 * hFileMap to name the file each one shows, and it prints each tile's visibility and size. Finally
 * it draws the decor view into a bitmap for the PNG.
 */
package com.galledor.amm.company.u00873;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galledor.amm.company.server.CompanyServer;
import com.galledor.amm.company.u00873.app.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * The start command (mvn -q test -Dtest=StartApp): the server with stubs/server/sample/ on port 80,
 * the app from LoadingActivity to the main screen of a 720 x 1280 px phone; prints what it shows and
 * saves it as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	/**
	 * The tiles in print order; run() waits on the animation of imgRight03 before reading any of
	 * them.
	 */
	private static final int[] TILES = {R.id.imgLeft01, R.id.imgRight01, R.id.imgLeft02, R.id.imgRight02, R.id.imgLeft03, R.id.imgRight03};

	@Test
	public void run() throws Exception {
		// Serves the sample directory on port 80 and keeps it in the inherited server field.
		server = CompanyServer.start(new File("stubs/server/sample"), 80);
		Intent intent = launch();
		final MainActivity main = start(intent);
		final TextView title = (TextView) main.findViewById(R.id.txtNavTitle);
		final View last = main.findViewById(R.id.imgRight03);
		// The title alone could be set before the tiles settle. Requiring imgRight03's animation
		// to exist and have ended delays the readings until it stops moving.
		waitFor("the main screen", () -> title.getText().length() > 0 && last.getAnimation() != null && last.getAnimation().hasEnded());
		System.out.println("activity: " + main.getClass().getName());
		System.out.println("title: " + title.getText());
		AmmApplication app = (AmmApplication) RuntimeEnvironment.getApplication();
		for (int id : TILES) {
			ImageView tile = (ImageView) main.findViewById(id);
			String image = "none";
			// Only bitmap drawables are compared, pixel by pixel with sameAs. image stays "none"
			// when no skin file matches, and the last matching key wins if several do.
			if (tile.getDrawable() instanceof BitmapDrawable) {
				Bitmap shown = ((BitmapDrawable) tile.getDrawable()).getBitmap();
				for (Map.Entry<String, File> e : app.hFileMap.entrySet()) {
					if (shown.sameAs(decode(e.getValue()))) image = e.getKey();
				}
			}
			System.out.println("tile " + main.getResources().getResourceEntryName(id) + ": " + (tile.isShown() ? "shown" : "hidden")
					+ " " + tile.getWidth() + "x" + tile.getHeight() + " " + image);
		}
		View screen = main.getWindow().getDecorView();
		// ARGB_8888 at the decor view's own size; under the w360dp-h640dp-xhdpi qualifier a
		// full-screen view is 720 x 1280 px.
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		// Goes to the directory in the build.dir system property, or target when that is unset.
		File f = new File(System.getProperty("build.dir", "target"), "main-screen.png");
		try (OutputStream out = new FileOutputStream(f)) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f.getAbsolutePath());
	}

	/**
	 * Reads the whole file and decodes it. decodeByteArray gives null for bytes that are no image,
	 * and sameAs(null) is then false.
	 */
	private static Bitmap decode(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
