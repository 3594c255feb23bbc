// The start: runs the app as a user would, in Robolectric (its host here), against the stand-in
// servers: one banner network, one interstitial network and one app-wall item. It launches
// AirMainActivity through its lifecycle, waits (at most 20 s) for the loads, prints what the
// screen holds, the activity started next and the beacon's hits, and writes target/start.png.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altatec.gracyann.rb.AirMainActivity;
import com.renrilin.technologies.interstitial.app.InterstitialActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h640dp-land-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServers servers = StandInServers.start();
		servers.networks.get("banner").add("adeco");
		servers.networks.get("interstitial").add("adeco");
		servers.appWall.add("com.example.puzzle");

		AirMainActivity activity = Robolectric.buildActivity(AirMainActivity.class).setup().get();
		Intent next = null;
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && (next == null || servers.hits.size() < 3)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (next == null) {
				next = shadowOf(activity).getNextStartedActivity();
			}
			Thread.sleep(50);
		}

		System.out.println("== screen of " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		System.out.println("== started next: " + (next == null ? "nothing"
				: next.getComponent().getClassName() + " with " + next.getStringExtra(InterstitialActivity.EXTRA_AD_DATA)));
		System.out.println("== beacon hits:");
		for (String hit : servers.hits) {
			System.out.println("  " + hit);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== window written to target/start.png");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		int owner = view.getId() >>> 24;
		if (owner == 0x01 || owner == 0x7f) {
			id = " #" + view.getResources().getResourceEntryName(view.getId());
		} else if (view.getId() != View.NO_ID) {
			id = " #" + view.getId();
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			text = " showing " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
		}
		// Robolectric's WebView keeps no frame, so its measured size is what it would take.
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " "
				+ view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
