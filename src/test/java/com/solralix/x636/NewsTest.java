/*
 * Robolectric tests of the app's news and user handling. The update broadcast and NewsService
 * start only for registered users. Unread counts drive the fan hall badge and the shared
 * conversation map. The user info fills the more tab, and the message tab rebuilds its rows
 * whenever it is shown again. NewsService is run by hand through fetchNews, because the test
 * runtime records started services without running them.
 */
package com.solralix.x636;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.service.NewsService;
import com.solralix.x636.entity.UserInfo;
import com.solralix.x636.fragments.GroupListFragment;
import com.solralix.x636.fragments.HomepageFragment;
import com.solralix.x636.fragments.MainTimeLineFragment;
import com.solralix.x636.fragments.SquareMineFragment;
import com.solralix.x636.fragments.message.SquareMessageFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class NewsTest extends AppTestBase {

	private TextView badge() {
		return (TextView) activity.findViewById(R.id.new_fantang_count);
	}

	/**
	 * Creates and starts a fresh NewsService on each call, so each fetch reads the stub's current
	 * data.
	 */
	private void fetchNews() {
		Robolectric.buildService(NewsService.class).create().startCommand(0, 1);
	}

	@Test
	public void onlyRegisteredUsersGetTheUpdateBroadcastAndNewsService() throws Exception {
		final List<Intent> updates = new ArrayList<Intent>();
		// Registered before start, so that a broadcast sent during start is caught.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				updates.add(intent);
			}
		}, new IntentFilter("com.solralix.update.userinfo.action"));
		startAndLoad();
		// The default user from AppTestBase has no hasRegist field, so neither the service start
		// nor the broadcast happens.
		assertNull(shadowOf(activity).getNextStartedService());
		assertTrue(updates.isEmpty());

		controller.pause().stop().destroy();
		// The same process starts a new activity; only the user's hasRegist flag differs between
		// the two starts.
		SolraLixDragonApp.user = new UserInfo(new JSONObject().put("hasRegist", 1));
		start();
		idle();
		assertEquals(NewsService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(1, updates.get(0).getIntExtra("sign", 0));
		assertTrue(updates.get(0).getBooleanExtra("save_vistor_count", false));
	}

	@Test
	public void unreadNewsShowsTheBadgeUntilTheFanHallOpens() throws Exception {
		startAndLoad();
		fetchNews();
		waitFor(() -> badge().getVisibility() == View.VISIBLE);
		// The badge shows the stub's fan hall count of 5, and the map holds three conversations.
		assertEquals("5", badge().getText().toString());
		assertEquals(3, GroupListFragment.ftuanMap.size());
		assertTrue(fragment(MainTimeLineFragment.class).getView().findViewById(R.id.news_marker).isShown());

		// With a count of 100 the badge shows N instead of the number.
		server.data.getJSONObject("news").put("fantang", 100);
		fetchNews();
		waitFor(() -> badge().getText().toString().equals("N"));
		activity.findViewById(R.id.ftang).performClick();
		// Opening the tab hides the badge and zeroes the stored count under the 饭堂 key.
		assertEquals(View.GONE, badge().getVisibility());
		assertEquals(0, (int) SolraLixDragonApp.unreadNewsCount.get("饭堂"));
	}

	@Test
	public void userInfoLoadsAfterStartAndShowsOnTheMoreTab() {
		start();
		// User info arrives asynchronously after start, so the test waits for the name before
		// reading the other fields.
		waitFor(() -> "小星".equals(SolraLixDragonApp.user.getName()));
		assertEquals("u1", SolraLixDragonApp.user.getId());
		assertEquals(1, SolraLixDragonApp.user.getHasRegist());

		activity.findViewById(R.id.more).performClick();
		// idle runs the pending tab change, whose onHiddenChanged sets the name label.
		idle();
		View mine = content(fragment(SquareMineFragment.class));
		assertEquals("小星", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
		ListView menu = (ListView) mine.findViewById(R.id.listview);
		assertEquals("我的主页", menu.getAdapter().getItem(0));
		shadowOf(menu).performItemClick(0);
		Intent homepage = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomepageFragment.class, homepage.getSerializableExtra("fragmentclass"));
		StubActivity stub = Robolectric.buildActivity(StubActivity.class, homepage).setup().get();
		// The homepage loads its content separately, so the test waits for the name to appear on
		// the stub activity's screen.
		waitFor(() -> texts(stub.getWindow().getDecorView()).contains("小星"));
	}

	@Test
	public void messageTabListsConversationsAfreshEachTimeItOpens() throws Exception {
		start();
		fetchNews();
		waitFor(() -> GroupListFragment.ftuanMap.size() == 3);
		activity.findViewById(R.id.message).performClick();
		ListView list = (ListView) content(fragment(SquareMessageFragment.class));
		// The first row combines the first conversation's name with its unread count of 3 from the
		// stub.
		assertEquals("星辰饭团　未读 3", list.getAdapter().getItem(0));

		server.data.getJSONObject("news").getJSONArray("conversations").getJSONObject(0).put("unreadCount", 7);
		fetchNews();
		waitFor(() -> GroupListFragment.ftuanMap.get("星辰饭团").getUnreadCount() == 7);
		// Switching away and back must rebuild the rows in the same ListView, which now shows the
		// new count of 7.
		activity.findViewById(R.id.square).performClick();
		activity.findViewById(R.id.message).performClick();
		assertEquals("星辰饭团　未读 7", list.getAdapter().getItem(0));
	}
}
