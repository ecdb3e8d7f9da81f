/*
 * Resolves the launcher activity from the package manager by class name and runs it through setup.
 * It then idles the main looper so that work posted during startup has finished. After that it
 * walks the decor view to print the visible text and draws the window into a fixed 320 by 470
 * bitmap. The bitmap is saved as a PNG. Native graphics mode makes the drawing produce real
 * pixels.
 */
package incendo.vectir.androidclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the activity the manifest's launcher intent names, prints what its screen
 * shows and saves target/screenshots/start.png. Run with `mvn -q test -Dtest=Start`; plain
 * `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// The class name is read from the manifest at run time, so no launcher class is
		// hard-coded. asSubclass throws if the named class is not an Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Runs tasks the activity posted while it was being set up, so the printout and the
		// screenshot include their results.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + cls.getName() + "; the screen shows:");
		print(root, "  ");

		// Exact 320 by 470 measure specs force the layout to the bitmap's size, whatever the
		// emulated display reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 470);
		Bitmap bmp = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/start.png");
		// Creates target/screenshots when it does not exist, because opening the FileOutputStream
		// would fail without it.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		// && binds tighter than ||. A hidden view is skipped together with its subtree, and so is
		// a zero-size leaf view. A zero-size ViewGroup is still walked, because its children may
		// have a size.
		if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 && v.getHeight() == 0 && !(v instanceof ViewGroup)) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Children get the same indent, so the output is a flat list in tree order, not an
				// indented outline.
				print(g.getChildAt(i), indent);
			}
		}
	}
}
