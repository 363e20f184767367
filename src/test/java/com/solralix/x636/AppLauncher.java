package com.solralix.x636;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.solralix.service.NewsService;
import com.solralix.x636.fragments.MainTimeLineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app against the backend stand-in: mvn -q test -Dtest=AppLauncher [-Dtab=square|ftang|
 * discovery|message|more] [-Drow=N, the timeline row to scroll to] [-Dstarts=N, how many times the
 * user opens the app in one process]. Prints the texts on screen and saves it as
 * target/screen-TAB.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		for (int i = 0; i < Integer.getInteger("starts", 1); i++) {
			if (controller != null) {
				controller.pause().stop().destroy();
			}
			start();
			settle(3000);
			// Robolectric records the services the app starts without running them; run them as Android would.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(NewsService.class, service).create().startCommand(0, 1);
				settle(1000);
			}
		}
		String tab = System.getProperty("tab", "square");
		int id = tab.equals("ftang") ? R.id.ftang : tab.equals("discovery") ? R.id.discovery_ll_task_percent
				: tab.equals("message") ? R.id.message : tab.equals("more") ? R.id.more : R.id.square;
		activity.findViewById(id).performClick();
		((ListView) fragment(MainTimeLineFragment.class).getView().findViewById(R.id.listview)).setSelection(Integer.getInteger("row", 0));
		settle(2000);
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen (" + tab + "):");
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + tab + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen-" + tab + ".png");
	}
}
