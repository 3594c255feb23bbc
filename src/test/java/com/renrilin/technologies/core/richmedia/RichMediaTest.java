package com.renrilin.technologies.core.richmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renrilin.technologies.core.mediation.MediationAdRequest;
import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.widget.RichMediaWebView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichMediaTest {

	@Test
	public void stateMachineFollowsItsTransitionsAndIgnoresOthers() {
		StateMachine machine = new StateMachine();
		String trace = machine.getState().getJavascriptName();
		Runnable[] calls = { machine::expand, machine::ready, machine::show, machine::resize, machine::expand,
				machine::close, machine::close, machine::resize, machine::show, machine::expand, machine::close };
		for (Runnable call : calls) {
			call.run();
			trace += " " + machine.getState().getJavascriptName();
		}
		assertEquals("loading loading default default resized expanded default hidden hidden default expanded default", trace);
	}

	@Test
	public void adExpandsClosesHidesAndShowsAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RichMediaWebView web = new RichMediaWebView(activity);
		activity.setContentView(web);
		OrmmaInterface ormma = new OrmmaInterface(web, new MediationAdRequest<Ad>(
				new Ad("adeco", Collections.<String>emptyList(), "<p/>"), new AdParameters.Builder().build()));
		web.setOrmmaInterface(ormma);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("default", ormma.getState());

		ormma.expand("undefined");
		assertEquals("expanded", ormma.getState());
		ormma.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("default", ormma.getState());
		ormma.close();
		assertEquals("hidden", ormma.getState());
		ormma.show();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("fireSizeChangeEvent"));
		ormma.useCustomClose(true);
		assertEquals(true, new ExpandProperties(ormma.getExpandProperties()).isUseCustomClose());
	}
}
