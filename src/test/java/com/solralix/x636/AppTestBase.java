package com.solralix.x636;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.request.impl.InitRequest;
import com.solralix.x636.entity.UserInfo;
import com.solralix.x636.fragments.MainTimeLineFragment;
import com.solralix.x636.http.Constants;
import com.solralix.x636.server.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in for each test and SquareActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendStub server;
	protected ActivityController<SquareActivity> controller;
	protected SquareActivity activity;

	@Before
	public void startServer() throws Exception {
		server = new BackendStub();
		Constants.SERVER = server.url();
		SquareActivity.MODE = SquareActivity.MODE_COMMODITY;
		InitRequest.goodId = 0;
		SolraLixDragonApp.user = new UserInfo(new JSONObject());
	}

	@After
	public void stopServer() {
		// Lets the tasks still queued finish and hand over, so that none reaches the next test's server.
		for (int i = 0; i < 3; i++) {
			final android.os.AsyncTask<Void, Void, Void> last = new android.os.AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
			}.execute();
			waitFor(() -> last.getStatus() == android.os.AsyncTask.Status.FINISHED);
		}
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	protected SquareActivity start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		controller = Robolectric.buildActivity(SquareActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/** Starts the app and waits for the timeline's first points, which load after the init request and the ads. */
	protected ListView startAndLoad() {
		start();
		final ListView list = (ListView) fragment(MainTimeLineFragment.class).getView().findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T fragment(Class<T> type) {
		for (Fragment f : active()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}

	/** The view a fragment made; the fragment manager wraps it in a frame. */
	protected static View content(Fragment fragment) {
		return ((ViewGroup) fragment.getView()).getChildAt(0);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock moving on, until done holds; fails after ten seconds. */
	protected void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
	}

	protected void settle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The main screen's fragments, as its fragment manager holds them. */
	private List<Fragment> active() {
		return ReflectionHelpers.getField(activity.getSupportFragmentManager(), "mActive");
	}

	/** The fragments of the main screen that are not hidden. */
	protected List<Fragment> shownFragments() {
		List<Fragment> shown = new ArrayList<Fragment>();
		for (Fragment f : active()) {
			if (f != null && !f.isHidden()) {
				shown.add(f);
			}
		}
		return shown;
	}

	/** The texts on screen under view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
