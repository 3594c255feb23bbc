package com.altatec.gracyann.rb;

import static com.altatec.gracyann.rb.TestProcess.hit;
import static com.altatec.gracyann.rb.TestProcess.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilin.technologies.app.AnalyticService;
import com.renrilin.technologies.banners.widget.BannerView;
import com.renrilin.technologies.overlay.app.OverlayActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AirMainActivityTest {

	private StandInServers servers;

	@Before
	public void setUp() throws Exception {
		servers = TestProcess.fresh();
		servers.networks.get("banner").add("adeco");
		servers.networks.get("interstitial").add("adeco");
	}

	/**
	 * Takes the first TextView among the content frame's children, where the runtime writes its
	 * text; the AssertionError makes a missing surface fail the test plainly.
	 */
	private static TextView surface(AirMainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof TextView) {
				return (TextView) content.getChildAt(i);
			}
		}
		throw new AssertionError("no runtime surface");
	}

	@Test
	public void launchStartsTheRuntimeAndShowsTheBanner() throws Exception {
		AirMainActivity activity = Robolectric.buildActivity(AirMainActivity.class).setup().get();

		assertEquals("AIR runtime", surface(activity).getText().toString());
		// The holder and the banner are found by the fixed ids the activity gives them in code, so
		// those ids must stay as they are.
		LinearLayout holder = activity.findViewById(838572345);
		BannerView banner = holder.findViewById(485147594);
		assertNotNull(banner);
	}

	@Test
	public void everyThirdLaunchSendsConversionAndAsksForARating() throws Exception {
		// Preferences start empty in each test, so there must be no dialog after launches 1 and 2
		// and a dialog after launch 3. The assertion compares launch == 3 with whether any dialog
		// exists.
		for (int launch = 1; launch <= 3; launch++) {
			Robolectric.buildActivity(AirMainActivity.class).setup();
			assertEquals(launch == 3, ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		// Events go out on background threads, so each open_N hit and the conversion hit are
		// polled for at the beacon.
		waitFor("open_1..3 and conversion",
				() -> hit(servers, "event=open_1") && hit(servers, "event=open_2") && hit(servers, "event=open_3") && hit(servers, "event=conversion"));
		assertEquals("Rate us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private AirMainActivity launchWithRatePrompt() {
		Context app = RuntimeEnvironment.getApplication();
		// Seeds the stored launch counter so that the single launch that follows shows the rate
		// dialog the callers then click.
		app.getSharedPreferences("AirMainActivity", Context.MODE_PRIVATE).edit().putInt("countStart", 3).commit();
		return Robolectric.buildActivity(AirMainActivity.class).setup().get();
	}

	@Test
	public void rateUsOpensTheStorePage() throws Exception {
		AirMainActivity activity = launchWithRatePrompt();
		// Drains whatever the launch itself started, so the next read returns only the activity
		// the click starts.
		shadowOf(activity).getNextStartedActivity();
		// In this dialog the negative button is the one that opens the store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the click's posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.altatec.gracyann.rb"),
				shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void rateUsFallsBackToTheWebStoreWithoutAMarketApp() throws Exception {
		AirMainActivity activity = launchWithRatePrompt();
		shadowOf(activity).getNextStartedActivity();
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.altatec.gracyann.rb");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web URL resolves to an app. With checkActivities on, starting the market intent
		// fails, so the activity has to fall back to the web page.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void keyButtonsFollowTheDefaultLayoutAndSendKeysToTheRuntime() throws Exception {
		AirMainActivity activity = Robolectric.buildActivity(AirMainActivity.class).setup().get();

		assertEquals("Jump&Run", ((Button) activity.findViewById(R.id.btn7)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.btn5).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.container_btns_top_right).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.container_btns_bottom_right).getVisibility());

		Button up = activity.findViewById(R.id.btn1);
		// The button handles touch down and touch up separately, and each is echoed on the runtime
		// surface as a key event.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("key 19 down", surface(activity).getText().toString());
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("key 19 up", surface(activity).getText().toString());
	}

	@Test
	public void joystickLayoutHidesTopRightOnlyWithItsOneButton() throws Exception {
		AirMainActivity activity = Robolectric.buildActivity(AirMainActivity.class).setup().get();
		// Swaps in the joystick layout and its layer type, then reruns the private initButtons, so
		// the layout is set up without recreating the activity.
		View joystick = View.inflate(activity, R.layout.l_buttons_joystick, null);
		set(activity, "layerTypeLayout", joystick);
		set(activity, "layerType", 2);
		Method initButtons = AirMainActivity.class.getDeclaredMethod("initButtons");
		initButtons.setAccessible(true);
		initButtons.invoke(activity);

		assertEquals(View.GONE, joystick.findViewById(R.id.container_btns_top_right).getVisibility());
		assertEquals(View.GONE, joystick.findViewById(R.id.btn6).getVisibility());
		assertEquals(View.VISIBLE, joystick.findViewById(R.id.container_btns_bottom_right).getVisibility());
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// getDeclaredField searches only the object's own class, so a field declared in a
		// superclass is not found and the call throws.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@Test
	public void volumeKeysStepTheMusicVolumeAndBackStartsTheOverlay() throws Exception {
		AirMainActivity activity = Robolectric.buildActivity(AirMainActivity.class).setup().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Stepping down first leaves room below the maximum, so the up step that follows must
		// raise the music volume by exactly one.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		int down = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(down + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Clears the activities started earlier, so the overlay that the back key launches is the
		// next one read.
		shadowOf(activity).getNextStartedActivity();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(OverlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseRunsTheAnalyticServiceUntilResume() throws Exception {
		ActivityController<AirMainActivity> controller = Robolectric.buildActivity(AirMainActivity.class).setup();
		controller.pause();
		// Pausing asks for the analytic service to start. Robolectric only records that request,
		// so the test builds and starts the service from the recorded intent before resume stops
		// it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AnalyticService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AnalyticService.class, started).create().startCommand(0, 1);
		controller.resume();
		assertEquals(AnalyticService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		waitFor("the pause event", () -> hit(servers, "event=pause"));
	}

	@Test
	public void runtimeMissingDialogsNameTheRuntimeAndTheirButtons() throws Exception {
		AirMainActivity activity = Robolectric.buildActivity(AirMainActivity.class).setup().get();
		// Each row gives the private method to call, the expected end of the dialog message and
		// the negative button's label; the title and the positive label are the same for both
		// rows.
		String[][] cases = { { "showRuntimeNotInstalledDialog", "AIR. Install it now?", "Install" },
				{ "showRuntimeOnExternalStorageDialog", "AIR. Adobe AIR is on external storage that is not available. Mount it and try again.", "Exit" } };
		for (String[] c : cases) {
			Method show = AirMainActivity.class.getDeclaredMethod(c[0]);
			show.setAccessible(true);
			show.invoke(activity);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Adobe AIR", shadowOf(dialog).getTitle().toString());
			assertTrue(shadowOf(dialog).getMessage().toString().endsWith(c[1]));
			assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			assertEquals(c[2], dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		}
	}
}
