/*
 * Robolectric tests of SquareActivity's bottom bar and its commodity and task modes. The
 * index-aligned tables map each bar slot to the fragment it shows and each icon to its lit
 * drawable; index 5 is the task percent icon that only task mode lights. Tests drive the activity
 * through clicks, activity results and local broadcasts. assertOnly checks that exactly one
 * fragment is visible and that the expected icon is the only one lit. The mode is static state on
 * SquareActivity, which AppTestBase resets to commodity before each test.
 */
package com.solralix.x636;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x636.fragments.CommodityDetialFragment;
import com.solralix.x636.fragments.CommodityFragment;
import com.solralix.x636.fragments.ExchangeTaskFragment;
import com.solralix.x636.fragments.MainFtangFragment;
import com.solralix.x636.fragments.MainTimeLineFragment;
import com.solralix.x636.fragments.SquareMineFragment;
import com.solralix.x636.fragments.message.SquareMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class SquareActivityTest extends AppTestBase {
	/**
	 * Clickable slots in bar order; the third slot shows commodities in commodity mode and the
	 * exchange task in task mode.
	 */
	private static final int[] SLOTS = {R.id.square, R.id.ftang, R.id.discovery_ll_task_percent, R.id.message, R.id.more};
	/**
	 * Six icons: one for each of the five slots, plus the task percent icon at index 5; LIT is
	 * read by the same index.
	 */
	private static final int[] ICONS = {R.id.square_bottom_square_image, R.id.square_bottom_fantang_image,
			R.id.square_bottom_fantuan_image, R.id.square_bottom_message_image, R.id.square_bottom_more_image, R.id.task_percentimage};
	private static final int[] LIT = {R.drawable.tab_square_on, R.drawable.tab_fantang_on, R.drawable.tab_ftgroup_on,
			R.drawable.tab_msg_on, R.drawable.tab_setting_on, R.drawable.tab_percent_on};
	/**
	 * The fragment each slot in SLOTS shows in commodity mode, by the same index.
	 */
	private static final Class<?>[] FRAGMENTS = {MainTimeLineFragment.class, MainFtangFragment.class, CommodityFragment.class,
			SquareMessageFragment.class, SquareMineFragment.class};

	/**
	 * Runs pending main-thread work first, so that fragment transactions from the last click or
	 * broadcast have been applied.
	 */
	private void assertOnly(Class<?> fragment, int litIcon) {
		idle();
		List<Fragment> shown = shownFragments();
		assertEquals(1, shown.size());
		assertEquals(fragment, shown.get(0).getClass());
		for (int i = 0; i < ICONS.length; i++) {
			ImageView icon = (ImageView) activity.findViewById(ICONS[i]);
			// Compares two booleans, so it fails both when the expected icon is unlit and when any
			// other icon is lit.
			assertEquals(i == litIcon, shadowOf(icon.getDrawable()).getCreatedFromResId() == LIT[i]);
		}
	}

	private String percentText() {
		return ((TextView) activity.findViewById(R.id.task_percent_text)).getText().toString();
	}

	/**
	 * Task mode swaps the discovery view for the percent layout, and both conditions must hold.
	 */
	private boolean taskSlotShown() {
		return activity.findViewById(R.id.ll_task_percent).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.discovery).getVisibility() == View.GONE;
	}

	@Test
	public void startShowsTimelineWithSquareLit() {
		start();
		for (int slot : SLOTS) {
			assertTrue(activity.findViewById(slot).isShown());
		}
		assertOnly(MainTimeLineFragment.class, 0);
	}

	@Test
	public void eachTabShowsOnlyItsFragmentAndLightsItsIcon() {
		start();
		// Ends on slot 0 to prove that returning to the square tab relights it after the others.
		for (int i : new int[] {1, 2, 3, 4, 0}) {
			activity.findViewById(SLOTS[i]).performClick();
			assertOnly(FRAGMENTS[i], i);
		}
	}

	@Test
	public void restoredActivityHandsOverToQuitActivity() {
		start();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// A fresh activity built from saved state models a restart; it must start QuitActivity and
		// finish instead of rebuilding its tabs.
		SquareActivity restored = Robolectric.buildActivity(SquareActivity.class).setup(state).get();
		assertEquals(QuitActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
		assertTrue(restored.isFinishing());
	}

	@Test
	public void goodIdStartsTaskModeAndExchangeResultUpdatesIt() throws Exception {
		// A non-zero goodId in the init answer makes start enter task mode with that id.
		server.data.getJSONObject("init").put("goodId", 12);
		startAndLoad();
		assertTrue(taskSlotShown());
		// On this path the percent appears without a % sign; the login broadcast test below
		// expects 35.5% instead.
		assertEquals("35.5", percentText());
		ExchangeTaskFragment exchange = fragment(ExchangeTaskFragment.class);
		// The exchange fragment is added at start but stays hidden until its slot is clicked; its
		// argument holds the goodId as a string.
		assertTrue(exchange.isHidden());
		assertEquals("12", exchange.getArguments().getString(CommodityDetialFragment.COMMODITY_DETIAL_ID));
		activity.findViewById(R.id.discovery_ll_task_percent).performClick();
		assertOnly(ExchangeTaskFragment.class, 5);

		activity.findViewById(R.id.square).performClick();
		Bundle bundle = new Bundle();
		bundle.putString(CommodityDetialFragment.COMMODITY_DETIAL_ID, "13");
		Intent data = new Intent().putExtra(CommodityDetialFragment.COMMODITY_METHOD, "show_exchange")
				.putExtra(CommodityDetialFragment.COMMODITY_BUNDLE, bundle).putExtra("isrefresh", true);
		Intent detail = new Intent(activity, StubActivity.class);
		// Request code 100 is the one the discovery list uses to open a commodity detail, as the
		// next test asserts.
		activity.startActivityForResult(detail, 100);
		// Result -1 is RESULT_OK. Method show_exchange with isrefresh reloads the exchange page
		// for id 13, drops the old 35.5, and resets the percent to 0.
		shadowOf(activity).receiveResult(detail, -1, data);
		assertOnly(ExchangeTaskFragment.class, 5);
		String page = ((TextView) content(exchange)).getText().toString();
		assertTrue(page.contains("13"));
		assertFalse(page.contains("35.5"));
		assertEquals("0", percentText());

		activity.findViewById(R.id.square).performClick();
		// A result with any other method still leaves the exchange task shown.
		data.putExtra(CommodityDetialFragment.COMMODITY_METHOD, "other");
		shadowOf(activity).receiveResult(detail, -1, data);
		assertOnly(ExchangeTaskFragment.class, 5);
	}

	@Test
	public void discoveryListsCommoditiesAndExchangeOpensTaskMode() {
		startAndLoad();
		// The commodity list loads in the background, so the test waits for three entries in
		// FindModule's shared array.
		waitFor(() -> FindModule.commodities.length() == 3);
		activity.findViewById(R.id.discovery_ll_task_percent).performClick();
		assertOnly(CommodityFragment.class, 2);
		ListView list = (ListView) content(fragment(CommodityFragment.class));
		assertEquals("演唱会门票", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);

		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(100, opened.requestCode);
		StubActivity detail = Robolectric.buildActivity(StubActivity.class, opened.intent).setup().get();
		assertEquals("演唱会门票", ((TextView) detail.findViewById(R.id.commodity_name)).getText().toString());
		// The exchange button sets a result and finishes the detail; the test then hands that
		// result back to the main activity itself.
		detail.findViewById(R.id.exchange_btn).performClick();
		assertTrue(detail.isFinishing());
		shadowOf(activity).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

		assertEquals(SquareActivity.MODE_TASK, SquareActivity.MODE);
		assertTrue(taskSlotShown());
		assertOnly(ExchangeTaskFragment.class, 5);
		assertEquals("12", fragment(ExchangeTaskFragment.class).getArguments().getString(CommodityDetialFragment.COMMODITY_DETIAL_ID));
		assertEquals("0", percentText());
	}

	@Test
	public void loginBroadcastSwitchesModeFromTheNewGoodId() throws Exception {
		startAndLoad();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		// Each broadcast makes the activity take the goodId from a fresh init answer: 12 enters
		// task mode with the percent shown with %, 13 reloads the exchange page, and 0 returns to
		// commodity mode.
		server.data.getJSONObject("init").put("goodId", 12);
		broadcasts.sendBroadcast(new Intent("com.solralix.loginin"));
		waitFor(() -> SquareActivity.MODE == SquareActivity.MODE_TASK);
		assertTrue(taskSlotShown());
		assertEquals("35.5%", percentText());
		activity.findViewById(R.id.discovery_ll_task_percent).performClick();
		assertOnly(ExchangeTaskFragment.class, 5);

		server.data.getJSONObject("init").put("goodId", 13);
		broadcasts.sendBroadcast(new Intent("com.solralix.loginin"));
		waitFor(() -> ((TextView) content(fragment(ExchangeTaskFragment.class))).getText().toString().contains("13"));
		server.data.getJSONObject("init").put("goodId", 0);
		broadcasts.sendBroadcast(new Intent("com.solralix.loginin"));
		waitFor(() -> SquareActivity.MODE == SquareActivity.MODE_COMMODITY);
		assertFalse(taskSlotShown());
	}

	@Test
	public void percentBroadcastsUpdateTheSlotAndTheList() throws Exception {
		server.data.getJSONObject("init").put("goodId", 12);
		startAndLoad();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		final List<String> viewChanges = new ArrayList<String>();
		broadcasts.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				viewChanges.add(intent.getStringExtra("PURCHASE"));
			}
		}, new android.content.IntentFilter(SquareActivity.PERCENT_VIEW_CHANGE));

		// A data change refreshes the percent and then sends a view change with PURCHASE
		// zero_purchase_tab, which the receiver above records.
		broadcasts.sendBroadcast(new Intent(SquareActivity.PERCENT_DATA_CHANGED));
		idle();
		assertEquals("35.5", percentText());
		assertEquals("[zero_purchase_tab]", viewChanges.toString());
		assertTrue(taskSlotShown());

		// PURCHASE other hides the task slot and shows the timeline; zero_orderList, sent below,
		// shows the commodity list.
		broadcasts.sendBroadcast(new Intent(SquareActivity.PERCENT_VIEW_CHANGE).putExtra("PURCHASE", "other"));
		idle();
		assertFalse(taskSlotShown());
		assertEquals(MainTimeLineFragment.class, shownFragments().get(0).getClass());

		broadcasts.sendBroadcast(new Intent(SquareActivity.PERCENT_VIEW_CHANGE).putExtra("PURCHASE", "zero_orderList"));
		idle();
		assertEquals(CommodityFragment.class, shownFragments().get(0).getClass());

		// From the more tab, the click-change broadcast switches to the commodity list.
		activity.findViewById(R.id.more).performClick();
		broadcasts.sendBroadcast(new Intent(SquareActivity.PERCENT_CLICK_CHANG));
		idle();
		assertEquals(CommodityFragment.class, shownFragments().get(0).getClass());
	}

	@Test
	public void resumeAfterChangeShowsCommodityModeOnce() {
		start();
		// Setting isChang before a resume makes the activity show commodity mode and clear the
		// flag.
		SquareActivity.isChang = true;
		controller.pause().resume();
		assertOnly(CommodityFragment.class, 2);
		assertFalse(SquareActivity.isChang);
	}
}
