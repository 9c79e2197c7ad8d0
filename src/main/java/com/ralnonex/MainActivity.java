/*
 * Runs the app's home screen: a full-screen splash, then a route to the tutorial, login or terms
 * dialog, then three pages (me, family, friends) shown in a view pager inside a vertical scroll
 * view. Two tab hosts mirror the pager: a fixed one in the scroll content and a floating copy that
 * updateTabBarTask shows once the scroll passes the top statistics layout, and their listeners
 * keep both hosts and the pager on the same position. Server tasks and C2DM broadcasts end by
 * running refreshViewTask, which updates request badges and calls setupTabContent to resize the
 * pager for the current page. onCreate must build the handler, database, tab hosts and pager
 * before any posted task runs. The database stays open until onDestroy.
 */
package com.ralnonex;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.ralnonex.Engage.AppRater;
import com.ralnonex.Server.AcceptRejectInvitationTask;
import com.ralnonex.Server.DownloadStatisticsTask;
import com.ralnonex.Server.GetPostCallInvitePolicyTask;
import com.ralnonex.Server.UpdateServerTask;
import com.ralnonex.Service.AlwaysRunningService;
import com.ralnonex.Service.DB.DBHelper;
import com.ralnonex.Settings.SettingsActivity;
import com.ralnonex.Tutorial.TutorialActivity;
import com.ralnonex.login.RalnonexLoginActivity;
import com.ralnonex.ui.RalnonexDialog;
import com.ralnonex.ui.RalnonexScrollView;
import com.ralnonex.ui.RalnonexTabTextView;
import com.ralnonex.ui.RalnonexViewPager;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Also listens to the view pager, so swipes drive tab selection and the pager's height.
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Positions shared by tabs and pager pages, so one index selects the same page in both tab
	 * hosts and the pager.
	 */
	public static final int POS_ME = 0;
	public static final int POS_FAMILY = 1;
	public static final int POS_FRIENDS = 2;
	/**
	 * In dp, scaled by density in updateListFiller as the height of the area above the pager.
	 */
	public static final	int UPPER_HEIGHT = 293;
	/**
	 * Static so the static increaseViewPagerHeight can reach it, which means it holds the pager of
	 * the most recently created instance.
	 */
	private static RalnonexViewPager viewPager;
	private PagerAdapter pagerAdapter;
	
	public static final String C2DM_INTENT_ACTION_REGISTRATION = "registration";
	public static final String C2DM_INTENT_ACTION_MESSAGE = "message";
	public static final String C2DM_RECEIVER_INTENT_FILTER = "com.ralnonex.c2dm_message_received";
	
	public static final String INTENT_EXTRA_GO_LOGIN = "go_login";
	public static final String INTENT_EXTRA_FROM_TUTORIAL = "from_tutorial";
	public static final String INTENT_EXTRA_NO_SPLASH = "no_splash";
	
	/**
	 * Page last built by setupTabContent; onPageScrollStateChanged compares the current tab to it
	 * and rebuilds only on a mismatch.
	 */
	int lastSetTab = 0;
	
	/**
	 * mTabHost is the fixed bar from android.R.id.tabhost and fTabHost the floating bar;
	 * updateTabBarTask switches which one is visible.
	 */
	private TabHost mTabHost = null, fTabHost = null;
	private TabHost.OnTabChangeListener mTabHostListener = null, fTabHostListener = null;
	private RalnonexScrollView mScrollView;
	private TabWidget mTabWidget, fTabWidget;
	
	private View mArrowFamily, mArrowFriends, fArrowFamily, fArrowFriends;
	
	RalnonexApplication app;
	BroadcastReceiver c2dmReceiver;
	IntentFilter c2dmIntentFilter;
	View topBar;
	View floatingBar;
	/**
	 * Scroll position last read by updateTabBarTask.
	 */
	int scrollOffset = 0;
	DBHelper dbhelper;
    SQLiteDatabase dbholder;
	
	private LinearLayout topLayout;
	View familyListFiller = null;
	View friendsListFiller = null;
	View tipsView = null;
	LinearLayout scrollContent = null;
	View acceptRejectContainer = null;
	/**
	 * Gets six entries, three per tab host. createTabView inserts at the tab position, so the
	 * floating host's views end up before the fixed host's: [f0, f1, f2, m0, m1, m2], and i % 3
	 * gives each entry's tab.
	 */
	private ArrayList<RalnonexTabTextView> tabTextViews	= new ArrayList<RalnonexTabTextView>(6);
	private Dialog mSplashDialog =  null;
	private Dialog mRateUsDialog = null;
	private Dialog mEulaDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Session is closed in onDestroy.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.main);
		// Must exist before showSplashScreen, which posts its delayed routing step to it.
		handler = new Handler();
		
		app = (RalnonexApplication)getApplication();
	
		// do not show splash screen if the starting intent asks to skip it
		if (!getIntent().hasExtra(INTENT_EXTRA_NO_SPLASH))
			showSplashScreen();
		
		// Opened before intialiseViewPager, which reads "me" statistics from it.
		setDBHolder();
		SetupAlwaysRunningService();
    
        // c2dm
        c2dmIntentFilter = new IntentFilter("com.ralnonex.NEW_REGID");
        // Only builds the receiver; it is registered in doOnlyIfEulaAccepted and unregistered in
        // onPause.
        setupC2dmReceiver();
		// Assigns both hosts and both listeners, so it must run before getTabWidget and
		// initialiseTabHost.
		setupTabHost();
		mTabWidget = mTabHost.getTabWidget();
		fTabWidget = fTabHost.getTabWidget();
		
		// Start with the fixed bar showing; updateTabBarTask swaps the two later as the user
		// scrolls.
		fTabWidget.setVisibility(View.GONE);
		mTabWidget.setVisibility(View.VISIBLE);
		
		mScrollView = (RalnonexScrollView)findViewById(R.id.scrollview_main);
		scrollContent = (LinearLayout)findViewById(R.id.scroll_content);
		topLayout = (LinearLayout)findViewById(R.id.this_week_statistics);
		
		fArrowFamily = findViewById(R.id.floating_family_arrow_down);
		fArrowFriends = findViewById(R.id.floating_friends_arrow_down);
		mArrowFamily = findViewById(R.id.family_arrow_down);
		mArrowFriends = findViewById(R.id.friends_arrow_down);
		familyListFiller = findViewById(R.id.family_list_filler);
		friendsListFiller = findViewById(R.id.friends_list_filler);
		
		// Each host gets three tabs in POS_ME, POS_FAMILY, POS_FRIENDS order, which filling
		// tabTextViews depends on.
		initialiseTabHost(savedInstanceState, mTabHost, mTabHostListener);
		initialiseTabHost(savedInstanceState, fTabHost, fTabHostListener);
		intialiseViewPager();
		setUpRalnonexScrollView();
		
		// select the tab requested by the intent, or the saved one
		String tab_type = getIntent().getStringExtra("type");
		if (tab_type != null && tab_type.equals("type_family")){
			mTabHost.setCurrentTab(POS_FAMILY);
			fTabHost.setCurrentTab(POS_FAMILY);
		} else if (tab_type != null && tab_type.equals("type_friends")){
			mTabHost.setCurrentTab(POS_FRIENDS);
			fTabHost.setCurrentTab(POS_FRIENDS);
		} else if (savedInstanceState != null) {
			// The saved tag is the tab title written by onSaveInstanceState.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
			fTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		} else {
			mTabHost.setCurrentTab(POS_ME);
			fTabHost.setCurrentTab(POS_ME);
		}
		
		topBar = findViewById(R.id.fixed_tab_top);
		floatingBar = findViewById(R.id.floating_tab_top);

		UIDataUpdater.setupActionBar(this);
		
		// Runs at once on the UI thread rather than being posted, so avatar and exposure views
		// fill before the first frame.
		updateViewTask.run();
	}
	
	/**
	 * Also called lazily wherever dbholder is found null.
	 */
	private void setDBHolder(){
		dbhelper = new DBHelper(this);
        dbholder = dbhelper.getWritableDatabase();
	}
	
	@Override
	public void onDestroy(){
		// The database is closed before its helper; later reads through setDBHolder callers would
		// reopen it.
		dbholder.close();
		dbholder = null;
		dbhelper.close();
		dbhelper = null;
		BugSenseHandler.closeSession(this);
		super.onDestroy();
	}
	
	/**
	 * Toggles the info bubble between visible and invisible and logs which way it went; does
	 * nothing if the bubble is not in the layout.
	 */
	public void onInfoClicked(View view) {
		View bubble = findViewById(R.id.imageview_bubble_info);
		if (bubble != null) {
			if (bubble.getVisibility() == View.VISIBLE) {
				bubble.setVisibility(View.INVISIBLE);;
				RalnonexFlurry.logMainActivityEvent("i_bubble_disappear");
			} else {
				bubble.setVisibility(View.VISIBLE);
				RalnonexFlurry.logMainActivityEvent("i_bubble_appear");
			}
			
			// Redraws the scroll view so the bubble's change shows within it.
			mScrollView.invalidate();
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so it opens settings and does nothing else.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void dismissEulaDialog(){
		// dismiss can throw if the dialog's window is gone; the exception is ignored and the field
		// is cleared either way.
		if (mEulaDialog != null) { try { mEulaDialog.dismiss(); } catch (Exception e) {}; mEulaDialog = null; }
	}
	
	/**
	 * Shows the product's splash screen when created.
	 */
	private Handler handler = null;
	/**
	 * Shows a full-screen dialog, and after 3800 ms checks the phone type, first-time use and
	 * login state to choose the next screen.
	 */
	private void showSplashScreen() {
		Log.d(TAG, "showSplashScreen");
		mSplashDialog = new Dialog(this, R.style.SplashScreen);
		mSplashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    mSplashDialog.setContentView(R.layout.splash_layout);
	    mSplashDialog.setOnCancelListener(new OnCancelListener(){
	    	public void onCancel(DialogInterface dialog) {
	    		// The splash's delayed step below must not open a screen for a closed app.
	    		handler.removeCallbacksAndMessages(null);
				finish();
			}
	    });
   	    mSplashDialog.show();
   	    
		// Set Runnable to remove splash screen just in case
		handler.postDelayed(new Runnable() {
			public void run() {
				// On an unsupported phone only the warning dialog is opened; the splash is not
				// removed here.
				if (!app.isPhoneTypeSupported(MainActivity.this)) {
					phoneTypeNotSupported();
				} else {
					// First-time users leave this activity for the tutorial, fading it out.
					if (app.isFirstTimeUser()){
						Log.d(TAG, "fist time, show tutorial");
						Intent tutorial = new Intent(MainActivity.this, TutorialActivity.class);
						startActivity(tutorial);
						finish();
						overridePendingTransition(0, R.anim.fade_out);
					
					} else {
						// Login opens over this screen; removing the splash afterwards opens the
						// terms dialog only when login has already finished.
						if (!app.hasUserFinishedLogin()){
							showLoginScreen();
						}
						removeSplashScreen();
					}
				}
			}
		}, 3800);
	}
	
	/**
	 * The "from" extra of 0 is passed to the login screen as given.
	 */
	private void showLoginScreen() {
		Intent login = new Intent(MainActivity.this, RalnonexLoginActivity.class);
 		login.putExtra("from", 0);
		startActivity(login);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	/**
	 * Either choice ends this activity: the button opens the web page first, and cancelling just
	 * finishes.
	 */
	private void phoneTypeNotSupported() {
		RalnonexFlurry.logEvent("not_supported_dialog_displayed");
		final RalnonexDialog dialog = new RalnonexDialog(this);
		dialog.setContentView(R.layout.phone_type_not_supported);
		dialog.fixBackgroundRepeat(dialog.findViewById(R.id.bg_layout));
		
		Button button = (Button)dialog.findViewById(R.id.button_goto_website);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://www.website.example"));
				startActivity(intent);
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Removes the Dialog that displays the splash screen
	 */
	protected void removeSplashScreen() {
	    // Clearing the field makes later calls do nothing, including the delayed splash step after
	    // onStop has already dismissed it.
	    if (mSplashDialog != null) {
	        mSplashDialog.dismiss();
	        mSplashDialog = null;
	        if (!app.getEulaAccepted() && app.hasUserFinishedLogin()) 
	        	launchEulaDialog();
	    }
	}
	
	/**
	 * Replaces any open terms dialog. Accept stores acceptance, starts the work gated on it and
	 * unlocks scrolling; View opens the full text; cancelling finishes the activity.
	 */
	private void launchEulaDialog(){
		if (mEulaDialog != null) { try { mEulaDialog.dismiss(); } catch (Exception e) {}; mEulaDialog = null; }
		mEulaDialog = new RalnonexDialog(this);
		mEulaDialog.setContentView(R.layout.terms_conditions_layout);
		((RalnonexDialog)mEulaDialog).fixBackgroundRepeat(mEulaDialog.findViewById(R.id.bg_layout));
		// Touches outside do not close it, though the back key still cancels and so finishes.
		mEulaDialog.setCanceledOnTouchOutside(false);
		
		Button acceptButton = (Button)mEulaDialog.findViewById(R.id.button_eula_accept);
		Button viewButton = (Button)mEulaDialog.findViewById(R.id.button_eula_view);
		
		acceptButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				RalnonexFlurry.logEvent("eula_dialog_accept_selected");
				Log.d(TAG, "eula_dialog_accept_selected");
				dismissEulaDialog();
				app.setEulaAccepted();
				doOnlyIfEulaAccepted();
				mScrollView.setIsScrollable(true);
			}
		});
		
		viewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "eula_dialog_view_selected");
				RalnonexFlurry.logEvent("eula_dialog_view_selected");
				dismissEulaDialog();
				Intent eula = new Intent(MainActivity.this, EulaActivity.class);
				// With NO_HISTORY the terms screen leaves no back-stack entry; coming back runs
				// onResume, which shows this dialog again while terms are still not accepted.
				eula.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				try {
					startActivity(eula);
				} catch (Exception e) {
				}
			}
		});
		
		mEulaDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissEulaDialog();
				finish();
			}
		});
		
		// Shown only when a running task's base activity belongs to this package.
		if (isActivityRunning())
			mEulaDialog.show();
	}
	
	/**
	 * Scans every running task and returns true on the first whose base activity is in this app's
	 * package. The match is on the package, not on this activity.
	 */
	private boolean isActivityRunning() {
		ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
		List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for(int i = 0; i < procInfos.size(); i++) {
			if (procInfos.get(i).baseActivity.getPackageName().equals(this.getPackageName())){
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStart(){
		super.onStart();
		Log.i(TAG, "onStart()");
		RalnonexFlurry.onStartSession((Context)this);
		RalnonexFlurry.logEvent("main_activity_entered_new");
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		RalnonexFlurry.onEndSession((Context)this);			
		// With the field cleared, removeSplashScreen does nothing when the delayed step fires, and
		// onResume's terms check, which needs mSplashDialog to be null, can go ahead.
		if (mSplashDialog != null){
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}
	
	
	public void onTipsViewClicked(View view) {
		RalnonexFlurry.logMainActivityEvent("retro_button_pressed");
		Intent intent = new Intent(MainActivity.this, RetroPhoneProductActivity.class);
		// SINGLE_TOP reuses the target activity if it is already on top instead of stacking
		// another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		
		// en login
		if (!app.hasUserFinishedLogin() && getIntent().hasExtra(INTENT_EXTRA_NO_SPLASH))
				showLoginScreen();
		else if (!app.getEulaAccepted() && mSplashDialog == null && app.hasUserFinishedLogin()) {
				launchEulaDialog();
		} else {
			// Returning to the top brings back the fixed tab bar on the next updateTabBarTask run.
			mScrollView.scrollTo(mScrollView.getScrollX(), 0);
			handler.post(updateTabBarTask);
			if (app.getHasSkipTask()) {
				Log.i(TAG, "has cached skip task");
				// A skip step stored by the login flow is retried here.
				new RalnonexLoginActivity.SkipAsyncTask(this, app).execute();
			}
		
			doOnlyIfEulaAccepted();
		}
	}
	
	/**
	 * Returns at once until the terms are accepted, so registration, server tasks and the
	 * statistics download wait for acceptance. It runs on every resume and after Accept, and each
	 * call registers the receiver again to balance onPause.
	 */
	private void doOnlyIfEulaAccepted(){
		if (!app.getEulaAccepted())
			return;
		// Push messages and the registration result reach this screen while it is up; onPause
		// unregisters the receiver.
		IntentFilter filter = new IntentFilter(C2DM_RECEIVER_INTENT_FILTER);
		filter.addAction(C2DM_INTENT_ACTION_MESSAGE);
		filter.addAction(C2DM_INTENT_ACTION_REGISTRATION);
		registerReceiver(c2dmReceiver, filter);

		// register for c2dm if not registered yet
		if (!app.getC2dmRegistered())
			registerC2DM();
		
		// see if task exists from before and do it
		else if (app.getHasUploadTask())
			new UpdateServerTask(this, app).execute();
					
		// see if we have any start up post invite task
		if (app.getPostInviteActive())
			new GetPostCallInvitePolicyTask(this, app).execute();
		
		if (doesUserHaveGooglePlay()) {
			boolean b = AppRater.checkRateUsDialog(this);
			// The rate dialog is not shown while the splash is still up.
			if (b && mSplashDialog == null)
				showRateUsDialog();
		}
	
		// refreshViewTask is handed to the download task, so the tabs rebuild with the new
		// statistics.
		new DownloadStatisticsTask(this, app, refreshViewTask).execute();
	}
	
	/**
	 * True when some installed app can open the market details URI for this package.
	 */
	private boolean doesUserHaveGooglePlay() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralnonex"));
		PackageManager manager = getPackageManager();
	    return manager.resolveActivity(intent, 0) != null;
	}
	
	private void showRateUsDialog(){
		// Any earlier rate dialog is closed first so only one exists.
		if (mRateUsDialog != null) {
			try { mRateUsDialog.dismiss(); } catch (Exception e) {}
			mRateUsDialog = null;
		}
			
		mRateUsDialog = new RalnonexDialog(this);
		// AppRater fills and shows the dialog.
		mRateUsDialog.setCanceledOnTouchOutside(false);
		AppRater.showRateDialog(this, mRateUsDialog);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "on save instance state " + mTabHost.getCurrentTab());
		outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Listens for both the push message action and the registration result.
	 */
	private void setupC2dmReceiver() {
		c2dmReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A push message (C2DMReceiver sends it under C2DM_RECEIVER_INTENT_FILTER) triggers a
				// statistics reload. "registration" sets the upload and C2DM update flags before
				// pushing them to the server.
				if (action.compareTo(C2DM_INTENT_ACTION_MESSAGE) == 0 || action.compareTo(C2DM_RECEIVER_INTENT_FILTER) == 0) {
					Log.d(TAG, "Received C2DM Data Packet");
					new DownloadStatisticsTask(MainActivity.this, app, refreshViewTask).execute();

				} else if (action.compareTo(C2DM_INTENT_ACTION_REGISTRATION) == 0) {
					Log.d(TAG, "Received C2DM REgistration");
					// Both flags are set before the task starts so UpdateServerTask sees them.
					app.setHasUploadTask(true);
					app.setHasUpdateC2DMTask(true);
					new UpdateServerTask(MainActivity.this, app).execute();
				}
			}
		};
	}
	
	private void SetupAlwaysRunningService() {
	 	// Starts the service only on API level 12 and above.
	 	if (Build.VERSION.SDK_INT > 11) {
	 		Log.d(TAG, "level too high, start zombie service");
	 		Intent alwaysOnTop = new Intent(this, AlwaysRunningService.class);
	 		startService(alwaysOnTop);
	 	} else {
	 		Log.d(TAG, "level is safe, do nothing");
	 	}
	}
	/**
	 * Holds only a tag for the tabInfo map.
	 */
	static class TabInfo {
		 private String tag;
		 public TabInfo(String tag) {
		     this.tag = tag;
		     }
	}
	/**
	 * Builds both listeners, finds both hosts and calls setup(), which a TabHost outside a
	 * TabActivity needs before tabs can be added.
	 */
	private void setupTabHost() {
		
		mTabHostListener = new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabId) {
				// The modulo keeps the position in 0..2, the page range of the pager.
				int pos = mTabHost.getCurrentTab() % 3;
				Log.i(TAG, "mtab changed listener" + pos);
				mTabHost.setCurrentTab(pos);
				fTabHost.setCurrentTab(pos);
				viewPager.setCurrentItem(pos);
				setupTabContent(pos);
				// The bar state is recomputed now and at 50, 100 and 150 ms, so it catches the
				// scroll and height changes made by setupTabContent as layout settles.
				handler.post(updateTabBarTask);
				handler.postDelayed(updateTabBarTask, 50);
				handler.postDelayed(updateTabBarTask, 100);
				handler.postDelayed(updateTabBarTask, 150);
			}
		};
		
		fTabHostListener = new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabId) {
				int pos = fTabHost.getCurrentTab() % 3;
				Log.i(TAG, "ftab changed listener " + pos);
				
				// Jumping to the top first means the fixed bar is shown again when the pages
				// switch.
				mScrollView.scrollTo(mScrollView.getScrollX(), 0);
				fTabHost.setCurrentTab(pos);
				mTabHost.setCurrentTab(pos);
				viewPager.setCurrentItem(pos);
				setupTabContent(pos);
				handler.post(updateTabBarTask);
				handler.postDelayed(updateTabBarTask, 50);
				handler.postDelayed(updateTabBarTask, 100);
				handler.postDelayed(updateTabBarTask, 150);
			}
		};
		
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		fTabHost = (TabHost)findViewById(R.id.tabhost_floating);
		
		mTabHost.setup();
		
		fTabHost.setup();
		
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		fTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
	}
	
	/**
	 * Inflates the tab indicator, sets its title, shows the pending request count on the family
	 * and friends tabs, and records the text view for refreshViewTask.
	 */
	private View createTabView(final Context context, final String text, int index) {
		View tabView_bg = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		
		final RalnonexTabTextView tv = ((RalnonexTabTextView)tabView_bg.findViewById(R.id.tabsTitle));
		if (tv == null) {
			Log.i(TAG, "omg, impossible!");
		} else {
			tv.setText(text);
			
			if (index%3 == POS_FAMILY)
				tv.setRequestCount(app.getFamilyRequests().size());
			if (index%3 == POS_FRIENDS)
				tv.setRequestCount(app.getFriendRequests().size());
		
			// Inserting at the tab index gives the order noted at tabTextViews: after the fixed
			// host the list is [m0, m1, m2], and the floating host's inserts at 0, 1, 2 push those
			// to 3..5.
			tabTextViews.add(index, tv);
		}
		return tabView_bg;
	}
	
	/**
	 * The TabFactory set here replaces the content factory from getCustomizedTabSpec, so each
	 * tab's content is an empty view and the visible page comes from the pager.
	 */
	private void addTab(MainActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		tabHost.addTab(tabSpec);
		// Both hosts use the tags "Tab1" to "Tab3", so the second host's entries replace the
		// first's in the map.
		this.tabInfo.put(tabInfo.tag, tabInfo);
	}
	
	/**
	 * Gives each tab an empty view with zero minimum size, so the tab host adds no visible
	 * content.
	 */
	class TabFactory implements TabHost.TabContentFactory{
	    private final Context mContext;

	    public TabFactory(Context context) {
	        mContext = context;
	    }
	    /** (non-Javadoc)
	     * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
	     */
	    public View createTabContent(String tag) {
	        View v = new View(mContext);
	        v.setMinimumWidth(0);
	        v.setMinimumHeight(0);
	        return v;
	    }
	}
	
	/**
	 * Keyed by TabInfo tag, filled by addTab.
	 */
	private HashMap<String, TabInfo> tabInfo = new HashMap<String, TabInfo>();

	/**
	 * The tab's tag is its title, which onSaveInstanceState stores and onCreate restores by tag.
	 */
	private TabHost.TabSpec getCustomizedTabSpec(TabHost tabHost, String title, int pos) {
		
		final RalnonexTabTextView tv = new RalnonexTabTextView(this, null);
		
		View tabView = createTabView(tabHost.getContext(), title, pos);
		
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(title).setIndicator(tabView).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return tv;
			}
			
		});
		
		return tabSpec;
	}
	
	private void initialiseTabHost(Bundle args, TabHost currentTabHost, TabHost.OnTabChangeListener listener) {
		TabHost.TabSpec tabSpec01 = getCustomizedTabSpec(currentTabHost, getString(R.string.tab_me), POS_ME);
        TabHost.TabSpec tabSpec02 = getCustomizedTabSpec(currentTabHost, getString(R.string.tab_family), POS_FAMILY);
        TabHost.TabSpec tabSpec03 = getCustomizedTabSpec(currentTabHost, getString(R.string.tab_friends), POS_FRIENDS);
        
        addTab(this, currentTabHost, tabSpec01, ( new TabInfo("Tab1")));
        addTab(this, currentTabHost, tabSpec02, ( new TabInfo("Tab2")));
        addTab(this, currentTabHost, tabSpec03, ( new TabInfo("Tab3")));
        
        mTabHost.setOnTabChangedListener(mTabHostListener);
        
        currentTabHost.getTabWidget().setSoundEffectsEnabled(true);
	}
	
	/**
	 * The "me" page gets its statistics array as the "me_data" argument; family and friends
	 * fragments start without arguments.
	 */
	private void intialiseViewPager() {
		
		Vector<Fragment> fragments = new Vector<Fragment>();
		
		Bundle args = new Bundle();
		
		if (dbholder == null)
			setDBHolder();
		
		int[] temp = app.getMyStatistics(dbholder);
		args.putIntArray("me_data", temp);
		
		fragments.add(Fragment.instantiate(this, TabFragmentMe.class.getName(), args));
		fragments.add(Fragment.instantiate(this, TabFragmentFamily.class.getName()));
		fragments.add(Fragment.instantiate(this, TabFragmentFriends.class.getName()));
		
		this.pagerAdapter = new RalnonexPagerAdapter(super.getSupportFragmentManager(), fragments);
		
		viewPager = (RalnonexViewPager) this.findViewById(R.id.main_screen_viewpager);
		// A limit of 2 keeps all three pages attached, so findViewById in setupTabContent can
		// reach family and friends views while another page is showing.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(this.pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * Every touch schedules the bar check at 0 to 800 ms so it follows a fling until it stops.
	 * Returning false leaves the touch to the scroll view.
	 */
	private void setUpRalnonexScrollView() {
		mScrollView.fullScroll(View.FOCUS_UP);
		mScrollView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.post(updateTabBarTask);
				handler.postDelayed(updateTabBarTask, 50);
				handler.postDelayed(updateTabBarTask, 100);
				handler.postDelayed(updateTabBarTask, 200);
				handler.postDelayed(updateTabBarTask, 400);
				handler.postDelayed(updateTabBarTask, 800);
				return false;
			}
		});
	}
	
	/**
	 * Sets the pager's height for one page: a fixed 355 dp for "me", and for family and friends
	 * the list height from UIDataUpdater plus any request box plus a filler that reaches the
	 * bottom of the screen.
	 */
	private void setupTabContent(int position) {
		Log.d(TAG, "setup tab content " + position);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewPager.getLayoutParams();
		
		if (position == POS_ME) {
			RalnonexFlurry.logMainActivityEvent("me_selected");
			lastSetTab = POS_ME;
			
			if (dbholder == null)
				setDBHolder();
			int[] temp = app.getMyStatistics(dbholder);
			UIDataUpdater.updateMeStatisticsView(viewPager, temp);
			// At 240 dpi this is 240 * 355 / 160 = 532.5, truncated to 532 px.
			params.height = convertDpToPixel(355);
		} else {
			Fragment fragment = ((RalnonexPagerAdapter)viewPager.getAdapter()).getItem(position);
			
			if (position == POS_FAMILY) {
				RalnonexFlurry.logMainActivityEvent("family_selected");
				lastSetTab = POS_FAMILY;
				
				View emptyView = null;
				
				if (fragment != null) {
					emptyView = ((TabFragmentFamily)(fragment)).refresh(app.getFamilyStatistics().size());	
				}
				
				UIDataUpdater.setInviteFamilyButton(this, app);
				familyListFiller  = findViewById(R.id.family_list_filler);
				UIDataUpdater.fetchFamilyListStats(app);
				params.height = UIDataUpdater.updateFamilyStatisticsView(this, emptyView, app);
				
				Log.i(TAG, "family after statistic view = " + params.height);
				// A height equal to the empty-view height means there are no entries, so the page
				// switches to its empty view and gets no filler.
				if (params.height == UIDataUpdater.getEmptyViewHeight(this) && fragment != null) {
					((TabFragmentFamily)fragment).toEmptyView();
					params.height =  updateFamilyFriendsRequest(position, app.getFamilyRequests(), params);
					Log.i(TAG, "family after update request = " + params.height);
				} else {
					params.height =  updateFamilyFriendsRequest(position, app.getFamilyRequests(), params);
					Log.i(TAG, "family after update request = " + params.height);
					params.height = updateListFiller(familyListFiller, params.height);
				}

			} else if (position == POS_FRIENDS) {
				RalnonexFlurry.logMainActivityEvent("friends_selected");
				lastSetTab = POS_FRIENDS;
				
				View emptyView = null;
				if (fragment != null) {
					emptyView = ((TabFragmentFriends)(fragment)).refresh( app.getFriendsStatistics().size());
				}

				UIDataUpdater.setInviteFriendsButton(this, app);
				friendsListFiller = findViewById(R.id.friends_list_filler);
				UIDataUpdater.fetchFriendsListStats(app);
				params.height = UIDataUpdater.updateFriendsStatisticsView(this, emptyView, app);

				Log.i(TAG, "friends after statistic view = " + params.height);
				if (params.height == UIDataUpdater.getEmptyViewHeight(this) && fragment != null) {
					((TabFragmentFriends)fragment).toEmptyView();
					params.height =  updateFamilyFriendsRequest(position, app.getFriendRequests(), params);
					Log.i(TAG, "friends after update request = " + params.height);
				} else {
					params.height =  updateFamilyFriendsRequest(position, app.getFriendRequests(), params);
					Log.i(TAG, "friends after update request = " + params.height);
					params.height = updateListFiller(friendsListFiller, params.height);
				}
			}
			viewPager.setLayoutParams(params);
		}
	}
	
	/**
	 * Grows the filler so pager plus filler reach the bottom of the screen. With a screen 800 px
	 * high, top view at 50, density 240 (so 1.5 * 293 = 439.5) and a pager of 200: diff = 750 -
	 * 640.5 = 109.5, plus 20 is 129.5, filler = 130, result 330.
	 */
	private int updateListFiller(View listFiller, int viewpagerHeight) {
		Log.i(TAG, "view pager height: " + viewpagerHeight);

		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		Log.i(TAG, "screen height: " + height );
		
		View topView = findViewById(R.id.topview);
		
		int[] loc = new int[2];
		topView.getLocationOnScreen(loc);
		int top = loc[1];
		
		Log.i(TAG, "top view location: " + top);
		
		float diff = height - top - (1 + this.getResources().getDisplayMetrics().densityDpi / 160f * UPPER_HEIGHT + viewpagerHeight);
	
		// With no room left, or no filler view, the height is returned unchanged and any filler is
		// hidden.
		if (diff > 0 && listFiller != null) {
			diff += 20;	
			Log.i(TAG, "diff = " + diff);
			LayoutParams params = (LayoutParams)listFiller.getLayoutParams();
			params.height = (int)(diff+0.5);
			listFiller.setLayoutParams(params);
			listFiller.setVisibility(View.VISIBLE);
			Log.i(TAG, "enable list filler");
			viewpagerHeight += (int)(diff+0.5);
			
		} else if (listFiller != null)
			listFiller.setVisibility(View.GONE);
		
		return viewpagerHeight;
		
	}
	
	/**
	 * Adds the given pixels to the current pager height; a negative value shrinks it.
	 */
	public static void increaseViewPagerHeight(int addition) {
		Log.i(TAG, "increase view pager height by " + addition);
		LayoutParams params = (LayoutParams)viewPager.getLayoutParams();
		Log.i(TAG, "viewpager height original = " + params.height);
		
		params.height = params.height + addition;
		
		Log.i(TAG, "viewpager height = " + params.height);
		
		viewPager.setLayoutParams(params);
	}
	/**
	 * Shows only the first pending invite in the layout variant matching whether the list has
	 * entries, and adds 138 dp to the height for it. Accept or Ignore sends the key to
	 * AcceptRejectInvitationTask, which gets refreshViewTask to rebuild the page.
	 */
	private int updateFamilyFriendsRequest(int position, final HashMap<String, String> invites, final LayoutParams params) {
		
		Log.i(TAG, "number of requests: " + invites.size());
		if (invites.size() == 0) {
			return params.height;
		} else {
			
			// At 320 dpi this is 320 * 138 / 160 = 276 px.
			final int heightDiff = convertDpToPixel(138);
			TextView nameEntry = null;
			Button acceptButton = null;
			Button ignoreButton = null;
			TextView title =  null;
			String title_string = null;
			// Sent to the server task to say which list the invite belongs to.
			String type = (position == POS_FAMILY) ? "type_family" : "type_friends";
			
			if (position == POS_FAMILY) {
				title_string = getString(R.string.family_request);
				
				if (app.getFamilyStatistics().size() > 0) {
					acceptRejectContainer = findViewById(R.id.family_invitation_container);
					title = (TextView)findViewById(R.id.text_view_request_title_family);
					nameEntry = (TextView)findViewById(R.id.name_entry_family);
					acceptButton = (Button)findViewById(R.id.button_accept_family);
					ignoreButton = (Button)findViewById(R.id.button_ignore_family);
				} else {
					acceptRejectContainer = findViewById(R.id.family_invitation_container_empty_case);
					title = (TextView)findViewById(R.id.text_view_request_title_family_empty_case);
					nameEntry = (TextView)findViewById(R.id.name_entry_family_empty_case);
					acceptButton = (Button)findViewById(R.id.button_accept_family_empty_case);
					ignoreButton = (Button)findViewById(R.id.button_ignore_family_empty_case);
				}
				
			} else if (position == POS_FRIENDS){
				title_string = getString(R.string.friend_request);
				if (app.getFriendsStatistics().size() >0) {
					acceptRejectContainer = findViewById(R.id.friends_invitation_container);
					title = (TextView)findViewById(R.id.text_view_request_title_friends);
					nameEntry = (TextView)findViewById(R.id.name_entry_friends);
					acceptButton = (Button)findViewById(R.id.button_accept_friends);
					ignoreButton = (Button)findViewById(R.id.button_ignore_friends);
				} else {
					acceptRejectContainer = findViewById(R.id.friends_invitation_container_empty_case);
					title = (TextView)findViewById(R.id.text_view_request_title_friends_empty_case);
					nameEntry = (TextView)findViewById(R.id.name_entry_friends_empty_case);
					acceptButton = (Button)findViewById(R.id.button_accept_friends_empty_case);
					ignoreButton = (Button)findViewById(R.id.button_ignore_friends_empty_case);
				}
			}
			// only the first request is handled

			final Iterator<String> it = invites.keySet().iterator();
			
			if (it.hasNext()) {
				if (acceptRejectContainer != null) {
					acceptRejectContainer.setVisibility(View.VISIBLE);
					params.height += heightDiff;
					Log.i(TAG , "request container: " + acceptRejectContainer.getHeight());
				}
				if (title != null)
					title.setText(title_string);
				// HashMap order decides which invite comes first; the key goes to the server task
				// and its value is the displayed name.
				final String email = it.next();
				if (nameEntry != null)
					nameEntry.setText(invites.get(email));
				if (acceptButton != null) {
					final String typeFinal = type;
					
					acceptButton.setOnClickListener(new View.OnClickListener(){	
						@Override
						public void onClick(View v) {
							Log.i(TAG, "accepting request from " + email);
							RalnonexFlurry.logMainActivityEvent("accept_contact_button_pressed");
							
							// The iterator is shared with the outer call, so hasNext is false only
							// when the shown invite was the last one; then the box hides and the
							// height drops by the same 138 dp.
							if (!it.hasNext()) {
								Log.i(TAG, "requests clear");
								acceptRejectContainer.setVisibility(View.GONE);
								params.height -= heightDiff;
							}
							
							new AcceptRejectInvitationTask(MainActivity.this, app, email, 
									"accept", typeFinal, refreshViewTask).execute();
						}
					});
				}
				if (ignoreButton != null) {
					final String typeFinal = type;
					ignoreButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Log.i(TAG, "ignoring request from " + email);
							RalnonexFlurry.logMainActivityEvent("ignore_contact_button_pressed");
							
							if (!it.hasNext()) {
								Log.i(TAG, "requests clear");
								acceptRejectContainer.setVisibility(View.GONE);
								params.height -= heightDiff;
							}
							new AcceptRejectInvitationTask(MainActivity.this, app, email, 
									"ignore", typeFinal, refreshViewTask).execute();
						}
					});
				}
			}
			return params.height;
		}
	}
	
	/**
	 * States 0, 1 and 2 are the pager's idle, dragging and settling states. Arrows hide while the
	 * pager moves, and at rest the current tab's arrow shows and vertical scrolling is unlocked.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		View arrow = findViewById(R.id.me_arrow_down);
		
		if (mArrowFamily == null) 
			mArrowFamily = findViewById(R.id.family_arrow_down);
		
		if (mArrowFriends == null)
			mArrowFriends = findViewById(R.id.friends_arrow_down);
		
		Log.i(TAG, "view pager current state: " + state);
		
		switch (state) {
		case 0: // idle
			mScrollView.setIsScrollable(true);
			int pos = mTabHost.getCurrentTab();
			if (pos == POS_ME && arrow != null) {
				arrow.setVisibility(View.VISIBLE);
			}
			
			if (pos == POS_FAMILY && mArrowFamily != null) {
				mArrowFamily.setVisibility(View.VISIBLE);
			}
			
			if (pos == POS_FRIENDS && mArrowFriends != null) {
				mArrowFriends.setVisibility(View.VISIBLE);
			}
			
			// A swipe may end on a page other than the one setupTabContent last built, so the
			// content is built here.
			if (pos != lastSetTab) {
				setupTabContent(pos);
				Log.i("huh", "content being set after idle " + pos + " last: "+ lastSetTab);
			}
			break;
		case 1: // dragging
		case 2: // settling
			if (arrow != null)
				arrow.setVisibility(View.INVISIBLE);
			
			if (mArrowFamily != null)
				mArrowFamily.setVisibility(View.INVISIBLE);
			
			if (mArrowFriends != null)
				mArrowFriends.setVisibility(View.INVISIBLE);
			break;
		}

	}

	/**
	 * Only while swiping is enabled: vertical scroll is locked for the swipe, and when the offset
	 * passes about 5% the neighbouring family or friends page is built ahead. For example,
	 * dragging from "me" to offset 0.05 builds family.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (viewPager.enabled) {
			mScrollView.setIsScrollable(false);
			
			switch (mTabHost.getCurrentTab()) {
				case 0:
					if ( 0.04 < positionOffset && positionOffset < 0.06) {
						Log.i("huh", "onPageScrolled set up - family. last: " + lastSetTab);
						setupTabContent(1);
					}
					
					break;
				case 1:
					// Position is the left page of the pair, so on family it means moving toward
					// friends.
					if (position == POS_FAMILY && 0.04 < positionOffset && positionOffset < 0.06) {
						Log.i("huh", "onPageScrolled set up - friends. last " + lastSetTab);
						setupTabContent(2);
					}
					break;
				case 2:
					if ( 0.04 < positionOffset && positionOffset < 0.06) {
						Log.i("huh", "onPageScrolled set up - family. last " + lastSetTab);
						setupTabContent(1);
					}
					break;
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.i(TAG, "page selected on view pager :" + position);
		// Changing the fixed tab fires mTabHostListener, which builds the page's content.
		mTabHost.setCurrentTab(position);
		fTabHost.setCurrentTab(position);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// The check mirrors the splash step, where unsupported phones never get past the warning
		// dialog.
		if (app.isPhoneTypeSupported(this)) {
			Log.d(TAG, "unregister c2dm receiver");
			// The receiver is registered only in doOnlyIfEulaAccepted, so it may not be registered
			// here. Unregistering a receiver that was never registered throws, and that exception
			// is swallowed.
			try { unregisterReceiver(c2dmReceiver); } catch (Exception e) { }
		}
	}
	
	/**
	 * On API 8 and above sends a C2DM registration request whose result comes back as a broadcast;
	 * below that it marks registration done with an empty id so doOnlyIfEulaAccepted stops
	 * retrying.
	 */
	private void registerC2DM(){
		Log.d(TAG, "c2dm " + app.getC2DMRegId());
		
		if (Build.VERSION.SDK_INT >= 8) {
			// register now
			Log.d(TAG, "register c2dm");
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			// The push service's own package: Android 5 and later start no service by action alone.
			registrationIntent.setPackage("com.google.android.gsf");
			// The PendingIntent identifies this app to the push service.
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			registrationIntent.putExtra("sender", "sender@mail.example");
			startService(registrationIntent);

		} else if (Build.VERSION.SDK_INT < 8) {
			app.setC2dmRegistered(true);
			app.setC2DMRegId("");
			Log.d(TAG, "version too low for c2dm");
		}
	}
	
	/**
	 * Fills the avatar and exposure views; any exception is logged and dropped so onCreate
	 * continues.
	 */
	Runnable updateViewTask = new Runnable() {
		@Override
		public void run() {
			try {
				UIDataUpdater.updateAvatarView(MainActivity.this, app);
				UIDataUpdater.updateExposureView(MainActivity.this, app, dbholder);
			} catch (Exception e) {
				Log.e(TAG, "Exception at updateViewTask");
			}
		}
	};

	/**
	 * Completion callback for server tasks: refreshes the request badges on all six tab views,
	 * rebuilds the current page and rechecks the tab bar.
	 */
	Runnable refreshViewTask = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "refresh view task");
			
			// With the list order [f0, f1, f2, m0, m1, m2], i = 4 gives 4 % 3 = 1, the fixed
			// family tab.
			for (int i = 0; i < 6; i++) {
				if (i%3 == POS_FAMILY) 
					((RalnonexTabTextView)tabTextViews.get(i)).setRequestCount(app.getFamilyRequests().size());
				if (i%3 == POS_FRIENDS)
					((RalnonexTabTextView)tabTextViews.get(i)).setRequestCount(app.getFriendRequests().size());
			}
			
			setupTabContent(mTabHost.getCurrentTab());
			
			handler.post(updateTabBarTask);
			handler.postDelayed(updateTabBarTask, 100);
			
		}
	};
	
	/**
	 * Picks the bar for the scroll position: past the top statistics layout the floating bar shows
	 * with its listener and swiping stops; otherwise the fixed bar shows and swiping resumes. The
	 * down-arrows are moved to the visible bar.
	 */
	final Runnable updateTabBarTask = new Runnable() {
		@Override
		public void run() {
			int topLayoutHeight = topLayout.getHeight();
		
			scrollOffset = mScrollView.getScrollY();
			
			// For example, a top layout of 300 px and a scroll of 310 shows the floating bar.
			if (scrollOffset > topLayoutHeight) {
				fTabWidget.setVisibility(View.VISIBLE);
				mTabWidget.setVisibility(View.INVISIBLE);
				fTabHost.setOnTabChangedListener(fTabHostListener);
				// disable swipe
				viewPager.enabled = false;
				mArrowFamily = findViewById(R.id.family_arrow_down);
				mArrowFriends = findViewById(R.id.friends_arrow_down);
				if (mArrowFamily != null)
					mArrowFamily.setVisibility(View.INVISIBLE);
				if (mArrowFriends != null)
					mArrowFriends.setVisibility(View.INVISIBLE);
				
				try {
					if (mTabHost.getCurrentTab() == POS_FAMILY) {
						fArrowFriends.setVisibility(View.GONE);
						fArrowFamily.setVisibility(View.VISIBLE);
					} else if (mTabHost.getCurrentTab() == POS_FRIENDS) {
						fArrowFamily.setVisibility(View.GONE);
						fArrowFriends.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {}
			} else {
				fTabWidget.setVisibility(View.GONE);
				mTabWidget.setVisibility(View.VISIBLE);
				// Detached while hidden so the floating host's own setCurrentTab calls from the
				// other listeners do not run its listener.
				fTabHost.setOnTabChangedListener(null);
				viewPager.enabled = true;
					
				if (fArrowFamily != null)
					fArrowFamily.setVisibility(View.GONE);
				if (fArrowFriends != null)
					fArrowFriends.setVisibility(View.GONE);
				
				try {
					if (mTabHost.getCurrentTab() == POS_FAMILY) {
						mArrowFamily = findViewById(R.id.family_arrow_down);
						mArrowFamily.setVisibility(View.VISIBLE);
						mArrowFriends.setVisibility(View.INVISIBLE);
					} else if (mTabHost.getCurrentTab() == POS_FRIENDS) {
						mArrowFriends = findViewById(R.id.friends_arrow_down);
						mArrowFriends.setVisibility(View.VISIBLE);
						mArrowFamily.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {}	
			}
		}
	};
	
	/**
	 * Uses the density in dpi relative to 160. For example, 138 dp at 480 dpi is 480 * 138 / 160 =
	 * 414 px; the fraction is dropped.
	 */
	public int convertDpToPixel(int dp) {
		return (int)(this.getResources().getDisplayMetrics().densityDpi * dp / 160f);
	}
}
