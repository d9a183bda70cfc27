/*
 * The app's start in its host, Robolectric: resolves the launcher activity from the manifest
 * through the PackageManager, starts it and writes a PNG of its screen to target/app-start.png.
 * Start: mvn -B test -Dtest=AppStart
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Resolves the launcher activity from the manifest and starts it. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// get(0) throws IndexOutOfBoundsException when the manifest declares no launcher activity,
		// and with several it takes whichever the PackageManager lists first.
		ResolveInfo found = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(context, found.activityInfo.name);
		return Robolectric.buildActivity(
				Class.forName(found.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getLocalClassName() + "; screen written to target/app-start.png");
	}
}
