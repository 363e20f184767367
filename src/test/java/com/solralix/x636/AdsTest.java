/*
 * Robolectric tests of the advert flow against BackendStub. They check which installed packages
 * the app uploads and keeps, how ads split into the shared lists and the type order, and how
 * TimeLineAdapter's ad rows show the banner, app and feed kinds and report displays and clicks.
 * They rely on AppTestBase to start the server and SquareActivity, and on waitFor to let
 * background tasks finish before asserting.
 */
package com.solralix.x636;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x636.adapter.TimeLineAdapter;
import com.solralix.x636.entity.AdvertInfo;
import com.solralix.x636.entity.StarPoint;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class AdsTest extends AppTestBase {

	/**
	 * Registers the package with the shadow package manager, so that the app's installed-app check
	 * finds it.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void advertsLoadSortAndReportInstalledApps() throws Exception {
		install("com.example.app3");
		install("com.example.app7");
		// Set to a non-zero value so that the later assertion proves the ad load resets it to 0.
		SolraLixDragonApp.adIndex_content = 5;
		startAndLoad();
		waitFor(() -> server.installedUploads.length() == 1);
		// The upload lists the ids of ads whose packages are installed, each followed by a comma:
		// here 3, then 7.
		assertEquals("3,7,", server.installedUploads.get(0));
		List<String> installed = new ArrayList<String>();
		for (AdvertInfo ad : activity.mInstalled) {
			installed.add(ad.getId());
		}
		assertEquals("[3, 7]", installed.toString());
		// The ads split into two groups in mTotalAds, six and then one, and all three kinds appear
		// in the type order.
		assertEquals(6, SolraLixDragonApp.mTotalAds.get(0).size());
		assertEquals(1, SolraLixDragonApp.mTotalAds.get(1).size());
		assertEquals("[banner, app, feed]", SolraLixDragonApp.mAdsTypeList.toString());
		assertEquals(0, SolraLixDragonApp.adIndex_content);

		// A second start in the same process, with the server now returning no adverts: the group
		// list is rebuilt with one empty group, while the type list stays as it was.
		controller.pause().stop().destroy();
		server.data.put("adverts", new JSONArray());
		ListView list = startAndLoad();
		assertEquals(0, SolraLixDragonApp.mTotalAds.get(0).size());
		assertEquals(1, SolraLixDragonApp.mTotalAds.size());
		assertEquals("[banner, app, feed]", SolraLixDragonApp.mAdsTypeList.toString());
		// Row 20 keeps ad view type 4 even with no adverts, and building it must not throw.
		assertEquals(4, list.getAdapter().getItemViewType(20));
		list.getAdapter().getView(20, null, list);
	}

	@Test
	public void adRowsShowBannerAppsAndFeedAndReportThem() throws Exception {
		ListView list = startAndLoad();
		ArrayList<StarPoint> points = new ArrayList<StarPoint>();
		// 63 points give positions up to 62, so rows 20, 41 and 62 all exist.
		for (int i = 0; i < 63; i++) {
			points.add(new StarPoint(new org.json.JSONObject().put("title", "p" + i).put("spDate", "0")));
		}
		TimeLineAdapter adapter = new TimeLineAdapter(points, activity, false, null, SolraLixDragonApp.mAdsTypeList, activity);
		assertEquals(4, adapter.getItemViewType(20));

		View banner = adapter.getView(20, null, list);
		assertTrue(shown(banner, R.id.banner_layout));
		assertFalse(shown(banner, R.id.app_layout));
		// Report keys are id:code as the stub records them; code 1 is a display, so building the
		// row alone reports banner 1.
		waitFor(() -> server.reports.containsKey("1:1"));
		banner.findViewById(R.id.image_banner).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The click opens a page for the ad's app address and reports code 2 for the same ad.
		assertEquals(server.url() + "app/1", web.getStringExtra("url"));
		waitFor(() -> server.reports.containsKey("1:2"));
		RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class, web).setup().get();
		assertEquals(server.url() + "app/1", shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

		View apps = adapter.getView(41, null, list);
		assertTrue(shown(apps, R.id.app_layout));
		assertTrue(shown(apps, R.id.app4));
		assertEquals("应援站", ((TextView) apps.findViewById(R.id.ad_app3_name)).getText().toString());
		// Displays are reported for the app ads on the row; ids 3 and 6 are checked.
		waitFor(() -> server.reports.containsKey("3:1") && server.reports.containsKey("6:1"));
		// Shrinks the static list to two ads and rebinds the same view; the row must then hide the
		// slots that no longer have an ad.
		SolraLixDragonApp.appAds = SolraLixDragonApp.appAds.subList(0, 2);
		adapter.getView(41, apps, list);
		assertTrue(shown(apps, R.id.app2));
		assertFalse(shown(apps, R.id.app3));

		View feed = adapter.getView(62, null, list);
		assertTrue(shown(feed, R.id.ali_layout));
		// Binding the feed row again reuses the view, and the feed container must still hold one
		// child, not a second copy.
		adapter.getView(62, feed, list);
		ViewGroup ali = (ViewGroup) feed.findViewById(R.id.ali_layout);
		assertEquals(1, ali.getChildCount());
		assertEquals("Feed " + SquareActivity.SLOT1, ((TextView) ali.getChildAt(0)).getText().toString());
	}
}
