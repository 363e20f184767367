/*
 * Drives the timeline screen through Robolectric against the backend stub held in the server
 * field. It covers page loading through InitSquareTask, where the cached page and the server page
 * arrive as separate callbacks, and special tabs moving out of the timeline into the fan hall. It
 * also checks row view types and layout per show type, row taps that start activities with extras,
 * recommend-row actions whose toasts echo the server's messages, and how TimeLineAdapter counts ad
 * rows. The small helpers read values back from adapter rows and from Robolectric's queue of
 * started activities.
 */
package com.solralix.x636;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x636.adapter.TimeLineAdapter;
import com.solralix.x636.entity.Page;
import com.solralix.x636.entity.StarPoint;
import com.solralix.x636.fragments.HomepageFragment;
import com.solralix.x636.fragments.MainFtangFragment;
import com.solralix.x636.fragments.MainTimeLineFragment;
import com.solralix.x636.http.task.InitSquareTask;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TimeLineTest extends AppTestBase {

	/**
	 * Passes no view to recycle, so the adapter builds each row anew and one assertion's row
	 * cannot carry state into the next.
	 */
	private View row(ListAdapter adapter, int position, ListView parent) {
		return adapter.getView(position, null, parent);
	}

	/**
	 * The cast throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
	 */
	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Each call takes the next intent off Robolectric's queue of started activities, so each tap
	 * must be read before the next one is made, and the call gives null when nothing was started.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pageLoadGivesCacheThenServerAndReportsFailure() {
		final List<String> calls = new ArrayList<String>();
		InitSquareTask.OnGetInitSquareListener listener = new InitSquareTask.OnGetInitSquareListener() {
			public void onGetServerData(Page page) {
				calls.add("server " + page.getTimeline().getTabs().size());
			}
			public void onGetLocalData(Page page) {
				calls.add("local " + page.getTimeline().getTabs().size());
			}
			public void onGetDataError() {
				calls.add("error");
			}
		};
		new InitSquareTask(listener).executeA();
		// Exactly one callback must be in before the second load starts, so that the second load
		// has a cached page to report.
		waitFor(() -> calls.size() == 1);
		new InitSquareTask(listener).executeA();
		waitFor(() -> calls.size() == 3);
		// Stopping the stub makes the third load's request fail while its cached page is still
		// delivered.
		server.stop();
		new InitSquareTask(listener).executeA();
		waitFor(() -> calls.size() == 5);
		assertEquals("[server 4, local 4, server 4, local 4, error]", calls.toString());
	}

	@Test
	public void fanHallAndFanGroupTabsLeaveTheTimeline() {
		final List<String> titles = new ArrayList<String>();
		IntentFilter filter = new IntentFilter(SquareActivity.FTANG_TITLE);
		filter.addAction(SquareActivity.FTUAN_TITLE);
		// Registered before startAndLoad so the title broadcasts sent while the page loads are
		// caught.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				titles.add(intent.getAction());
			}
		}, filter);
		startAndLoad();
		assertEquals("星辰饭堂", text(activity.getWindow().getDecorView(), R.id.fantang_name));
		assertEquals("饭团", SquareActivity.mFtuanWeb.getShowName());
		assertTrue(titles.contains(SquareActivity.FTANG_TITLE) && titles.contains(SquareActivity.FTUAN_TITLE));
		// Only two tabs stay in the timeline's tab row once the hall and group tabs are taken out.
		assertEquals("[最新, 热门]", texts(fragment(MainTimeLineFragment.class).getView().findViewById(R.id.tab_row)).toString());
		ListView hall = (ListView) content(fragment(MainFtangFragment.class));
		waitFor(() -> hall.getAdapter().getCount() == 12);
	}

	@Test
	public void pageOfOnlySpecialTabsShowsTheFanHall() throws Exception {
		// Replaces the server's tabs before start, so the square answer holds only the tagtype 9
		// and 20 tabs. The org.json parser accepts the unquoted keys and single quotes.
		server.data.put("tabs", new JSONArray("[{tagtype:9,showName:'饭堂'},{tagtype:20,showName:'饭团'}]"));
		start();
		// With no ordinary tab left, the first shown fragment is the hall.
		waitFor(() -> shownFragments().get(0) instanceof MainFtangFragment);
	}

	@Test
	public void timelineShowsFirstTabAndATapLoadsAnother() {
		ListView list = startAndLoad();
		assertEquals(27, list.getAdapter().getCount());
		assertEquals("今日彩排花絮 1", text(row(list.getAdapter(), 0, list), R.id.timeline_item_title));
		((ViewGroup) fragment(MainTimeLineFragment.class).getView().findViewById(R.id.tab_row)).getChildAt(1).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("生日应援 27", text(row(list.getAdapter(), 0, list), R.id.timeline_item_title));
	}

	@Test
	public void fanHallPagesAndReloadsOnlyWhenAsked() throws Exception {
		startAndLoad();
		MainFtangFragment hall = fragment(MainFtangFragment.class);
		ListAdapter adapter = ((ListView) content(hall)).getAdapter();
		waitFor(() -> adapter.getCount() == 12);
		// Requesting after id f10 adds two entries, 12 to 14.
		hall.request(true, "f10", 0, true);
		waitFor(() -> adapter.getCount() == 14);
		// Empties the hall data on the server. A request whose last argument is false keeps the 14
		// rows, while the same request with true clears them to 0.
		server.data.put("ftang", new JSONArray());
		hall.request(false, "0", 0, false);
		settle(300);
		assertEquals(14, adapter.getCount());
		hall.request(false, "0", 0, true);
		waitFor(() -> adapter.getCount() == 0);
	}

	@Test
	public void rowsFollowTheShowType() {
		ListView list = startAndLoad();
		ListAdapter adapter = list.getAdapter();
		// Expected view types for the first 14 rows, e.g. position 0 is type 1, 2 is type 2, 4 is
		// type 0 and 6 is type 3.
		int[] types = {1, 1, 2, 1, 0, 2, 3, 1, 0, 2, 1, 2, 1, 3};
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], adapter.getItemViewType(i));
		}
		// A type 1 row at position 0 shows the video icon in place of the comment count.
		View video = row(adapter, 0, list);
		assertTrue(shown(video, R.id.video_icon));
		assertFalse(shown(video, R.id.comment_count));
		assertEquals("1人送了花", text(video, R.id.recent_flower_count));
		View picture = row(adapter, 1, list);
		assertFalse(shown(picture, R.id.video_icon));
		assertTrue(shown(picture, R.id.comment_count));
		assertEquals("新歌 首发 2", text(picture, R.id.timeline_item_title));
		// The picture box is the screen width divided by 3.8 and truncated, e.g. 480 gives 126,
		// with a height of half that (63). The tolerance of 1 allows for rounding.
		int box = (int) (SolraLixDragonApp.screenwidth / 3.8);
		assertEquals(box, picture.findViewById(R.id.timeline_single_pic).getLayoutParams().width);
		assertEquals(box / 2, picture.findViewById(R.id.timeline_single_pic).getLayoutParams().height, 1);
		// The type 2 row at position 2 lays out its three pictures in hlistview, shows the top
		// flag and hides the support layout.
		View strip = row(adapter, 2, list);
		assertEquals(3, ((ViewGroup) strip.findViewById(R.id.hlistview)).getChildCount());
		assertTrue(shown(strip, R.id.top_flag));
		assertFalse(shown(strip, R.id.time_line_support_layout));
		assertFalse(shown(row(adapter, 4, list), R.id.top_flag));
	}

	@Test
	public void rowTapsOpenThePointsScreens() {
		ListView list = startAndLoad();
		ListAdapter adapter = list.getAdapter();
		// A tap on the whole row at position 4 starts an intent with type "news" and index extra
		// 3.
		row(adapter, 4, list).performClick();
		Intent content = nextStarted();
		assertEquals("news", content.getStringExtra("type"));
		assertEquals(3, content.getIntExtra("index", -1));
		// Building ContentActivity from that intent checks that it shows the same point's title
		// and flower count.
		ContentActivity page = Robolectric.buildActivity(ContentActivity.class, content).setup().get();
		assertEquals("粉丝见面会 5", text(page.getWindow().getDecorView(), R.id.timeline_item_title));
		assertEquals("鲜花 12", text(page.getWindow().getDecorView(), R.id.flower_count));

		row(adapter, 0, list).findViewById(R.id.timeline_single_pic).performClick();
		Intent video = nextStarted();
		assertEquals(ContentActivity.class.getName(), video.getComponent().getClassName());
		// The extra defaults to true here, so false proves the intent sets it explicitly.
		assertFalse(video.getBooleanExtra("verify", true));
		row(adapter, 1, list).findViewById(R.id.timeline_single_pic).performClick();
		Intent picture = nextStarted();
		assertEquals(PictureBrowseActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(0, picture.getIntExtra("index", -1));
		((ViewGroup) row(adapter, 2, list).findViewById(R.id.hlistview)).getChildAt(1).performClick();
		PictureBrowseActivity browser = Robolectric.buildActivity(PictureBrowseActivity.class, nextStarted()).setup().get();
		assertEquals("2/3", text(browser.getWindow().getDecorView(), R.id.picture_index));

		row(adapter, 1, list).findViewById(R.id.recent_flower).performClick();
		Intent homepage = nextStarted();
		// The fragment class travels as a Serializable extra that StubActivity reads to host
		// HomepageFragment.
		assertEquals(HomepageFragment.class, homepage.getSerializableExtra("fragmentclass"));
		StubActivity stub = Robolectric.buildActivity(StubActivity.class, homepage).setup().get();
		waitFor(() -> texts(stub.getWindow().getDecorView()).contains("阿辰"));
	}

	@Test
	public void recommendRowsFollowAndApplyThroughTheServer() {
		ListView list = startAndLoad();
		// Rows 6 and 13 are the type 3 recommend rows. Row 6 offers a follow and row 13 an
		// application.
		View follow = row(list.getAdapter(), 6, list);
		assertEquals("关注", text(follow, R.id.action_btn));
		assertEquals("关注星辰，第一时间看到动态", text(follow, R.id.action_text));
		follow.findViewById(R.id.action_btn).performClick();
		// BackendStub counts follows, so "共 1 次" proves that exactly one follow request reached
		// it.
		waitFor(() -> "已关注星辰，共 1 次".equals(ShadowToast.getTextOfLatestToast()));
		View apply = row(list.getAdapter(), 13, list);
		assertEquals("申请", text(apply, R.id.action_btn));
		assertEquals("申请成为版主", text(apply, R.id.action_text));
		apply.findViewById(R.id.action_btn).performClick();
		// The application counter on the stub likewise shows that one request arrived.
		waitFor(() -> "已申请，第 1 份申请".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rowsPastTheFirstAdMatchTypeAndDataAndEveryPointGetsARow() throws Exception {
		ListView list = startAndLoad();
		ListAdapter ads = list.getAdapter();
		// The list's adapter is TimeLineAdapter itself, not a wrapper around it.
		assertEquals(TimeLineAdapter.class, ads.getClass());
		assertEquals(0, ads.getItemViewType(21));
		assertEquals("今日彩排花絮 21", text(row(ads, 21, list), R.id.timeline_item_title));

		ArrayList<StarPoint> points = new ArrayList<StarPoint>();
		// 41 bare points titled p0 to p40, each with spDate "0".
		for (int i = 0; i < 41; i++) {
			points.add(new StarPoint(new org.json.JSONObject().put("title", "p" + i).put("spDate", "0")));
		}
		// With a null ad list there is one row per point, and position N holds pN.
		TimeLineAdapter plain = new TimeLineAdapter(points, activity, false, new Handler(), null, activity);
		assertEquals(41, plain.getCount());
		assertEquals("p21", text(row(plain, 21, list), R.id.timeline_item_title));
		assertEquals("p22", text(row(plain, 22, list), R.id.timeline_item_title));

		// The last point of a full block still gets its row after the block's ad row.
		TimeLineAdapter withAds = new TimeLineAdapter(points, activity, false, new Handler(), SolraLixDragonApp.mAdsTypeList, activity);
		// 41 points plus two ad rows give 43, and p40 lands at row 42.
		assertEquals(43, withAds.getCount());
		assertEquals("p40", text(row(withAds, 42, list), R.id.timeline_item_title));
		// 21 points plus one ad row give 22, and p20 sits at row 21.
		withAds = new TimeLineAdapter(new ArrayList<StarPoint>(points.subList(0, 21)), activity, false, new Handler(), SolraLixDragonApp.mAdsTypeList, activity);
		assertEquals(22, withAds.getCount());
		assertEquals("p20", text(row(withAds, 21, list), R.id.timeline_item_title));
	}
}
