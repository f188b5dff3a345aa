/*
 * Robolectric run that follows the chain of activities each screen starts, then renders the final
 * screen offscreen into a PNG.
 */
package com.dorratia;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.dorratia.activity.start.StartSoft;
import com.dorratia.stub.StubServer;

/**
 * The start command (README): the host's part only. It starts the server replacement and the
 * launcher activity, follows the screens the start path opens and writes the last one to
 * target/start.png. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		new StubServer().start();
		Activity screen = Robolectric.buildActivity(StartSoft.class).setup().get();
		// The first screen gets 5 s. Each new screen resets the deadline to 3 s, so the loop ends
		// once 3 s pass without a new activity being started.
		long deadline = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < deadline) {
			// Idling the main looper runs posted work, such as a delayed start of the next screen,
			// before the queue of started intents is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				// The started intent must name its target explicitly as an Activity subclass. A
				// null component or any other class throws here and fails the run.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, next).setup().get();
				deadline = System.currentTimeMillis() + 3000;
			}
			// The pause gives background threads time to finish work that may post the next start.
			Thread.sleep(100);
		}
		View root = screen.getWindow().getDecorView();
		// An offscreen view has no size until it is measured with EXACTLY specs and laid out. That
		// is why 480x800 is imposed before draw.
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Reached " + screen.getClass().getName() + "; screenshot in target/start.png");
	}
}
