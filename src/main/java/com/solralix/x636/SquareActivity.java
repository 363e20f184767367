/*
 * Hosts a bottom tab bar whose tabs switch between fragments that all sit in R.id.container:
 * timeline, ftang, commodity group, message, mine, and an exchange-task fragment that exists only
 * once created. Each switch hides every fragment and shows one in a single transaction. The static
 * MODE comes from InitRequest.goodId: 0 gives commodity mode, and any other value gives task mode.
 * MODE decides whether the discovery view or the percentage bar is visible, and which fragment the
 * zero-purchase tab opens. Local broadcasts registered in onCreate and released in onDestroy drive
 * badges, percentage text and tab switches. onPostCreate builds the views and fragments, requests
 * the square tabs, and loads adverts, setting apart the adverts for apps that are already
 * installed and uploading their ids.
 */
package com.solralix.x636;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.request.impl.InitRequest;
import com.solralix.service.NewsService;
import com.solralix.x636.entity.AdvertInfo;
import com.solralix.x636.entity.FtuanNewsConversation;
import com.solralix.x636.entity.Page;
import com.solralix.x636.entity.WebTab;
import com.solralix.x636.fragments.CommodityDetialFragment;
import com.solralix.x636.fragments.CommodityFragment;
import com.solralix.x636.fragments.ExchangeTaskFragment;
import com.solralix.x636.fragments.GroupListFragment;
import com.solralix.x636.fragments.MainFtangFragment;
import com.solralix.x636.fragments.MainTimeLineFragment;
import com.solralix.x636.fragments.OnFragmentInteractionListener;
import com.solralix.x636.fragments.SquareMineFragment;
import com.solralix.x636.fragments.message.SquareMessageFragment;
import com.solralix.x636.http.AsyncTask;
import com.solralix.x636.http.Constants;
import com.solralix.x636.http.ServerStub;
import com.solralix.x636.http.task.InitSquareTask;
import com.solralix.x636.utils.AdSort;
import com.solralix.x636.utils.dLog;
import com.taobao.newxp.view.feed.Feed;
import com.taobao.newxp.view.feed.FeedsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SquareActivity extends LeftNaviActivity implements OnFragmentInteractionListener{

	/**
	 * Slot id passed to FeedsManager.addMaterial and getProduct in getFeed; the same value must be
	 * used for both calls to get the product back.
	 */
	public static final String SLOT1 = "65758";
	public static final String REFRESH_ACTION = "refreshAction";
	public static final String TYPE_KEY = "type_key";
	public static final String	METHOD_SHOW_EXCHANGE = "show_exchange";
	public static final String	METHOD_SHOW_COMMODITY = "show_commodity";
	public static final int		TYPE_PERCENT = 0;
	public static final int		TYPE_GOTO_COMMODITY = 1;
	public static final String USERINFO_FRAGMENT = "userInfoFragment";
	public static final String	EXCHANGE_FRAGMENT = "exchangeFragment";
	public static final String COMMODITY_FRAGMENT = "commodityFragment";
	/**
	 * PERCENT_DATA_CHANGED is handled by dataChangedReceiver, which can in turn send
	 * PERCENT_VIEW_CHANGE to percentViewChangeReceiver.
	 */
	public static final String PERCENT_DATA_CHANGED = "com.solralix.moneytree.data.changed";
	public static final String PERCENT_CLICK_CHANG = "com.solralix.x636.percentclick";
	public static final String  PERCENT_VIEW_CHANGE = "com.solralix.x636.view.changed";
	public static final String UPDATE_USER_ACTION = "com.solralix.moneytree.loginaction";
	public static final String LOCATE_ACTION="locate_action";
	public static final String FTANG_TITLE = "com.solralix.ftangweb";
	public static final String FTUAN_TITLE = "com.solralix.ftuanweb";
	/**
	 * Static, so they are shared across instances. The square listeners set them from the tab
	 * whose tagtype is 9 (ftang) or 20 (ftuan), then announce the change with FTANG_TITLE or
	 * FTUAN_TITLE.
	 */
	public static WebTab mFtangWeb;
	public static WebTab mFtuanWeb;
	
	/**
	 * Shared mode flag, written by validateStatus, updateMiddle, setChange and onActivityResult,
	 * and read by the zero-purchase tab click and setChange.
	 */
	public static int MODE = 0;
	public static final int MODE_COMMODITY = 0;
	public static final int MODE_TASK = 1;
	private static String commodityId;
	public static List mAdsTypeList = new ArrayList();//用来存储广告的种类（有哪些种类）
	/**
	 * Adverts left after GetDiffAdverts removes those whose package is installed; replaced only
	 * when the advert request returns a non-empty list.
	 */
	public List<AdvertInfo> mTotalDiffAds = new ArrayList<AdvertInfo>();//用来存储广告数据
	/**
	 * Adverts whose package is installed on the device; filled by GetDiffAdverts on the main
	 * thread, then read by upLoadAppAdTask in the background.
	 */
	public List<AdvertInfo> mInstalled = new ArrayList<AdvertInfo>();//用来存储已安装的广告数据	
	private LinearLayout ll_task_percent;
	private TextView unreadFantangBadge;

	private View discoveryView,squareView,ftangView,mMessageView,mMoreView,mZeroView;
	private MainTimeLineFragment timelineFragment;
	private CommodityFragment groupFragment;
	private MainFtangFragment ftangFragment;
	private SquareMessageFragment	mMessageFragment;
	private SquareMineFragment	mMineFragment;
	private ImageView mSquareImage, mFtangImage, mFtuanImage, mMessageImage, mMoreImage,task_percentimage;
	private TextView mFtangText ,task_percent_text,mFtuanText;
	private ExchangeTaskFragment mExchangeTaskFragment;
	/**
	 * Set to true by validateStatus when the activity starts in task mode.
	 */
	private boolean isFirst = false;

	private View menu;

	public View getMenu() {
		return menu;
	}
	public void setMenu(View menu) {
		this.menu = menu;
	}

	/**
	 * Re-runs the init request on the "com.solralix.loginin" broadcast and switches between
	 * commodity and task mode from the new goodId.
	 */
	BroadcastReceiver updateMiddle = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			SolraLixDragonApp.initRequest(new SolraLixDragonApp.InitCallback() {
				@Override
				public void callback() {
					if (InitRequest.goodId == 0) {
						MODE = MODE_COMMODITY;
						discoveryView.setVisibility(View.VISIBLE);
						ll_task_percent.setVisibility(View.GONE);
					} else {
						MODE = MODE_TASK;
						discoveryView.setVisibility(View.GONE);
						ll_task_percent.setVisibility(View.VISIBLE);
						task_percent_text.setText(InitRequest.getPercent() + "%");
						if (mExchangeTaskFragment != null) {
							mExchangeTaskFragment.setCommodityId(Integer.toString(InitRequest.goodId));
						}else {
							Bundle bundle = new Bundle();
							bundle.putString(CommodityDetialFragment.COMMODITY_DETIAL_ID, String.valueOf(InitRequest.goodId));
							mExchangeTaskFragment = new ExchangeTaskFragment(bundle);
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							ft.add(R.id.container, mExchangeTaskFragment);
							ft.hide(mExchangeTaskFragment);
							ft.commitAllowingStateLoss();
						}
						
					}
				}
			});

		}
	};


	/**
	 * Static one-shot flag: when onResume finds it true, it switches to commodity mode once and
	 * clears it.
	 */
	public static boolean isChang = false;

	float lp1 = 0,lp2 = 0,lastlp1 = 0,vWidth = 0;

	/**
	 * Registered through the platform registerReceiver (not LocalBroadcastManager) in
	 * registerPageReceiver, so onDestroy must unregister it the same way.
	 */
	private BroadcastReceiver newnumReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(timelineFragment!=null){
				timelineFragment.refreshIcon();
			 }
				
			 // The "饭堂" key may be absent from the shared map; a null count is treated as 0.
			 Integer unreadFtangCount = SolraLixDragonApp.unreadNewsCount.get("饭堂");
			 if(unreadFtangCount==null){
				 unreadFtangCount = 0;
			 }
			 Integer unreadFtuanCount = 0;
			 // Sums the unread counts of every conversation in the shared
			 // GroupListFragment.ftuanMap.
			 for (String key : GroupListFragment.ftuanMap.keySet()) {
					FtuanNewsConversation fc = GroupListFragment.ftuanMap.get(key);
					unreadFtuanCount+=fc.getUnreadCount();
			}
			 // The badge is only made visible here and never hidden; the ftang tab click hides it.
			 // Counts over 99 show "N": 120 gives "N", 5 gives "5".
			 if(SquareActivity.this.unreadFantangBadge!=null&&unreadFtangCount>0){
				 SquareActivity.this.unreadFantangBadge.setVisibility(View.VISIBLE);	 
				 if(unreadFtangCount>99){
					 SquareActivity.this.unreadFantangBadge.setText("N");
				 }else{
					 SquareActivity.this.unreadFantangBadge.setText(String.valueOf(unreadFtangCount));	
				 }
			 }
			 if(unreadFtuanCount>0&&unreadFtuanCount>99){
			 }
			 // setupBubble is inherited from the parent activity.
			 setupBubble();
			 dLog.i("notifation", "recivce message!");
		}
	};

	InitSquareTask squareTask;
	InitSquareTask.OnGetInitSquareListener squareListener = new InitSquareTask.OnGetInitSquareListener() {
		
		@Override
		public void onGetServerData(Page page) {
			// Tabs of type 9 and 20 are removed from the list so the timeline fragment never
			// receives them. A tab has only one tagtype, so at most one remove call runs per
			// element.
			if(page!=null){
				Iterator<WebTab> iter = page.getTimeline().getTabs().iterator();
				 while(iter.hasNext()){
					 WebTab wb = iter.next();
					 
					 if(wb.getTagtype()==9){
						 mFtangWeb = wb;						
						 mFtangText.setText(mFtangWeb.getShowName());
						 LocalBroadcastManager.getInstance(SquareActivity.this).sendBroadcast(new Intent(FTANG_TITLE));
						 iter.remove();
					 }
					 if(wb.getTagtype()==20){
						 mFtuanWeb = wb;
						 LocalBroadcastManager.getInstance(SquareActivity.this).sendBroadcast(new Intent(FTUAN_TITLE));
						 iter.remove();
					 }
					 if(wb.getTagtype()==7){

					 }

				 }
				
				// Only the remaining tabs reach the timeline. Unlike the local-data path, server
				// data also makes the ftang fragment request its content, with a last argument of
				// true.
				timelineFragment.onGetServerData(page);
				
				ftangFragment.request(false, "0", 0,true);
				
				// If every tab was removed (for example, a page whose only tabs are types 9 and
				// 20), the ftang fragment is shown in place of the empty timeline.
				if(page.getTimeline().getTabs().size() == 0){
					hiddenTimelineFragment();
				}
			}
			// Runs even when the server page is null.
			resetAnalyticsOnResume();
		}
		
		@Override
		public void onGetLocalData(Page page) {
			if(page!=null){
				Iterator<WebTab> iter = page.getTimeline().getTabs().iterator();
				 while(iter.hasNext()){
					 WebTab wb = iter.next();
					 
					 if(wb.getTagtype()==9){
						 mFtangWeb = wb;
						 mFtangText.setText(mFtangWeb.getShowName());
					 	 LocalBroadcastManager.getInstance(SquareActivity.this).sendBroadcast(new Intent(FTANG_TITLE));
						 iter.remove();
					 }
					 if(wb.getTagtype()==20){
						 mFtuanWeb = wb;
						 LocalBroadcastManager.getInstance(SquareActivity.this).sendBroadcast(new Intent(FTUAN_TITLE));
						 iter.remove();
					 }
					 if(wb.getTagtype()==7){
						 
					 }
				 }
				
				timelineFragment.onGetLocalData(page);
				
				if(page.getTimeline().getTabs().size()==0){
					hiddenTimelineFragment();
				}
			}
		}


		@Override
		public void onGetDataError() {
			
		}
	};

	/**
	 * Finds the bottom bar views and sets their click handlers. Each handler lights one icon and
	 * commits a transaction that hides all fragments and shows one. commitAllowingStateLoss lets
	 * clicks that arrive after state is saved commit without throwing.
	 */
	private void initNaviViews() {
		
		discoveryView = findViewById(R.id.discovery);
		squareView = findViewById(R.id.square);
		ftangView = findViewById(R.id.ftang);
		mMessageView = findViewById(R.id.message);
		mMoreView = findViewById(R.id.more);
		mZeroView = findViewById(R.id.discovery_ll_task_percent);
		
		ll_task_percent = (LinearLayout) findViewById(R.id.ll_task_percent);
		task_percentimage	 = (ImageView) findViewById(R.id.task_percentimage);
		task_percent_text = (TextView) findViewById(R.id.task_percent_text);
		unreadFantangBadge = (TextView) findViewById(R.id.new_fantang_count);
		
		// In commodity mode this shows groupFragment; in task mode it shows mExchangeTaskFragment,
		// which validateStatus, updateMiddle or onActivityResult must already have created.
		mZeroView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MODE == MODE_COMMODITY) {
					setFtuanOn();
				}else if (MODE == MODE_TASK) {
					setTaskOn();
				}
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(groupFragment);
				ft.hide(timelineFragment);
				ft.hide(ftangFragment);
				ft.hide(mMessageFragment);
				ft.hide(mMineFragment);
				if (mExchangeTaskFragment != null) {
					ft.hide(mExchangeTaskFragment);
				}
				if (MODE == MODE_COMMODITY) {
					ft.show(groupFragment);
				}else {
					ft.show(mExchangeTaskFragment);
				}
				ft.commitAllowingStateLoss();
				
			}
		});
		
		squareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSquareOn();
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(ftangFragment);
				ft.hide(groupFragment);
				ft.hide(timelineFragment);
				ft.hide(mMessageFragment);
				ft.hide(mMineFragment);
				if (mExchangeTaskFragment != null) {
					ft.hide(mExchangeTaskFragment);
				}
				ft.show(timelineFragment);
				ft.commitAllowingStateLoss();
			}
		});
		
		ftangView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening ftang clears the badge and resets the shared "饭堂" count to 0, so the
				// next newnumReceiver pass starts from zero.
				setFtangOn();
				unreadFantangBadge.setVisibility(View.GONE);
				SolraLixDragonApp.unreadNewsCount.put("饭堂", 0);
				// Last argument false here, where onGetServerData passes true.
				ftangFragment.request(false, "0", 0,false);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(ftangFragment);
				ft.hide(groupFragment);
				ft.hide(timelineFragment);
				ft.hide(mMessageFragment);
				ft.hide(mMineFragment);
				if (mExchangeTaskFragment != null) {
					ft.hide(mExchangeTaskFragment);
				}
				ft.show(ftangFragment);
				ft.commitAllowingStateLoss();
			}
		});
		
		mMessageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMessageOn();
				// The message fragment is told to run its task before it becomes visible.
				mMessageFragment.setTask();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(groupFragment);
				ft.hide(ftangFragment);
				ft.hide(timelineFragment);
				ft.hide(mMessageFragment);
				ft.hide(mMineFragment);
				if (mExchangeTaskFragment != null) {
					ft.hide(mExchangeTaskFragment);
				}
				ft.show(mMessageFragment);
				ft.commitAllowingStateLoss();
			}
		});
		
		mMoreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMoreOn();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(groupFragment);
				ft.hide(ftangFragment);
				ft.hide(timelineFragment);
				ft.hide(mMessageFragment);
				ft.hide(mMineFragment);
				if (mExchangeTaskFragment != null) {
					ft.hide(mExchangeTaskFragment);
				}
				ft.show(mMineFragment);
				ft.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Removes any fragments left from an earlier call in a first committed transaction, then
	 * creates fresh instances, adds them all, and leaves only the timeline visible. The exchange
	 * fragment is removed but not created here.
	 */
	private void setupFragments(){
		dLog.d("crash", "setupFragments");
		FragmentTransaction clearFt = getSupportFragmentManager()
				.beginTransaction();
		if (timelineFragment != null) {
			dLog.d("crash", "remove.timelineFragment");
			clearFt.remove(timelineFragment);
		}
		
		if (groupFragment != null) {
			dLog.d("crash", "remove.groupFragment");
			clearFt.remove(groupFragment);
		}
		if (mExchangeTaskFragment != null) {
			clearFt.remove(mExchangeTaskFragment);
		}
		
		if(ftangFragment != null){
			dLog.d("crash", "remove.ftangFragment");
			clearFt.remove(ftangFragment);
		}
		if (mMessageFragment != null) {
			dLog.d("crash", "remove.mMessageFragment");
			clearFt.remove(mMessageFragment);
		}
		if (mMineFragment != null) {
			dLog.d("crash", "remove.mMineFragment");
			clearFt.remove(mMineFragment);
		}
		clearFt.commit();
		Bundle bundle = new Bundle();
		// Forwards the launching intent's "dining_hall" string and "forward" int to the timeline;
		// "forward" defaults to 0 when absent.
		bundle.putString("dining_hall", getIntent().getStringExtra("dining_hall"));
		bundle.putInt("forward", getIntent().getIntExtra("forward", 0));
		timelineFragment = MainTimeLineFragment.newInstance(bundle);
		
		ftangFragment = MainFtangFragment.newInstance();
		
		bundle = new Bundle();
		mMessageFragment = SquareMessageFragment.getInstance(bundle);
		
		// menus is inherited from the parent activity; initNaviView in onPostCreate runs before
		// this method.
		mMineFragment = SquareMineFragment.getIntance(menus);
		
		groupFragment = CommodityFragment.newInstance(new Bundle());
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.container, timelineFragment);
		ft.add(R.id.container, ftangFragment);
		ft.add(R.id.container, groupFragment);
		ft.add(R.id.container, mMessageFragment);
		ft.add(R.id.container, mMineFragment);
		
		// Hiding everything and then showing the timeline in the same transaction leaves exactly
		// one fragment visible at start.
		ft.hide(timelineFragment);
		ft.hide(groupFragment);
		ft.hide(ftangFragment);
		ft.hide(mMessageFragment);
		ft.hide(mMineFragment);
		
		ft.show(timelineFragment);
		
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commitAllowingStateLoss();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the app id and the current user object under "appid" and "userinfo".
		super.onSaveInstanceState(outState);
		dLog.i("crash", "squareActivity.onSaveInstanceState");
		outState.putString("appid", Constants.PID);
		outState.putSerializable("userinfo", SolraLixDragonApp.user);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		dLog.i("crash", "squareActivity.onRestoreInstanceState");
		// Hand over to QuitActivity on a fresh task and close this screen
		Intent intent = new Intent(this, QuitActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Registers four local receivers on the application-context LocalBroadcastManager; onDestroy
	 * must unregister them on the same instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		IntentFilter dataChangedFilter = new IntentFilter(PERCENT_DATA_CHANGED);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(dataChangedReceiver, dataChangedFilter);
		
		IntentFilter percentViewChangeFilter = new IntentFilter(PERCENT_VIEW_CHANGE);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(percentViewChangeReceiver, percentViewChangeFilter);

		IntentFilter PercentClickFilter = new IntentFilter(PERCENT_CLICK_CHANG);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(percentClickChange, PercentClickFilter);
		
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateMiddle, new IntentFilter("com.solralix.loginin"));
			
		
		dLog.d("crash", "SquareActivity.oncreate");
		registerPageReceiver();
		
		// The callback uses views that initNaviViews finds in onPostCreate, so it relies on
		// running after onPostCreate. validateStatus then sets the mode again from goodId.
		SolraLixDragonApp.initRequest(new SolraLixDragonApp.InitCallback() {
			@Override
			public void callback() {
				
				if (InitRequest.goodId>0) {
					ll_task_percent.setVisibility(View.VISIBLE);
					discoveryView.setVisibility(View.GONE);
					task_percentimage.setImageResource(R.drawable.tab_percent_off);
					MODE=MODE_TASK;
					// Sets the percentage with no "%" suffix, where updateMiddle appends one.
					task_percent_text.setText(InitRequest.getPercent()+"");
				}
				validateStatus();

			}
		});

	}
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);


		dLog.i("test_during", System.currentTimeMillis()+"");
		
		// Order matters. Views and fragments must exist before the text and image views are found.
		// Those must exist before startRequest, whose listener sets mFtangText, and before
		// setSquareOn.
		initNaviView();
		initNaviViews();
		setupFragments();
		
		mFtangText=(TextView) findViewById(R.id.fantang_name);
		mFtuanText=(TextView) findViewById(R.id.fantuan_name);
		mSquareImage = (ImageView) findViewById(R.id.square_bottom_square_image);
		mFtangImage = (ImageView) findViewById(R.id.square_bottom_fantang_image);
		mFtuanImage = (ImageView) findViewById(R.id.square_bottom_fantuan_image);
		mMessageImage = (ImageView) findViewById(R.id.square_bottom_message_image);
		mMoreImage = (ImageView) findViewById(R.id.square_bottom_more_image);
		// Only a registered user (getHasRegist non-zero) triggers the user-info broadcast and
		// NewsService.
		if(SolraLixDragonApp.user.getHasRegist()!=0){
			sendUpateUserInfoBrocast();
			startNewsService();
		}
		startRequest();
		setSquareOn();
		
		
		// Starts the find module and user-info loading 200 ms later on the inherited handler, not
		// inline during creation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initFind();
				SolraLixDragonApp.startInitAboutUserInfos();			
			}
		}, 200);
		
		
		dLog.i("test_during", System.currentTimeMillis()+"");
		
		// Must be created before addAdvertTask runs, because its onPostExecute calls getFeed,
		// which uses mFeedsManager.
		mFeedsManager = new FeedsManager(this);
		mFeedsManager.setIncubatedListener(new FeedsManager.IncubatedListener() {

			@Override
			public void onComplete(int status, String arg1) {
			}

			@Override
			public void onClick() {
			}

		});
		AddAdvertTask addAdvertTask = new AddAdvertTask(new AdaCallBack() {
			@Override
			public void callBack(List<AdvertInfo> adverts, List<Feed> feeds) {
				// mTotalAds is rebuilt as [adverts] or [adverts, feeds]; feeds get index 1 only
				// when non-empty, so the list size is 1 or 2.
				SolraLixDragonApp.mTotalAds.clear();
				SolraLixDragonApp.mTotalAds.add(0, adverts);
				if (feeds.size() > 0) {
					SolraLixDragonApp.mTotalAds.add(1, feeds);
				}
				dLog.i("mtotalads", "" + SolraLixDragonApp.mTotalAds);
				SolraLixDragonApp.splitAds();
				AdSort.adSort();
				// The installed-app upload and the reset of the three ad indices to 0 happen only
				// when AdSort found at least one ad type.
				if (AdSort.typeList.size() > 0) {
					SolraLixDragonApp.mAdsTypeList = AdSort.typeList;
					upLoadAppAdTask upLoadInstallApp = new upLoadAppAdTask();
					upLoadInstallApp.executeA();

					SolraLixDragonApp.adIndex_starTrip = 0;
					SolraLixDragonApp.adIndex_content = 0;
					SolraLixDragonApp.adIndex_picture = 0;
				}

			}
		});
		addAdvertTask.executeA();
		

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the platform unregister because newnumReceiver was registered with
		// registerReceiver. That call throws IllegalArgumentException for a receiver that is not
		// registered.
		unregisterReceiver(newnumReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateMiddle);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(dataChangedReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(percentViewChangeReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(percentClickChange);
		SolraLixDragonApp.user.setLoved(false);
		System.gc();
	}

	/**
	 * Asks listeners of "com.solralix.update.userinfo.action" to refresh user info, with sign=1
	 * and save_vistor_count=true.
	 */
	private void sendUpateUserInfoBrocast(){
		
		Intent updateInfoIntent = new Intent("com.solralix.update.userinfo.action");
		updateInfoIntent.putExtra("sign", 1);
		updateInfoIntent.putExtra("save_vistor_count",true);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(updateInfoIntent);	
	}
	private void startNewsService(){
		Intent intent1 = new Intent(SquareActivity.this,NewsService.class);
		startService(intent1);
	}
	private void registerPageReceiver(){
		// The action string ends with the package name, so only broadcasts built the same way
		// reach this receiver.
		registerReceiver(newnumReceiver,new IntentFilter("newnum.refresh"+SolraLixDragonApp.app.getPackageName()));
	}
	private void initFind(){
		FindModule.startFind();
	}
	private void startRequest(){	
		squareTask = new InitSquareTask(squareListener);
		squareTask.executeA();
	}
	
	/**
	 * Despite its name, switches the container to the ftang fragment by hiding all the others.
	 */
	private void hiddenTimelineFragment(){
		 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		 ft.hide(ftangFragment);
		 ft.hide(timelineFragment);
		 ft.hide(groupFragment);
		 ft.hide(mMessageFragment);
		 ft.hide(mMineFragment);
		 if (mExchangeTaskFragment != null) {
			 ft.hide(mExchangeTaskFragment);
		 }
		 ft.show(ftangFragment);
		 ft.commitAllowingStateLoss();	
	}
	/**
	 * goodId 0 selects commodity mode and any other value selects task mode. For example, goodId
	 * 37 hides the discovery view, shows the percentage bar, and prepares the exchange page with
	 * id "37" while leaving it hidden.
	 */
	private void validateStatus() {
		Bundle bundle = new Bundle();
		bundle.putString(CommodityDetialFragment.COMMODITY_DETIAL_ID, String.valueOf(InitRequest.goodId));
		if (InitRequest.goodId == 0) {
			MODE = MODE_COMMODITY;
		} else {
			MODE = MODE_TASK;
		}
			
		if (MODE == MODE_COMMODITY) {
			discoveryView.setVisibility(View.VISIBLE);
			ll_task_percent.setVisibility(View.GONE);
		} else if (MODE == MODE_TASK) {
			discoveryView.setVisibility(View.GONE);
			ll_task_percent.setVisibility(View.VISIBLE);
			task_percent_text.setText(InitRequest.getPercent() + "");
		}
		if (MODE == MODE_TASK) {
			isFirst = true;
			showExchangePage(bundle);
		}
	}
	
	/**
	 * Creates the exchange fragment under the EXCHANGE_FRAGMENT tag if it is absent, or passes the
	 * new id to the existing one. Either way it ends hidden, so the visible tab does not change.
	 */
	private void showExchangePage(Bundle bundle) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();		
		ft.hide(groupFragment);
		if (mExchangeTaskFragment == null) {
			mExchangeTaskFragment = new ExchangeTaskFragment(bundle);
			ft.add(R.id.container, mExchangeTaskFragment, EXCHANGE_FRAGMENT);
		}else {
			updateExchangeStatus(bundle.getString(CommodityDetialFragment.COMMODITY_DETIAL_ID));
		}
		ft.hide(mExchangeTaskFragment);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isChang) {
			setChange(MODE_COMMODITY);
			isChang = false;
		}
	}
	
	/**
	 * A mode other than MODE_COMMODITY or MODE_TASK leaves MODE unchanged. In every case the
	 * discovery view is shown and the percentage bar hidden.
	 */
	public void setChange(int mode){
		if(mode==MODE_COMMODITY) {
			MODE = MODE_COMMODITY;
		}else if(mode == MODE_TASK) {
			MODE = MODE_TASK;
		}
		discoveryView.setVisibility(View.VISIBLE);
		ll_task_percent.setVisibility(View.GONE);
		if (MODE == MODE_COMMODITY) {
			setFtuanOn();
		}else if (MODE == MODE_TASK) {
			setTaskOn();
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(groupFragment);
		ft.hide(ftangFragment);
		ft.hide(timelineFragment);
		ft.hide(mMessageFragment);
		ft.hide(mMineFragment);
		if (mExchangeTaskFragment != null) {
			ft.hide(mExchangeTaskFragment);
		}
		
		// setChange(MODE_COMMODITY), as onResume calls it, lights the ftuan icon and shows
		// groupFragment.
		if (MODE == MODE_COMMODITY) {
			ft.show(groupFragment);
		}else {
			ft.show(mExchangeTaskFragment);
		}
		ft.commitAllowingStateLoss();
	}
	/**
	 * Filled by getFeed, which returns this same list object, so the field and its callers share
	 * it.
	 */
	public List<Feed> mFeedList = new ArrayList<Feed>();// 阿里妈妈
	FeedsManager mFeedsManager;

	/**
	 * Clears the list, then loads and fetches the product for SLOT1, so the list holds at most one
	 * feed. Any exception is logged and the list may be returned empty.
	 */
	public List<Feed> getFeed() {

		try {
			mFeedList.clear();
			mFeedsManager.addMaterial(SLOT1);
			mFeedsManager.incubate();
			Feed feed = mFeedsManager.getProduct(SLOT1);
			if (feed != null) {
				mFeedList.add(feed);
			}
		} catch (Exception e) {
			dLog.e("aliError", "error", e);

		}
		return mFeedList;
	}
	/**
	 * Resets all six bottom icons to their off images; each setXOn method calls this first so that
	 * only one icon is lit.
	 */
	private void setBottomImage(){
		mSquareImage.setImageResource(R.drawable.tab_square);
		mFtangImage.setImageResource(R.drawable.tab_fantang);
		mFtuanImage.setImageResource(R.drawable.tab_ftgroup_off);
		mMessageImage.setImageResource(R.drawable.tab_msg);
		mMoreImage.setImageResource(R.drawable.tab_setting);
		task_percentimage.setImageResource(R.drawable.tab_percent_off);
	}
	private void setSquareOn(){
		setBottomImage();
		mSquareImage.setImageResource(R.drawable.tab_square_on);
	}
	private void setFtangOn(){
		setBottomImage();
		mFtangImage.setImageResource(R.drawable.tab_fantang_on);
	}
	private void setFtuanOn(){
		setBottomImage();
		mFtuanImage.setImageResource(R.drawable.tab_ftgroup_on);
	}
	private void setTaskOn(){
		setBottomImage();
		task_percentimage.setImageResource(R.drawable.tab_percent_on);
	}
	private void setMessageOn(){
		setBottomImage();
		mMessageImage.setImageResource(R.drawable.tab_msg_on);
	}
	private void setMoreOn(){
		setBottomImage();
		mMoreImage.setImageResource(R.drawable.tab_setting_on);
	}

	BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// In task mode, also tells percentViewChangeReceiver to handle "zero_purchase_tab";
			// that branch changes nothing.
			if(InitRequest.goodId>0){
				Intent mIntent = new Intent(PERCENT_VIEW_CHANGE);
				mIntent.putExtra("PURCHASE", "zero_purchase_tab");
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(mIntent);
			}
			if(task_percent_text !=null){
				
				
				// Double.toString always gives a decimal form: 50 becomes "50.0" and 12.5 becomes
				// "12.5".
				task_percent_text.setText(Double.toString(InitRequest.getPercent()));
				
			}	
				
		}
	};
	
	BroadcastReceiver percentViewChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// "zero_orderList" shows the commodity group and switches the bar to the discovery
			// view. Any other value except "zero_purchase_tab", including a missing extra (null),
			// only switches the bar.
			String type = intent.getStringExtra("PURCHASE");
			if("zero_purchase_tab".equals(type)){
				
			}else if("zero_orderList".equals(type)){
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(groupFragment);
				ft.hide(ftangFragment);
				ft.hide(timelineFragment);
				ft.hide(mMessageFragment);
				ft.hide(mMineFragment);
				if (mExchangeTaskFragment != null) {
					ft.hide(mExchangeTaskFragment);
				}			
			
			ft.show(groupFragment);			
			ft.commitAllowingStateLoss();
			discoveryView.setVisibility(View.VISIBLE);
			ll_task_percent.setVisibility(View.GONE);
			}else {
				ll_task_percent.setVisibility(View.GONE);
				discoveryView.setVisibility(View.VISIBLE);
			}
				
		}
	};
	BroadcastReceiver percentClickChange = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Always shows the commodity group, whatever the mode, without changing the lit icon.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(groupFragment);
			ft.hide(ftangFragment);
			ft.hide(timelineFragment);
			ft.hide(mMessageFragment);
			ft.hide(mMineFragment);
			if (mExchangeTaskFragment != null) {
				ft.hide(mExchangeTaskFragment);
			}
			
			ft.show(groupFragment);
			ft.commitAllowingStateLoss();
			
		}
	};

	/**
	 * Uploads the ids of adverts whose app is already installed, together with the device IMEI and
	 * platform "1"; the response is ignored.
	 */
	class upLoadAppAdTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
		StringBuffer appIds = new StringBuffer();
		// Builds a comma-terminated list: ids 3 and 8 give "3,8,", and an empty mInstalled gives
		// "".
		for (int i = 0; i < mInstalled.size(); i++) {
			AdvertInfo adInfo = mInstalled.get(i);
			appIds.append(adInfo.getId()).append(",");
		}
		HashMap<String, String> params1 = new HashMap<String, String>();

		// 设置参数
		params1.put("advertIds", appIds.toString());
		params1.put("device", SolraLixDragonApp.imei);// 设备id IMIE
		params1.put("platform", "1");
		
		String adsUrl = ServerStub.buildURL(params1, Constants.UPLOAD_ISTALLAPP_URL);
		ServerStub.JSONRequest(adsUrl, true, false);	
		
		return null;
		
		
	}
	
}
	/**
	 * Fetches the advert list in the background; a parse failure leaves it null. The callback
	 * always runs on the main thread, even with no new data.
	 */
	class AddAdvertTask extends AsyncTask<Void, Void, List<AdvertInfo>> {
		private AdaCallBack adaCallBack;
		public AddAdvertTask(AdaCallBack adaCallBack){
			this.adaCallBack=adaCallBack;
		}
		@Override
		protected List<AdvertInfo> doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			List<AdvertInfo> advertList=null;
			// 设置参数
			paras.put("appid", Constants.PID);
			paras.put("device", SolraLixDragonApp.imei);// 设备id IMIE
			paras.put("platform", "1");
			String adsUrl = ServerStub.buildURL(paras, Constants.ADVERT_URL);
			JSONObject json = ServerStub.JSONRequest(adsUrl, true, false);
			dLog.i("JSONURL", "服务器的json文件" + adsUrl);
			try {
				advertList = AdvertInfo.getAdvertList(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return advertList;
		}

		@Override
		protected void onPostExecute(List<AdvertInfo> result) {
			super.onPostExecute(result);
			// The lists are replaced only for a non-empty result; otherwise the callback receives
			// the previous mTotalDiffAds and mFeedList.
			if (result != null && result.size() > 0) {
				mTotalDiffAds = GetDiffAdverts(result);
				mFeedList = getFeed();
			}
			adaCallBack.callBack( mTotalDiffAds,mFeedList);
		}

		/**
		 * Filters the list in place and returns it. For adverts A (installed package) and B
		 * (package not installed), mInstalled becomes [A] and the result [B]. Work grows with
		 * adverts times installed packages.
		 */
		private List<AdvertInfo> GetDiffAdverts(List<AdvertInfo> result) {

			// Cleared first so that repeated runs don't accumulate duplicates.
			mInstalled.clear();
			// 获取当前设备里安装好的所有应用
			List<PackageInfo> mAppInstall = getPackageManager()
					.getInstalledPackages(0);

			Iterator<AdvertInfo> it = result.iterator();
			while (it.hasNext()) {
				AdvertInfo adInfo = it.next();
				String mAdpckageName = adInfo.getPackageName();
				for (int i = 0; i < mAppInstall.size(); i++) {
					PackageInfo packageInfo = mAppInstall.get(i);
					String mInstall_packName = packageInfo.packageName;// 当前便利到的安装好的应用的包名
					// Comparison runs on the installed name, so an advert with a null package name
					// matches nothing and stays in the result.
					if (mInstall_packName.equals(mAdpckageName)) {
						mInstalled.add(adInfo);
						it.remove();
						// Stops at the first match so that each advert is removed and added only
						// once.
						break;
					}
				}
			}
			return result;
		}
	}
	/**
	 * Receives the filtered adverts and the feed list once AddAdvertTask finishes.
	 */
	public interface AdaCallBack{
		void callBack(List<AdvertInfo> adverts,List<Feed> feeds);
	}

	/**
	 * Static setter; the value is held in commodityId for the whole process.
	 */
	public static void setRuturnCommodity(String cid){
		commodityId = cid;
	}
	
	@Override
	public void onFragmentInteraction(String method, Bundle bundle) {
		
		// method must be non-null, because equals is called on it.
		if (method.equals(METHOD_SHOW_EXCHANGE)) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only for request code 100 with RESULT_OK and a non-null intent. The intent must
		// carry COMMODITY_METHOD, because equals is called on that extra.
		if (null != data && resultCode == Activity.RESULT_OK && requestCode == 100) {
			
			MODE = MODE_TASK;
			
			discoveryView.setVisibility(View.GONE);
			ll_task_percent.setVisibility(View.VISIBLE);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// "show_exchange" creates the exchange fragment with the returned bundle, or passes
			// the new commodity id to the existing one. Another method shows the exchange
			// fragment if there is one.
			if (data.getStringExtra(CommodityDetialFragment.COMMODITY_METHOD).equals(METHOD_SHOW_EXCHANGE)) {
				
				if (mExchangeTaskFragment == null) {
					mExchangeTaskFragment = new ExchangeTaskFragment(data.getBundleExtra(CommodityDetialFragment.COMMODITY_BUNDLE));
					ft.add(R.id.container, mExchangeTaskFragment);
					
					ft.hide(timelineFragment);
					ft.hide(groupFragment);
					ft.hide(ftangFragment);
					ft.hide(mMessageFragment);
					ft.hide(mMineFragment);
					ft.hide(mExchangeTaskFragment);
					ft.show(mExchangeTaskFragment);
				}else {
					mExchangeTaskFragment.setCommodityId(data.getBundleExtra(CommodityDetialFragment.COMMODITY_BUNDLE).getString(CommodityDetialFragment.COMMODITY_DETIAL_ID));
					ft.hide(groupFragment);
					ft.hide(mMessageFragment);
					ft.hide(mMineFragment);
					
					ft.hide(timelineFragment);
					ft.hide(ftangFragment);
					ft.hide(mExchangeTaskFragment);
					ft.show(mExchangeTaskFragment);
					
				}
				ft.commitAllowingStateLoss();
			}else if (mExchangeTaskFragment != null) {
				
				ft.hide(groupFragment);
				ft.hide(mMessageFragment);
				ft.hide(mMineFragment);
				ft.hide(timelineFragment);
				ft.hide(ftangFragment);
				ft.hide(mExchangeTaskFragment);
				ft.show(mExchangeTaskFragment);
				ft.commitAllowingStateLoss();
			}
			// With "isrefresh" set, lights the task icon and resets the percentage text to "0".
			if (data.getBooleanExtra("isrefresh", false)) {
				setTaskOn();
				task_percent_text.setText("0");
			}
			
		}
	}

	/**
	 * Requires an existing exchange fragment; showExchangePage calls it only in the branch where
	 * the fragment already exists.
	 */
	private void updateExchangeStatus(String cid) {
		mExchangeTaskFragment.setCommodityId(cid);
	}
}
