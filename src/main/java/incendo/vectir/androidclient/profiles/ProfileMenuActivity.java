/*
 * Drives a server-backed profile menu shown as a paged list. Replies from NetworkClient reach
 * onReply, are posted to the activity's Handler, and go through handleReply: item packets are
 * parsed by receiveMenuItems into ProfileMenuItem lists shown by a ProfileMenuAdapter, and header
 * packets are checked in applyMenuPacketHeader. currentItem is the cursor into a parent-linked
 * item tree, with null meaning the root. buildMenuPath turns that chain into the path sent to the
 * server, and resolveMenuSource decides whether the ProfileMenu or an item holds the page count
 * and page index. A 400 ms Timer re-polls indexed menus, and commands are sent after short delays
 * with that timer stopped. onPause writes items and scroll state back into the shared ProfileMenu,
 * and onCreate and initMenu restore them.
 */
package incendo.vectir.androidclient.profiles;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import incendo.vectir.androidclient.NetworkLog;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.VectirPowerActivity;
import incendo.vectir.androidclient.profiles.controls.ProfileMenu;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuItem;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuParser;
import incendo.vectir.androidclient.profiles.controls.SearchQueryListener;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.Reply;
import incendo.vectir.network.ReplyListener;
import incendo.vectir.ui.ActionItem;
import incendo.vectir.ui.PopupMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

public class ProfileMenuActivity extends VectirPowerActivity implements ReplyListener {
	/**
	 * Taken from the application in onCreate. This activity adds itself as a listener there and in
	 * onResume, and removes itself in onPause.
	 */
	NetworkClient networkClient = null;
	/**
	 * Built when the activity is constructed, so Runnables posted from onReply run on that
	 * thread's looper and can touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Shared ProfileMenu from VectirApplication. Path, current item, page index, saved items and
	 * scroll state written into it outlive this activity instance.
	 */
	ProfileMenu menu = null;
	/**
	 * Position in the menu tree; null means the root list. Items are linked to it as their parent
	 * when they are clicked or selected.
	 */
	protected ProfileMenuItem currentItem = null;
	/**
	 * Item that a context action applies to. It is set from the list position or from
	 * pendingContextItem, and executeMenuItem reads it for actions 0 and 5.
	 */
	ProfileMenuItem contextItem = null;
	ProfileMenuItem copiedItem = null;
	ProfileMenuItem cutItem = null;
	String profileName = null;
	/**
	 * Path last sent to the server. Starts empty and is replaced by buildMenuPath output or by the
	 * search path.
	 */
	String[] menuPath = new String[0];
	/**
	 * Guards the menuPath rebuild and refresh request in openMenuItem and the retry refresh in
	 * receiveMenuItems.
	 */
	protected Object lock = new Object();
	/**
	 * Items currently in the adapter. List positions and context-menu indices index into this
	 * list, so it must be swapped together with the adapter.
	 */
	ArrayList menuItems;
	ProfileMenuAdapter adapter = null;
	EditText searchEdit;
	ImageButton nextButton = null;
	boolean hapticEnabled = false;
	ProgressDialog loadingDialog;
	PopupMenu contextMenuPopup;
	String searchQuery;
	/**
	 * Chain from the remembered file-browser item up to its root-most ancestor, built in initMenu.
	 * receiveMenuItems takes from its tail, so each loaded level opens the next deeper item.
	 */
	LinkedList backStack;
	/**
	 * True while backStack is being replayed. Adapter swaps and title updates are held back until
	 * the stack is empty.
	 */
	boolean navigatingStack;
	/**
	 * itemCount is the latest count from a header packet. previousItemCount is a snapshot taken
	 * before an action 10 command so that a later count change can be spotted.
	 */
	int itemCount, previousItemCount;
	/**
	 * Counts consecutive empty item replies. It is reset to 0 on a non-empty reply, on a give-up,
	 * and whenever a submenu is opened.
	 */
	int refreshAttempts = 0;
	TextView searchStatusView;
	/**
	 * Set when a click path opens the context menu itself. onCreateContextMenu then uses
	 * pendingContextItem instead of the list position.
	 */
	private boolean pendingContextMenu;
	private ProfileMenuItem pendingContextItem;
	private SharedPreferences prefs2;
	boolean indexedMenu;
	boolean searching;
	/**
	 * Armed by action 10 on a multi-page menu. The next header with a different count triggers a
	 * refresh that keeps the page position.
	 */
	private boolean pendingCountCheck;
	/**
	 * When true, the next header records scroll and selection, and the next item packet re-applies
	 * them after rebuilding the list.
	 */
	boolean restoreScroll;
	/**
	 * Set by suppressNextChange so that one header packet skips the count-change refresh. It is
	 * cleared after every header.
	 */
	boolean suppressChange;
	ProgressDialog progressDialog = null;
	/**
	 * Null whenever no timer is scheduled; isRefreshTimerRunning depends on stopRefreshTimer
	 * nulling it.
	 */
	private Timer refreshTimer = null;
	/**
	 * startRefreshTimer refuses to schedule while this is true.
	 */
	boolean paused;
	int savedFirstVisible;
	int savedListTop;
	int pendingSelection;
	ListView menuList;
	/**
	 * Preference that keeps long-press active in locked file-browser menus. handleItemClick reads
	 * the same value.
	 */
	private boolean fbContextMenuPref;
	private boolean standardContextMenuPref;
	/**
	 * Path captured on the first header packet and kept. Later headers compare it with a fresh
	 * buildMenuPath to tell whether navigation changed.
	 */
	String[] cachedPath;
	/**
	 * Set by closeMenu. Item packets and timer starts are ignored afterwards.
	 */
	boolean closing;
	private AdView bannerAdView;
	private AdLayout amazonAdView;
	VectirApplication application;
	
/**
 * Accept new intents. If the new intent is a search, start it.
 */
	@Override
	protected void onNewIntent(Intent intent)
		{
		// Sends the new intent through the same ACTION_SEARCH check that onCreate applies to the
		// launching intent.
		handleSearchIntent(intent);
		}
	
	
/**
 * Handle a search intent that launches this activity.
 * @param intent
 */
	private void handleSearchIntent(Intent intent)
		{
		// Intents with any other action are ignored. startSearch needs searchStatusView, which
		// onCreate only creates when the menu has a search item.
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
			{
			String query = intent.getStringExtra(SearchManager.QUERY);
			startSearch(query);
			}
			
		}


	@Override
	public void onCreate (Bundle icicle)
		{
		super.onCreate(icicle);
		paused = false;
		// requestWindowFeature must run before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// prefs2 is read here before the layout exists so the fullscreen flag can be applied. It
		// is looked up again from the activity context below.
		if (prefs2 == null)
			{
			prefs2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			}
		boolean fullScreenRemotesPref = prefs2.getBoolean("pref_fullscreen_remotes", true);
		if (fullScreenRemotesPref)
			{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		setContentView(R.layout.profile_menu_list);

		closing = false;
		application = (VectirApplication) this.getApplicationContext();
		
		networkClient = application.getNetworkService();
		// From here on onReply can be called, so networkClient must be set before anything else
		// uses it.
		networkClient.addListener(this);
		menuList = (ListView) findViewById(R.id.list_profile_menu);
		Intent intent = getIntent();
		profileName = intent.getStringExtra("profile_name");
		menu = VectirApplication.getProfileMenu();
		
		// indexed menus are only supported by newer servers
		if (application.getServerVersion().compareTo(VectirApplication.minVersion320) >= 0)
			{
			indexedMenu = true;
			}
		int menuFontSize = menu.getFontSize();
		getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, menuFontSize);
		prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (prefs2.getBoolean("pref_haptic_feedback", false))
			{
			hapticEnabled = true;
			}
		registerForContextMenu(menuList);
		menuList.setTextFilterEnabled(true);
		menuList.setBackgroundColor(menu.getBackgroundColor());
		menuList.setHapticFeedbackEnabled(true);
		menuList.setCacheColorHint(menu.getBackgroundColor());
		// Restores the list scroll state that onPause stored in the shared menu.
		if (menu.getParcelableData() != null)
			{
			menuList.onRestoreInstanceState(menu.getParcelableData());
			}
		TextView menuTitle = getTitleView();
		RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.menu_footer);
		// Title height is the font size plus its even-rounded half twice over. For a font size of
		// 25, (25 / 2) * 2 = 24, and 24 + 25 gives 49 px.
		int titleHeight = (menu.getFontSize() / 2) * 2;
		titleHeight += menu.getFontSize();
		ViewGroup.LayoutParams params = menuTitle.getLayoutParams();
		params.height = titleHeight;
		menuTitle.setLayoutParams(params);
		
		// Indexed menus colour the title and footer with the title colours; older servers use the
		// selected-item colours.
		if (indexedMenu)
			{
			menuTitle.setBackgroundColor(menu.getTitleBackgroundColor());
			menuTitle.setTextColor(menu.getTitleTextColor());
			footerLayout.setBackgroundColor(menu.getTitleBackgroundColor());
			}
			else
			{
			menuTitle.setBackgroundColor(menu.getSelectedBackgroundColor());
			menuTitle.setTextColor(menu.getSelectedTextColor());
			footerLayout.setBackgroundColor(menu.getSelectedBackgroundColor());
			}
		menuList.setOnItemClickListener (new ProfileMenuItemClickListener(this));
		ImageButton prevButton = (ImageButton) findViewById(R.id.btn_menu_back);
		prevButton.setHapticFeedbackEnabled(hapticEnabled);
		prevButton.setOnTouchListener(new HapticIfEnabledTouchListener(this));
		prevButton.setOnClickListener (new ClearSearchClickListener(this));
		// The search UI is built only when the menu defines a search item. Otherwise searchEdit
		// and searchStatusView stay null.
		if (menu.getSearchItem() != null)
			{
			searchEdit = (EditText) findViewById(R.id.edit_text_search);
			LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
			searchStatusView = (TextView) findViewById(R.id.textview_search_status);
			searchStatusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, menu.getFontSize());
			searchStatusView.setTextColor(menu.getTextColor());
			searchStatusView.setBackgroundColor(menu.getBackgroundColor());
			// From Honeycomb on, the layout's EditText is replaced by a SearchView inserted at
			// index 0 of the same container.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
				searchLayout.removeView(searchEdit);
				// Honeycomb and later
				SearchView searchView = new SearchView(this);
				
				if (menu.getHint() != null)
					{
					searchView.setQueryHint(menu.getHint());
					}
				searchView.setIconifiedByDefault(false);
				searchView.setOnQueryTextListener(new SearchQueryListener(this));
				searchView.setBackgroundColor(menu.getBackgroundColor());
				SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			    if (null != manager) 
			    	{
			        searchView.setSearchableInfo(manager.getSearchableInfo(new ComponentName(this, ProfileMenuActivity.class)));
			    	}
			    // Looks up the SearchView's inner text field by its platform id name so its text
			    // colour can match the menu.
			    TextView textView = (TextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
			    textView.setTextColor(menu.getTextColor());
			    searchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				searchLayout.addView(searchView,0);
				}
			else
				{
				searchEdit.setHint(menu.getHint());
				searchEdit.setVisibility(View.VISIBLE);
		
				// Before Honeycomb the EditText stays, and a key listener handles submitting the
				// query.
				searchEdit.setOnKeyListener(new SearchKeyListener(this));
				}
			}
		
		nextButton = (ImageButton) findViewById(R.id.btn_menu_next);
		nextButton.setHapticFeedbackEnabled(hapticEnabled);
		nextButton.setOnTouchListener(new AlwaysHapticTouchListener(this));
		nextButton.setOnClickListener (new NextPageClickListener(this));
		fbContextMenuPref = prefs2.getBoolean("pref_fb_context_menu", false);
		standardContextMenuPref = prefs2.getBoolean("pref_standard_context_menu", false);
		
		// In locked menus long-press is switched off unless the matching preference is on.
		// handleItemClick applies the same preference checks when it opens the context menu
		// itself.
		if (menu.isFileBrowser() && menu.isLocked() && !fbContextMenuPref)
			{
			menuList.setLongClickable(false);
			}
		if (!menu.isFileBrowser() && menu.isLocked() && !standardContextMenuPref)
			{
			menuList.setLongClickable(false);
			}
		
		// initMenu changes nextButton visibility, so it must run after nextButton is looked up
		// above.
		initMenu (); 
		
		// With no active or suspended session the ad area is hidden; otherwise the default mode
		// chooses the ad provider.
		if (!VectirApplication.isSessionActive() && !VectirApplication.isSessionSuspended())
			{
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.layout_ad_banner);
			adLayout.setVisibility(View.GONE);
			}

		else if (VectirApplication.getDefaultMode() == VectirApplication.modeNone || VectirApplication.getDefaultMode() == VectirApplication.modeTertiary)
			{
			if (bannerAdView == null)
				{
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// convert pixels to inches to get the physical screen size
				double densityDpi = (double) metrics.density * 160f;
				double screenSize=(Math.sqrt(Math.pow (metrics.heightPixels / densityDpi,2)+Math.pow (metrics.widthPixels / densityDpi,2))); 
				AdSize adSize = AdSize.BANNER;
				// larger screens request larger ad sizes
				if (screenSize > 8.0)
					{
					   adSize = AdSize.LEADERBOARD;
					}
					else
					{
						if (screenSize > 6.0)
						{
						adSize = AdSize.FULL_BANNER;
						}
					}

				String adUnitId = getString(R.string.banner_ad_unit_menus_id);
				  // Create the adView
				bannerAdView = new AdView(this);
				bannerAdView.setAdSize(adSize);
				bannerAdView.setAdUnitId(adUnitId);
		
			// Initiate a generic request to load it with an ad
				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAdView.loadAd(adRequest);
				}
			
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.layout_ad_banner);
			// Adds the ad view only if the container is empty, so the same view is not attached
			// twice.
			if (adLayout.getChildCount() <= 0)
				{ 
				adLayout.addView(bannerAdView,0);
				adLayout.setVisibility(View.VISIBLE);
				}
			}

		else if (VectirApplication.getDefaultMode() == VectirApplication.modeSecondary)
			{
			// Amazon ads
			if (amazonAdView == null)
				{
				AdRegistration.setAppKey ("YOUR_AMAZON_APP_KEY");
				amazonAdView = new AdLayout (this);
				}
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.layout_ad_banner);
			if (adLayout.getChildCount() <= 0)
				{
				ViewGroup.LayoutParams currentAdParams = adLayout.getLayoutParams();
				// The ad container width is taken from the connection info before the Amazon ad
				// view is added.
				currentAdParams.width = application.getConnectionInfo().width;
				adLayout.setLayoutParams (currentAdParams);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				adLayout.addView(amazonAdView,layoutParams);
				adLayout.setVisibility(View.VISIBLE);
				AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
				amazonAdView.loadAd (adTargetingOptions);
				}
			}
		
		
		if (prefs2.getBoolean("pref_prevent_sleep", false))
			{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		// Handled last because startSearch needs the search status view and the list, which are
		// set up above.
		handleSearchIntent(getIntent());
		}


/**
 * Init the menu view when the menu is first launched.
 */

	private void initMenu ()
		{
		NetworkLog.appendLog("Init menu", this);
		// Each launch starts on the first page of both the menu and its remembered item.
		menu.setPageIndex(0);
		if (menu.getCurrentItem() != null)
			{
			menu.getCurrentItem().setPageIndex(0);
			}
		updateAdapterHeader(false);
		setTitleText (menu.getName());
		setTitle (menu.getName());
		// Menu type 0, or a menu with a saved path, is shown at once from local data. Items saved
		// in onPause take priority over the menu's own item list.
		if (menu.getMenuType() == 0 || menu.getPath().length > 0)
			{
			// Use the last menu path.
			menuPath = menu.getPath();
			menuItems = menu.getSavedItems();
			if (menuItems == null)
				{
				menuItems = menu.getItems();
				}
			adapter = new ProfileMenuAdapter(this, menuItems, menu);
			menuList.setAdapter(adapter);
			}
		// currentItem is usually still null here, so the next button stays hidden unless an item
		// already marked visible is current.
		nextButton.setVisibility(View.INVISIBLE);
		if (currentItem != null && currentItem.isVisible())
			{
			nextButton.setVisibility(View.VISIBLE);
			}
		// A type 1 menu at the root loads from the server after a 100 ms delay instead of starting
		// the timer right away.
		if (menu.getPath().length == 0 && menu.getMenuType() == 1)
			{
			// A file browser with a remembered item rebuilds its route. backStack holds that item
			// first and its root-most ancestor last, and currentItem is cleared so the replay
			// starts at the root.
			if (menu.isFileBrowser() && menu.getCurrentItem() != null)
				{
				// walk back down to the last opened item once the menu has loaded
				showLoadingItem();
				navigatingStack = true;
				currentItem = null;
				backStack = new LinkedList();
				ProfileMenuItem backItem = menu.getCurrentItem();
				backStack.add(backItem);
				while (backItem.getParent() != null)
					{
					backItem = backItem.getParent();
					backStack.add(backItem);
					}
				}
			new Handler().postDelayed(new ProfileRefreshTask(this), 100);
			}
		else
			{
			NetworkLog.appendLog("startRefreshTimer 1", this);
			startRefreshTimer ();
			}
		}

/**
 * Starts the timer that periodically refreshes indexed menus.
 */

	final void startRefreshTimer ()
		{
		
		// Any old timer is cancelled first, so at most one refresh timer runs.
		stopRefreshTimer();
		if (!closing && !paused)
			{
			// Only indexed menus that are not file browsers are polled; other menus return with no
			// timer.
			if (indexedMenu == false || menu.isFileBrowser()) 
				{
				return;
				}
			refreshTimer = new Timer();
			// java.util.Timer runs the task on its own background thread, first after 400 ms and
			// then every 400 ms.
			refreshTimer.schedule(new ProfileMenuRefreshTimerTask(this),400,400);
			}
		else
			{
			if (closing)
				{
				NetworkLog.appendLog("Ignoring menu timer start - closing menu", this);
				}
			if (paused)
				{
				NetworkLog.appendLog("Ignoring menu timer start - paused", this);
				}
			}
		}
	
	private boolean isRefreshTimerRunning()
		{
		if (refreshTimer == null)
			{
			return false;
			}
		else
			{
			return true;
			}
		}


/**
 * Navigates up one level in the menu, or closes the menu at the root.
 */

	final void goBack ()
		{
		// On a multi-page indexed menu the page index drops by one and is clamped at 0. The code
		// below still handles the level change afterwards.
		if (indexedMenu && getMenuCount() > 1)
			{
			// step back one page
			int position = getMenuPosition();
			position--;
			if (position < 0)
				{
				position = 0;
				}
			setMenuPosition(position);
			adapter.setPage(position);
			
			}
		if (currentItem != null)
			{
			// The saved scroll state of the level being left is re-applied to the list at the end
			// of this branch.
			Parcelable listPos = currentItem.getParcelableData();
			
			// The timer is stopped and the calling thread paused 50 ms before the back command is
			// sent.
			stopRefreshTimer();
			try
				{
				Thread.sleep(50);
				}
				catch (Exception ee)
				{
			
				}
			NetworkLog.appendLog("SendMenuBackCommand", this);
			networkClient.sendMenuBack(profileName, menu.getName());
			
			// Both branches reuse the parent's stored children, with navigatingStack true. A
			// category 5 parent also passes refreshParentMenu, which makes openMenuItem keep the
			// current title. The left item's children are cleared so opening it again fetches
			// fresh data.
			if (currentItem.getParent() != null)
				{
				if (currentItem.getParent().getCategory() == 5)
					{
					ProfileMenuItem backItem = currentItem.getParent();
					currentItem.setChildren(null);
					currentItem.resetState();
					openMenuItem (backItem, true, true);
					}
				else
					{
					ProfileMenuItem backItem = currentItem.getParent();
					currentItem.setChildren(null);
					currentItem.resetState();
					openMenuItem (backItem, true, false);
					}
				
				// is this a refresh menu item? If so, resend its command.
				ProfileMenuItem backItem = currentItem.getParent();
				// A category 4 parent whose own parent is the root or a category 2 item gets its
				// command sent again after a short pause.
				if (backItem != null && backItem.getCategory() == 4)
					{
					ProfileMenuItem parentItem = backItem.getParent();
					if (parentItem == null || parentItem.getCategory() == 2)
						{
						try
							{
							Thread.sleep(50);
							}
							catch (Exception ee)
							{
							}
						networkClient.runMenuItem(profileName, backItem.getCommand(), menu.getName(), backItem.getName());
						}
					}
				// The parent becomes the cursor, and the next button follows the visible flag
				// stored on it.
				currentItem = backItem;
				if (backItem.isVisible())
					{
					nextButton.setVisibility(View.VISIBLE);
					}
				else
					{
					nextButton.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
				// Back to the root level of the menu
				refreshAttempts = 0;
				// At the root the list is rebuilt from the menu's own items at its current page,
				// and the stored path and current item are cleared.
				menuItems = menu.getItems();
				setTitleText (menu.getName());
				adapter = new ProfileMenuAdapter(this, menuItems, menu);
				adapter.setPage(getMenuPosition());
				menuList.setAdapter(adapter);
				currentItem = null;
				menu.setCurrentItem((ProfileMenuItem)null);
				menu.setPath(new String[0]);
				// root level now: do we have a next button?
				if (!indexedMenu || getMenuCount() == 0)
					{
					nextButton.setVisibility(View.INVISIBLE);
					}
				}
			// The timer was stopped above, so it is restarted here; startRefreshTimer still skips
			// non-indexed menus and file browsers.
			if (!isRefreshTimerRunning())
				{
				NetworkLog.appendLog("startRefreshTimer 4", this);
				startRefreshTimer ();
				}
			menuList.onRestoreInstanceState (listPos);
			}
		else
			{
			// Back at the root with no current item closes the whole activity.
			closeMenu();
			}
		// After moving, the page indicator and next button are recomputed for whatever scope
		// resolveMenuSource now returns.
		if (indexedMenu && getMenuCount() > 1)
			{
			// Determine whether we need to show the next page button.
			int position = getMenuPosition();
			showPageIndicator(position, getMenuCount());
			if (position < getMenuCount() - 1)
				{
				nextButton.setVisibility(View.VISIBLE);
				}
			updateAdapterHeader (true);
			}	
		}

	
/**
 * Add a special item to the menu indicating that the menu is being retrieved from the server.
 */

	private void showLoadingItem ()
		{
		// A single placeholder item with no icon (-1) and command 0 is shown until
		// receiveMenuItems replaces the list.
		ProfileMenuItem profileMenuItem = new ProfileMenuItem ();
		profileMenuItem.setName(getString(R.string.loading_menu));
		profileMenuItem.setIconIndex(-1);
		profileMenuItem.setCommand(0);
		menuItems = new ArrayList();
		menuItems.add (profileMenuItem);
		adapter = new ProfileMenuAdapter(this, menuItems, menu);
		updateAdapterHeader (false);
		menuList.setAdapter(adapter);			

		}

/**
 * Builds an array of the menu items navigated to reach the current menu item.
 * @return an array of the current menu path
 */

	final String[] buildMenuPath ()
		{
		// For root menu Music, current item Albums and its parent Library, the first loop counts 2
		// levels and makes an array of 3. The second loop fills it backwards, giving Music,
		// Library, Albums. With no current item only the menu name is returned.
		int currentLevel = 1;
		String[] items;
		if (currentItem == null)
			{
			items = new String[1];
			items[0] = menu.getName();
			return items;
			}
		else
			{
			ProfileMenuItem activeItem = currentItem;
			while (activeItem.getParent() != null)
				{
				activeItem = activeItem.getParent();
				currentLevel++;
				}
			items = new String[currentLevel + 1];
			activeItem = currentItem;
			currentLevel--;
			while (activeItem != null)
				{
				items[currentLevel + 1] = activeItem.getName();
				activeItem = activeItem.getParent();
				currentLevel--;
				}
			items[0] = menu.getName();
			return items;
			}
		}

/**
 * Turn off the auto-refresh timer.
 */

	final void stopRefreshTimer ()
		{
		// The field is nulled after cancel so isRefreshTimerRunning reports false and a later
		// start makes a new Timer.
		if (refreshTimer != null)
			{
			NetworkLog.appendLog("stopMenuRefreshTimer", this);
			refreshTimer.cancel();
			refreshTimer = null;
			}
		}


/**
 * Cleanly exits the menu without processing additional menu options.
 */

	final void closeMenu ()
		{
		stopRefreshTimer();
		setIgnoreNextPause(true);
		// closing blocks later timer starts and item packets. resetMenuState clears the stored
		// path so the next launch starts at the root.
		closing = true;
		resetMenuState();
		setResult(RESULT_OK, new Intent());
		finish();
		}
	
	final void resetMenuState()
		{
		stopRefreshTimer();
		// Clear the page position of all items on the current path.
		if (currentItem != null)
			{
			// Every item on the current path is set back to page 0 so reopened submenus start on
			// their first page.
			ProfileMenuItem pm = currentItem;
			while (pm != null)
				{
				pm.setPageIndex(0);
				pm = pm.getParent();
				}
			}
		menu.setPageIndex(0);
		// File browsers keep their current item, which initMenu uses to walk back to the last
		// folder.
		if (!menu.isFileBrowser())
			{
			menu.setCurrentItem((ProfileMenuItem)null);
			}
		menu.setPath(new String[0]);
		menu.setSubtitle((String)null);
		}
	
/**
 * Removes any modal progress spinner from the display.
 */

	final void dismissLoadingDialog ()
		{
		// The field is nulled so that a later "[initialising menu]" reply creates a new dialog.
		if (loadingDialog != null && loadingDialog.isShowing())
			{
			loadingDialog.dismiss();
			loadingDialog = null;
			}
		}

/**
 * Retrieves the page count either from the current submenu or from the profile menu.
 * @return the current menu or submenu page count
 */

	final int getMenuCount()
		{
		// Asks resolveMenuSource which object holds paging and reads the count from it;
		// getMenuPosition and setMenuPosition use the same rule.
		ProfileMenuSelection menuSelection = resolveMenuSource();
		if (menuSelection.menu != null)
			{
			return menuSelection.menu.getPageCount();
			}
		else
			{
			return menuSelection.item.getPageCount();
			}
		}

/**
 * Retrieves the current page index from the current menu or submenu.
 * @return the page index of the current menu or submenu
 */

	final int getMenuPosition()
		{
		ProfileMenuSelection menuSelection = resolveMenuSource();
		if (menuSelection.menu != null)
			{
			return menuSelection.menu.getPageIndex();
			}
		else
			{
			return menuSelection.item.getPageIndex();
			}
		}

/**
 * Sets the current page index on the current menu or submenu.
 */

	final void setMenuPosition(final int position)
		{
		ProfileMenuSelection menuSelection = resolveMenuSource();
		if (menuSelection.menu != null)
			{
			menuSelection.menu.setPageIndex(position);
			}
		else
			{
			menuSelection.item.setPageIndex(position);
			}
		// Keeps the adapter's page in step with the stored index when an adapter exists.
		if (adapter != null)
			{
			adapter.setPage(position);
			}
		}

/**
 * Given the current branch in the menu tree, return either the ProfileMenuItem or the ProfileMenu
 * that represents the current menu scope. Loading items are skipped.
 * @return a ProfileMenuSelection holding either a ProfileMenuItem or a ProfileMenu
 */

	final ProfileMenuSelection resolveMenuSource ()
		{
		ProfileMenuSelection menuSelection = new ProfileMenuSelection();
		if (currentItem != null)
			{
			// A non-category 5 current item owns the paging. For a category 5 item, the walk goes
			// up to the nearest non-category 5 ancestor, and falls back to the ProfileMenu when
			// every ancestor is category 5.
			if (currentItem.getCategory() != 5)
				{
				menuSelection.item = currentItem;
				}
			else
				{
				// iterate through the menu structure until we reach the last saved item that isn't simply a loading item.
				ProfileMenuItem item = currentItem.getParent();
				while (item != null && item.getCategory() == 5)
					{
					item = item.getParent();
					}
				if (item == null || item.getCategory() == 5)
					{
					menuSelection.menu = menu;
					}
				else
					{
					menuSelection.item = item;
					}
				}
			}
		else
			{
			menuSelection.menu = menu;
			}
		return menuSelection;
		}

	private TextView getTitleView ()
		{
		return (TextView) findViewById(R.id.textview_menu_title);
		}


/**
 * Navigates to the root of the menu tree.
 */

	final void resetToRoot()
		{
		// Clears the page state, path, current item and saved items so initMenu starts with an
		// empty path. enableNumbering is called on the existing adapter, so an adapter must
		// already be set.
		currentItem = null;
		setMenuPosition (0);
		menu.setPageIndex(0);
		menu.setPageCount(0);
		menu.setPath(new String[0]);
		menu.setCurrentItem((ProfileMenuItem)null);
		menu.setSavedItems(null);
		adapter.enableNumbering();
		adapter.setPage(0);
		if (menu.getMenuType() != 0)
			{
			menu.isFileBrowser();
			}
		initMenu ();
		}

/**
 * Handles replies from the server.
 */

	final void handleReply(Reply reply)
		{
		switch (reply.getCode())
			{
			case 8:
				// Reply 8 sends a details request using the orientation and size from the
				// application's profile settings.
				networkClient.requestDetails(profileName, application.getProfileSettings().landscape, application.getProfileSettings().width, application.getProfileSettings().height);
				break;
			case 14:
				// Reply 14 marks the profile open on the server and rebuilds the menu from its
				// root.
				networkClient.setProfileOpen(profileName, true);
				resetToRoot();
				break;
			case 19:
				NetworkLog.appendLog("DATABOUND_MENU_ITEMS_RECEIVED", this);
				char[] replyPayload = reply.getChars();
				// Item packets that arrive after closeMenu are dropped.
				if (!closing)
					{
					receiveMenuItems(replyPayload);
					}
				break;
			case 26:
				applyMenuPacketHeader(reply.getChars());
				break;
			default:
				break;
			}
		}

/**
 * Parses a menu item packet and shows the received items.
 */

	private void receiveMenuItems (final char[] replyPayload)
		{
		// Char 5 must be 'X' and char 6 gives the list type. Types 1 and 3 carry a 16-bit item
		// offset, high byte first, so chars 1 and 44 give 300, and the name then starts at char 9
		// instead of 7.
		char header = replyPayload[5];
		if (header != 'X')
			{
			NetworkLog.appendLog("Incorrect menu header - " + String.valueOf((int) header), this);
			return;
			}
		char listType = replyPayload[6];
		int nameStart = 7;
		int itemOffset = 0;
		if (listType == 1 || listType == 3)
			{
			itemOffset = (replyPayload[7] << 8) | replyPayload[8];
			nameStart = 9;
			}
		
		// find the end of the null-terminated menu name, which may not reach 4096 characters
		int nameEnd = nameStart;
		int nameLength = 0;
		while (replyPayload[nameEnd] != '\0' && nameLength < 4096)
			{
			nameEnd++;
			nameLength++;
			}
		if (nameLength >= 4096)
			{
			return;
			}
		ProfileMenuParser.readString(replyPayload, nameEnd, nameStart);
		int position = nameEnd + 1;
		int imageIndexStart = 255;
		// Optional blocks of the form 'g', high byte, low byte, 'h' carry image index values. Each
		// block advances position by 4, and a missing 'h' drops the packet.
		if (replyPayload[position] == 'g')
			{
			imageIndexStart = (replyPayload[position + 1] << 8) | replyPayload[position + 2];
			if (replyPayload[position + 3] != 'h')
				{
				NetworkLog.appendLog("Incorrect menu index header", this);
				return;
				}
			position += 4;
			}
		boolean extendedItems = listType == 2 || listType == 3;
		int imageIndexEnd = 255;
		if (replyPayload[position] == 'g')
			{
			imageIndexStart = (replyPayload[position + 1] << 8) | replyPayload[position + 2];
			if (replyPayload[position + 3] != 'h')
				{
				NetworkLog.appendLog("Incorrect menu image index header", this);
				return;
				}
			position += 4;
			}
		if (replyPayload[position] == 'g')
			{
			imageIndexEnd = (replyPayload[position + 1] << 8) | replyPayload[position + 2];
			if (replyPayload[position + 3] != 'h')
				{
				NetworkLog.appendLog("Incorrect menu image index end header", this);
				return;
				}
			position += 4;
			}
		// A 16-bit item total follows. For indexed type 4 lists, a 16-bit page count comes next,
		// and position then advances past 4 chars.
		int itemTotal = (replyPayload[position] << 8) | replyPayload[position + 1];
		position += 2;
		if (listType == 4 && indexedMenu)
			{
			// indexed lists carry the page count
			int pageCount = (replyPayload[position] << 8) | replyPayload[position + 1];
			ProfileMenuSelection menuSelection = resolveMenuSource();
			int pageIndex;
			if (menuSelection.menu != null)
				{
				menuSelection.menu.setPageCount(pageCount);
				pageIndex = menuSelection.menu.getPageIndex();
				}
			else
				{
				menuSelection.item.setPageCount(pageCount);
				pageIndex = menuSelection.item.getPageIndex();
				}
			// The page indicator is drawn here only when there is more than one page and the first
			// page is shown.
			if (pageCount > 1 && pageIndex == 0)
				{
				showPageIndicator(0, pageCount);
				}
			position += 4;
			}
		
		// An empty reply is retried after a 200 ms sleep plus the 100 ms refresh delay. It gives
		// up after 21 empty replies, or 61 while a search runs, and shows an alert.
		if (itemTotal <= 0)
			{
			// no items yet: retry, or give up after too many attempts
			refreshAttempts++;
			boolean giveUp = (!searching && refreshAttempts > 20) || (searching && refreshAttempts > 60);
			if (!giveUp)
				{
				try
					{
					Thread.sleep(200);
					}
					catch (Exception ee)
					{
					}
				synchronized (lock)
					{
					refreshMenu (menuPath, false);
					}
				}
			else
				{
				dismissLoadingDialog();
				refreshAttempts = 0;
				searching = false;
				new AlertDialog.Builder(this)
						.setTitle(R.string.no_menu_items)
						.setMessage(getResources().getString(R.string.no_menu_items_mssg))
						.setPositiveButton(R.string.ok, new ProfileMenuCloseListener(this)).show();
				if (searchStatusView != null)
					{
					searchStatusView.setVisibility(View.GONE);
					}
				}
			return;
			}
		
		refreshAttempts = 0;
		searching = false;
		// Type 4 lists are parsed by readItemDetails; the other types by readNamedItems with the
		// offset and image index range read above.
		ArrayList receivedItems = new ArrayList(itemTotal);
		if (listType == 4)
			{
			ProfileMenuParser.readItemDetails(position, receivedItems, itemTotal, replyPayload, false);
			}
		else
			{
			ProfileMenuParser.readNamedItems(position, itemTotal, itemOffset, receivedItems, replyPayload, extendedItems, imageIndexStart, imageIndexEnd);
			}
		// Any non-empty reply restarts polling for indexed menus.
		NetworkLog.appendLog("startRefreshTimer 5", this);
		startRefreshTimer();
		
		ArrayList loadingItems = new ArrayList();
		for (int i = 0; i < receivedItems.size(); i++)
			{
			if (((ProfileMenuItem) receivedItems.get(i)).getCategory() == 5)
				{
				loadingItems.add(receivedItems.get(i));
				}
			}
		// On a multi-page menu the next button shows while pages remain. On a single-page menu,
		// category 5 items in the reply turn it on and are removed from the displayed list. The
		// result is stored on currentItem as its visible flag for goBack.
		boolean showNext = false;
		if (getMenuCount() > 1)
			{
			if (getMenuPosition() + 1 < getMenuCount())
				{
				showNext = true;
				}
			}
		else if (loadingItems.size() > 0)
			{
			showNext = true;
			receivedItems.removeAll(loadingItems);
			}
		if (showNext)
			{
			nextButton.setVisibility(View.VISIBLE);
			if (currentItem != null)
				{
				currentItem.setVisible(true);
				}
			}
		else
			{
			nextButton.setVisibility(View.INVISIBLE);
			if (currentItem != null)
				{
				currentItem.setVisible(false);
				}
			}
		// Some replies are a single sentinel item. "[No results found]" is matched
		// case-sensitively and clears the list with a no-results status; the play-queue and
		// initialising sentinels are matched in lower case.
		if (receivedItems.size() == 1 && ((ProfileMenuItem) receivedItems.get(0)).getName().contains("[No results found]"))
			{
			receivedItems.clear();
			if (searchStatusView != null)
				{
				searchStatusView.setVisibility(View.VISIBLE);
				String status = getText(R.string.search_no_results).toString() + " '" + searchQuery + "'";
				searchStatusView.setText(status);
				}
			}
		else if (searchStatusView != null)
			{
			searchStatusView.setVisibility(View.GONE);
			}
		if (receivedItems.size() == 1 && ((ProfileMenuItem) receivedItems.get(0)).getName().toLowerCase().contains("[play queue empty]"))
			{
			receivedItems.clear();
			}
		if (receivedItems.size() == 1 && ((ProfileMenuItem) receivedItems.get(0)).getName().toLowerCase().contains("[initialising menu]"))
			{
			receivedItems.clear();
			if (loadingDialog == null || !loadingDialog.isShowing())
				{
				loadingDialog = new ProgressDialog(this);
				String message = getString(R.string.initialising_menu);
				loadingDialog.setMessage(message);
				loadingDialog.setButton(getResources().getString(R.string.btn_cancel), new InitialisingMenuCancelListener(this));
				loadingDialog.show();
				}
			}
		// A first item mentioning "directory not set" shows all item names joined as the alert
		// text, then goes back one level.
		if (receivedItems.size() > 0 && ((ProfileMenuItem) receivedItems.get(0)).getName().toLowerCase().contains("directory not set"))
			{
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < receivedItems.size(); i++)
				{
				builder.append(((ProfileMenuItem) receivedItems.get(i)).getName());
				builder.append(" ");
				}
			new AlertDialog.Builder(this)
					.setTitle(R.string.directory_not_set)
					.setMessage(builder.toString())
					.setPositiveButton(R.string.ok, new EmptyDialogClickListener(this)).show();
			goBack();
			return;
			}
		if (receivedItems.size() > 0)
			{
			dismissLoadingDialog();
			}
		// Types 0 and 2 replace the root list. Types 1, 3 and 4 become the current item's
		// children, or the root list when there is no current item. The adapter is only replaced
		// once any stack replay has finished.
		switch (listType)
			{
			case 0:
			case 2:
				showMenuList(receivedItems);
				break;
			case 1:
			case 3:
			case 4:
				if (currentItem != null)
					{
					currentItem.setChildren(receivedItems);
					menuItems = receivedItems;
					if (!navigatingStack || (backStack != null && backStack.size() == 0))
						{
						adapter = new ProfileMenuAdapter(this, receivedItems, menu);
						menuList.setAdapter(adapter);
						adapter.setPage(getMenuPosition());
						updateAdapterHeader(false);
						}
					}
				else
					{
					showMenuList(receivedItems);
					}
				break;
			default:
				break;
			}
		// Re-applies the scroll offset and selection captured by applyMenuPacketHeader. The
		// selection is applied only when the index falls inside the new list.
		if (restoreScroll)
			{
			restoreScroll = false;
			menuList.setSelectionFromTop(savedFirstVisible, savedListTop);
			if (pendingSelection < receivedItems.size() && pendingSelection >= 0)
				{
				adapter.selectItem(pendingSelection, getMenuPosition());
				}
			}
		// During replay each loaded level selects the next ancestor taken from the tail of
		// backStack, which sends the next request. When the stack is empty the held-back title is
		// finally set.
		if (navigatingStack && backStack != null && backStack.size() > 0)
			{
			selectMenuItem((ProfileMenuItem) backStack.removeLast());
			return;
			}
		if (navigatingStack)
			{
			navigatingStack = false;
			setTitleText(currentItem.getName());
			}
		}
	
	private void applyMenuPacketHeader (final char[] replyPayload)
		{
		// A header packet has 'h' at char 3, a 32-bit item count in chars 4 to 7, a 32-bit
		// selection index in chars 8 to 11, and for newer servers a 16-bit path length in chars 12
		// and 13.
		if (replyPayload[3] == 'h')
			{
			int headerCount = ((replyPayload[4] << 24) | (replyPayload[5] << 16) | (replyPayload[6] << 8) | replyPayload[7]);
			itemCount = headerCount;
			if (cachedPath == null)
				{
				cachedPath = buildMenuPath();
				}
			
			String[] newPath = cachedPath;
			
			// newer servers report the length of their menu path
			int lastOriginLength = newPath.length;
			
			if (application.getServerVersion().compareTo(VectirApplication.minVersion330) >= 0)
				{
				lastOriginLength = ((replyPayload[12] << 8) | (replyPayload[13])) ;
				}

			// the item count changed on the server
			if (!suppressChange && menuItems != null && headerCount != menuItems.size())
				{
				ProfileMenuSelection targetSelection = resolveMenuSource();
				if (targetSelection.item == null && (targetSelection.menu != null && targetSelection.menu.getPageCount() == 1))
					{
					// this is a one-page menu, and we've received a count update. Refresh automatically.
					if (targetSelection.menu.getMenuType() == 1)
						{
						String[] refreshPath = new String[] { menu.getName() };
						restoreScroll = true;
						NetworkLog.appendLog("Menu item change detected", this);
						refreshMenu (refreshPath, false);
						}
					}
				else
					{
					if (targetSelection.item != null && targetSelection.item.getPageCount() == 1 && targetSelection.item.getCategory() == 2)
						{
						// only refresh this one-page submenu if its path hasn't changed.
						if (cachedPath.length == buildMenuPath().length && cachedPath.length == lastOriginLength)
							{
							restoreScroll = true;
							refreshMenu (menuPath, false);
							}
						}
					}
				}
			suppressChange = false;
			
			// After action 10, a changed count on a page past the first sends a back command and
			// refreshes with removeLastMenuItem. On the first page it refreshes normally.
			if (pendingCountCheck && headerCount != previousItemCount)
				{
				pendingCountCheck = false;
				// count change detected, check to see if we have a page position that should be preserved.
				ProfileMenuSelection menuSelection2 = resolveMenuSource();
				boolean requiresIteration = false;
				if (menuSelection2.menu != null && menuSelection2.menu.getPageIndex() > 0)
					{
					requiresIteration = true;
					}
				else
					{
					if (menuSelection2.item != null && menuSelection2.item.getPageIndex() > 0)
						{
						requiresIteration = true;
						}
					}
				if (requiresIteration)
					{
					networkClient.sendMenuBack(profileName, menu.getName());
					// give the server a little time to settle
					try
						{
						Thread.sleep(50);
						}
						catch (Exception ee)
						{
						}
					menuPath = buildMenuPath();
					restoreScroll = true;
					refreshMenu (menuPath, true);
					}
					else
					{
					menuPath = buildMenuPath();
					restoreScroll = true;
					refreshMenu (menuPath, false);
					}
				}

			int selectionId =
			(replyPayload[8] << 24) |
			(replyPayload[9] << 16) |
			(replyPayload[10] << 8) |
			(replyPayload[11]);
			// Records the first visible row, its pixel offset and the selection so the next item
			// packet can restore them.
			if (restoreScroll)
				{
				savedFirstVisible = menuList.getFirstVisiblePosition();
				View subView = menuList.getChildAt(0);
				if (subView == null)
					{
					savedListTop = 0;
					}
				else
					{
					savedListTop = subView.getTop();
					}
				pendingSelection = selectionId;
				}
			// A non-negative index selects that row on the current page. The list scrolls to it
			// only when nothing was selected before and the first page is showing. A negative
			// index clears the selection.
			if (selectionId >= 0 && adapter != null)
				{
				ProfileMenuItem selectedItem = adapter.getSelectedItem();
				adapter.selectItem(selectionId, getMenuPosition());
				if (selectedItem == null && adapter.getSelectedItem() != null && getMenuPosition() == 0)
					{
					// first selected item, so scroll to it
					menuList.setSelection(selectionId);
					}
				}
			else
				{
				if (adapter != null)
					{
					adapter.selectItem(-1, getMenuPosition());
					}
				}
			}
		}

	final void refreshMenu (final String[] refreshList, final boolean removeLastMenuItem)
		{
		// The timer is stopped before the refresh request, which is posted 100 ms later on a
		// Handler bound to the calling thread's looper.
		stopRefreshTimer();
		
		new Handler().postDelayed(new ProfileCommandRunnable(this, refreshList, removeLastMenuItem), 100);
		
		}
	
	private boolean sendMenuCommand (final int command, final String menuName, final String itemName, final int contextMenuIndex, final int actionIndex)
		{
		// the command is sent after a short delay; the task restarts the refresh timer if it was running
		boolean timerWasRunning = isRefreshTimerRunning();
		stopRefreshTimer();
		
		// Command, item name and context indices are handed to ProfileMenuCommandTask after 50 ms.
		// The method returns true in every case.
		new Handler().postDelayed(new ProfileMenuCommandTask(this, command, menuName, itemName, contextMenuIndex, actionIndex, timerWasRunning), 50);
		
		return true;
		}

	
	@Override
	public final void onReply (Reply incomingCommand)
		{
		super.onReply(incomingCommand);
		// The reply is handed to the UI-thread handler instead of being processed on the caller's
		// thread.
		handler.post(new ProfileMenuUpdateRunnable (this, incomingCommand));
		
	}

	final boolean isPopupMenuShowing()
		{
		return contextMenuPopup != null && contextMenuPopup.isShowing();
		}

	static boolean isSearchResultItem(ProfileMenuItem menuItem)
		{
		// the search results item is named with the literal set in startSearch()
		while (menuItem.getName() != "[Menu Search Results]")
			{
			menuItem = menuItem.getParent();
			if (menuItem == null)
				{
				return false;
				}
			}
		return true;
		}

	final boolean suppressNextChange()
		{
		// The next header packet skips its count-change refresh; the method returns true in every
		// case.
		suppressChange = true;
		return true;
		}
		
	private static boolean isConfirmRequired(final ProfileMenuItem menuItem, final boolean shortClick)
		{
		boolean requiresConfirmation;
		
		// Bit value 1 in the item flags asks for confirmation. For example, flags 3 need it and
		// flags 2 do not.
		if ((menuItem.getFlags() & 1) != 0)
			{
			requiresConfirmation = true;
			}
		else
			{
			requiresConfirmation = false;
			}
		if (!shortClick)
			{
			// outside the context menu only items of type 1 require confirmation
			if (menuItem.getCategory() != 1)
				{
				requiresConfirmation = false;
				}
			}
		return requiresConfirmation;
		}
	
	private boolean shouldShowInContextMenu(final ProfileMenuItem contextItem)
		{
		boolean showInContext = true;
		
		// At the root of a file browser that is not expanded, actions 2, 3, 5 and 10 are left out
		// of the context menu.
		if (currentItem == null && !menu.isExpanded() && menu.isFileBrowser())
			{
			switch (contextItem.getAction())
				{
				case 2:
				case 3:
				case 5:
				case 10:
					showInContext = false;
					break;
				default:
					break;
				}
			
			}
		return showInContext;
		}

	private void updateAdapterHeader (boolean didSubmenuChange)
		{
		// Numbering is only ever switched on here, never off. It uses header flag bit 1 of the
		// menu, or of the item scope. After a submenu change on a single-page item, the parent's
		// flags are used, and nothing happens when that parent is null.
		if (adapter != null && indexedMenu)
			{
			ProfileMenuSelection menuSelection = resolveMenuSource();
			if (menuSelection.menu != null)
				{
				if ((menuSelection.menu.getHeaderFlags() & 1) != 0)
					{
					adapter.enableNumbering();
					}
				}
				else
				{
				ProfileMenuItem hostingMenu;
				if (didSubmenuChange && menuSelection.item.getPageCount() == 1)
					{
					hostingMenu = menuSelection.item.getParent();
					}
				else
					{
					hostingMenu = menuSelection.item;
					}
				if (hostingMenu != null)
					{
					if ((hostingMenu.getHeaderFlags() & 1) != 0)
						{
						adapter.enableNumbering();
						}
					}
				}
			}
		}
	
	final void setTitleText(final String newTitle)
		{
		// During stack replay only the stored subtitle changes, so intermediate folder names do
		// not flash in the title.
		if (!navigatingStack)
			{
			getTitleView().setText(newTitle);
			}
		menu.setSubtitle(newTitle);
		}
	
	final void showPageIndicator(final int position, final int total)
		{
		if (total >= 2)
			{
			String pageIndicator;
			TextView menuTitle = getTitleView();
			// Shows a 1-based page number, so position 1 of 3 gives "Name (2/3)". With fewer than
			// 2 pages the title is left as it is.
			pageIndicator = String.format(" (%d/%d)", position + 1, total);
			ProfileMenuSelection selection = resolveMenuSource();
			if (selection.item != null)
				{
				menuTitle.setText(selection.item.getName() + pageIndicator);
				}
				else
				{
				menuTitle.setText(selection.menu.getName() + pageIndicator);
				}
			}
		}

	final void showMenuList(ArrayList menuItemList)
		{
		if (menu != null)
			{
			// a menu was received
			menu.setItems(menuItemList);
			menu.setSelectedIndex(0);
			menu.setSelectedTop(0);
			menuItems = menuItemList;
			if (!navigatingStack || (backStack != null && backStack.size() == 0))
				{
				adapter = new ProfileMenuAdapter(this, menuItemList, menu);
				menuList.setAdapter(adapter);
				adapter.setPage(getMenuPosition());
				updateAdapterHeader(false);
				}
			}
		}
	
	final void applyMenuSelection (final int itemIndex, final int top)
		{
		// At the root the selection index and offset are stored on the menu. Below the root the
		// chosen item is parented to currentItem, so buildMenuPath can reach it.
		if (currentItem == null)
			{
			// root level: remember the selection on the profile menu
			menu.setSelectedIndex(itemIndex);
			menu.setSelectedTop(top);
			}
		else
			{
			if (menuItems.get(itemIndex) != currentItem)
				{
				// link the selected item to the current item
				((ProfileMenuItem)menuItems.get(itemIndex)).setParent(currentItem);
				}
			}
		selectMenuItem((ProfileMenuItem)menuItems.get(itemIndex));
		}
	
	final void confirmMenuAction(final int actionIndex, final int contextMenuIndex, final int menuItemIndex)
		{
		// contextMenuIndex selects one of the menu's context menus and actionIndex an item inside
		// it. These are the group id and item id assigned in onCreateContextMenu.
		ArrayList menuList = menu.getContextMenus();
		ProfileMenu targetMenu = (ProfileMenu)menuList.get(contextMenuIndex);
		ArrayList menuItems = targetMenu.getItems();
		ProfileMenuItem menuItem = (ProfileMenuItem)menuItems.get(actionIndex);
		if (isConfirmRequired(menuItem, true))
			{
			String item = menuItem.getName();
			// The confirm dialog text comes from ProfileMenuParser.withUnknownSuffix applied to
			// the action name. OK runs the action through ProfileMenuItemActionListener.
			String verb = ProfileMenuParser.withUnknownSuffix(item);
			AlertDialog.Builder menuBuilder = new AlertDialog.Builder(this);
			menuBuilder.setTitle(R.string.confirm);
			menuBuilder.setMessage(verb);
			menuBuilder.setNegativeButton(R.string.cancel, new ProfileMenuCancelListener(this));
			menuBuilder.setPositiveButton(R.string.ok, new ProfileMenuItemActionListener(this, menuItem, actionIndex, contextMenuIndex, menuItemIndex));
			menuBuilder.show();
			}
		else
			{
			executeMenuItem(menuItem, actionIndex, contextMenuIndex, menuItemIndex);
			}
		}

/**
 * Runs a context menu action on the list item at the given index.
 */

	final void executeMenuItem(final ProfileMenuItem menuItem, final int actionIndex, final int contextMenuIndex, final int menuItemIndex)
		{
		int action = menuItem.getAction();
		ProfileMenuSelection menuSelection = resolveMenuSource();
		String itemName = "unknown";
		if (menuItemIndex >= 0)
			{
			String selectedName = ((ProfileMenuItem) menuItems.get(menuItemIndex)).getName();
			int position = getMenuPosition();
			// Indexed menus other than file browsers encode the absolute index as page * 300 +
			// row. Row 7 on page 2 gives "[MenuItemIndex]607[MenuItemName]" followed by the item
			// name.
			if (indexedMenu && !menu.isFileBrowser())
				{
				// indexed menus send the item's absolute index along with its name
				itemName = "[MenuItemIndex]" + String.valueOf(position * 300 + menuItemIndex) + "[MenuItemName]" + selectedName;
				}
			else
				{
				itemName = selectedName;
				}
			}
		// Flag value 4 stops the timer before the action and closes the menu after it.
		if ((menuItem.getFlags() & 4) != 0)
			{
			stopRefreshTimer();
			}
		switch (action)
			{
			case 0:
				// Action 0 on a contextItem that is not category 1 navigates into the row. For a
				// category 1 contextItem it sends that row's command.
				if (contextItem.getCategory() != 1)
					{
					applyMenuSelection(menuItemIndex, menuList.getTop());
					break;
					}
				sendMenuCommand(((ProfileMenuItem) menuItems.get(menuItemIndex)).getCommand(), menu.getName(), itemName, contextMenuIndex, actionIndex);
				break;
			case 1:
				handleItemClick(menuItemIndex, menuList.getTop(), true);
				break;
			case 5:
				{
				Resources resources = getResources();
				// Action 5 only asks for confirmation; the yes button hands the work to
				// ProfileMenuRunTaskListener.
				String message = new StringBuilder(resources.getString(R.string.delete_confirm_1))
						.append(" ").append(contextItem.getName()).append(" ")
						.append(resources.getString(R.string.delete_confirm_2))
						.toString();
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.delete_file).setMessage(message)
						.setPositiveButton(R.string.yes, new ProfileMenuRunTaskListener(this, menuItemIndex, contextMenuIndex, actionIndex, action))
						.setNegativeButton(R.string.no, null).show();
				break;
				}
			case 6:
			case 7:
			case 8:
			case 9:
				{
				sendMenuCommand(((ProfileMenuItem) menuItems.get(menuItemIndex)).getCommand(), menu.getName(), itemName, contextMenuIndex, actionIndex);
				if (menuItemIndex < menuItems.size() && menuItemIndex >= 0)
					{
					// move the item locally to match the server
					ProfileMenuItem movedItem = (ProfileMenuItem) menuItems.get(menuItemIndex);
					// The local list is reordered to match the command sent. Action 6 moves the
					// row up one, 7 down one, 8 to the top and 9 to the bottom, so row 3 with
					// action 8 moves to index 0. Moves past either end are skipped.
					switch (action)
						{
						case 6:
							if (menuItemIndex > 0)
								{
								menuItems.remove(menuItemIndex);
								menuItems.add(menuItemIndex - 1, movedItem);
								}
							break;
						case 7:
							if (menuItemIndex < menuItems.size() - 1)
								{
								menuItems.remove(menuItemIndex);
								menuItems.add(menuItemIndex + 1, movedItem);
								}
							break;
						case 8:
							if (menuItemIndex > 0)
								{
								menuItems.remove(menuItemIndex);
								menuItems.add(0, movedItem);
								}
							break;
						case 9:
							if (menuItemIndex < menuItems.size() - 1)
								{
								menuItems.remove(menuItemIndex);
								menuItems.add(movedItem);
								}
							break;
						default:
							break;
						}
					adapter.notifyDataSetChanged();
					}
				break;
				}
			case 10:
				{
				// On a multi-page scope, action 10 arms the count check and snapshots the current
				// count before its command is sent.
				if (menuSelection.menu != null && menuSelection.menu.getPageCount() > 1 || menuSelection.item != null && menuSelection.item.getPageCount() > 1)
					{
					pendingCountCheck = true;
					previousItemCount = itemCount;
					}
				sendMenuCommand(((ProfileMenuItem) menuItems.get(menuItemIndex)).getCommand(), menu.getName(), itemName, contextMenuIndex, actionIndex);
				break;
				}
			case 11:
				{
				sendMenuCommand(((ProfileMenuItem) menuItems.get(menuItemIndex)).getCommand(), menu.getName(), itemName, contextMenuIndex, actionIndex);
				break;
				}
			default:
				{
				// Any other action runs a ProfileFileOperationTask with the row, context menu and
				// action indices.
				new ProfileFileOperationTask(this, menuItemIndex, contextMenuIndex, actionIndex, action).execute(new Void[0]);
				break;
				}
			}
		if ((menuItem.getFlags() & 4) != 0)
			{
			closeMenu();
			}
		}
	
	final void handleItemClick (final int itemId, final int top, boolean shortClick)
		{
		// Indices past the end of the list are ignored.
		if (itemId < menuItems.size())
			{
			ProfileMenuItem menuItem = (ProfileMenuItem)menuItems.get(itemId);
			
			if (menuItem != currentItem)
				{
				// link the clicked item to the current item
				menuItem.setParent(currentItem);
				}

			boolean showContextMenu = false;
			
			// A non-short click on an item that has a context menu opens that menu in locked
			// menus. The matching preference turns this off so the item is handled as a normal
			// click.
			if (!shortClick && ProfileMenuParser.findMenuForItem(menu, menuItem) != null)
				{
				showContextMenu = menu.isLocked();
				if (menu.isFileBrowser() && fbContextMenuPref)
					{
					showContextMenu = false;
					}
				if (!menu.isFileBrowser() && standardContextMenuPref)
					{
					showContextMenu = false;
					}
				}
			if (showContextMenu)
				{
				pendingContextMenu = true;
				pendingContextItem = menuItem;
				this.openContextMenu(menuList);
				}
			else
				{
				// this is not a locked menu item, so process it normally
				if (isConfirmRequired(menuItem, false))
					{
					String item = menuItem.getName();
					String verb = ProfileMenuParser.withUnknownSuffix(item);
					AlertDialog.Builder menuBuilder = new AlertDialog.Builder(this);
					menuBuilder.setTitle(R.string.confirm);
					menuBuilder.setMessage(verb);
					menuBuilder.setNegativeButton(R.string.cancel, new ProfileMenuItemCancelListener(this));
					menuBuilder.setPositiveButton(R.string.ok, new ProfileMenuPositiveListener(this, itemId, top));
					menuBuilder.show();
					}
				else
					{
					// Category 0 items do nothing when tapped.
					if (menuItem.getCategory() != 0)
						{
						applyMenuSelection(itemId, top);
						}
					}
				}
			}
		}
		
	private void selectMenuItem (ProfileMenuItem menuItem)
		{
		boolean viewFiles = false;
		
		// set the menu selection on the current menu
		currentItem = menuItem;
		
		// Entering an item starts it on page 0, and the list's scroll state is kept on it for
		// goBack to restore.
		currentItem.setPageIndex(0);
		currentItem.setParcelableData(menuList.onSaveInstanceState());
		
		// Category 1 and 4 items send their command first, after stopping the timer and pausing 50
		// ms.
		if (currentItem.getCategory() == 1 || currentItem.getCategory() == 4)
			{
			// remove any existing refresh timer task.
			stopRefreshTimer();
			try
				{
				Thread.sleep(50);
				}
				catch (Exception ee)
				{

				}
			networkClient.runMenuItem(profileName, currentItem.getCommand(), menu.getName(), currentItem.getName());
			NetworkLog.appendLog("Menu command sent", this);
			
			// Flag value 2 waits 300 ms, closes the connection, marks the application as exiting
			// and closes the menu.
			if ((currentItem.getFlags() & 2) != 0)
				{
				try
					{
					Thread.sleep(300);
					}
					catch (Exception ee)
					{
	
					}
				networkClient.close(false);
				application.setExiting(true);
				closeMenu();
				return;
				}
			
			if (currentItem.getCategory() == 1)
				{
				viewFiles = true;
				}
			}
		// Categories 2, 3 and 4 open as submenus. Category 5 opens with refreshParentMenu, so the
		// refresh is sent with removeLastMenuItem.
		if (currentItem.getCategory() == 2 || currentItem.getCategory() == 4 || currentItem.getCategory() == 3)
			{
			openMenuItem (currentItem, false, false);
			}
		else if (currentItem.getCategory() == 5)
			{
			openMenuItem(currentItem, false, true);
			}

		// After a category 1 command the menu either closes, following the file-browser preference
		// or flag value 4, or stays open. When it stays, the cursor moves back to the parent,
		// because a command item has no children to show.
		if (viewFiles)
			{
			boolean enterHiddenMode = false;
			if (menu.isFileBrowser())
				{
				enterHiddenMode = prefs2.getBoolean("pref_closemenu_oncommand", false);
				}
			else
				{
				// look at the menu flags
				if ((currentItem.getFlags() & 4) != 0)
					{
					enterHiddenMode = true;
					}
				}
			if (enterHiddenMode)
				{
				closeMenu();
				}
			else
				{
				// stay in the menu and keep refreshing it
				NetworkLog.appendLog("startRefreshTimer 2", this);
				startRefreshTimer();
				currentItem = currentItem.getParent();
				}
			}
		}
	
	final void openMenuItem (ProfileMenuItem menuItem, boolean navigatingStack, boolean refreshParentMenu)
		{
		// The navigatingStack parameter is separate from the field. When it is true, the item's
		// stored children are shown with no server request; otherwise a placeholder is shown and a
		// refresh for the new path is sent.
		menu.setCurrentItem(menuItem);
		refreshAttempts = 0;
		if (navigatingStack)
			{
			menuItems = menuItem.getChildren();
			adapter = new ProfileMenuAdapter(this, menuItems, menu);
			adapter.setPage(getMenuPosition());
			updateAdapterHeader(true);
			try
				{
				menuList.setAdapter(adapter);
				}
				catch (Exception ee)
				{
				closeMenu();
				}
			}
		else
			{
			showLoadingItem();
			synchronized (lock)
				{
				menuPath = buildMenuPath();
				menu.setPath(menuPath);
				if (!refreshParentMenu)
					{
					refreshMenu (menuPath, false);
					}
				else
					{
					refreshMenu (menuPath, true);
					}
				}
			}
		// The title becomes the item's name, except on parent refreshes, where only a root-level
		// item restores the menu name.
		if (!refreshParentMenu)
			{
			setTitleText (menuItem.getName());
			}
			else
			{
			if (menuItem.getParent() == null)
				{
				setTitleText (menu.getName());
				}
			}
		}

/**
 * Sends a search query to the server and shows the search results item.
 */

	final void startSearch (String searchQuery)
		{
		this.searchQuery = searchQuery;
		// Needs searchStatusView and the menu's search item, which exist only when onCreate built
		// the search UI.
		searchStatusView.setVisibility(View.VISIBLE);
		String status = getText(R.string.searching_for).toString() + " " + searchQuery + "...";
		searchStatusView.setText(status);
		menuItems = new ArrayList();
		adapter = new ProfileMenuAdapter(this, menuItems, menu);
		updateAdapterHeader(false);
		menuList.setAdapter(adapter);
		// searching raises the retry limit for empty replies from 20 to 60.
		searching = true;
		// The query is sent with the path before the search. That path is then replaced by the
		// menu name plus the renamed search item, and the results are requested with it.
		networkClient.sendSearch(profileName, menuPath, searchQuery);
		currentItem = menu.getSearchItem();
		currentItem.setName("[Menu Search Results]");
		menu.setCurrentItem(currentItem);
		menu.setCurrentItem(currentItem);
		currentItem.setParcelableData(menuList.onSaveInstanceState());
		String[] searchPath = menuPath = new String[] { menu.getName(), currentItem.getName() };
		setTitleText(getText(R.string.search_results).toString());
		networkClient.requestMenu(profileName, searchPath, false);
		getTitleView().requestFocus();
		}


	
	@Override
	public final void onDisconnect ()
		{
		// ignore at this level
		}
	

	
	@Override
	public final void onStopConnection ()
		{
		// ignore at this level
		}
	
	@Override
	public final void onDisconnected ()
		{
		// ignore at this level
		}
		

	
	@Override 
	public boolean onSearchRequested() 
		{ 
		// Returns true without calling super, so the system search dialog is not shown.
		return true; 
		} 
	
	@Override
	public void onBackPressed()
		{
		setIgnoreNextPause(true);
		// The menu state is reset before finishing so the next launch starts at the root; file
		// browsers keep their current item.
		resetMenuState();
		super.onBackPressed();
		}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
		// menu item was "long-clicked". Show the menu item's submenu.
		ProfileMenuItem currentItem;
		int itemId;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The parameter menu shadows the field, so the profile menu is reached as this.menu. A
		// pending click-opened menu uses the stored item; otherwise the long-pressed position
		// gives it.
		if (pendingContextMenu)
			{
			// the context menu was opened from a normal click
			pendingContextMenu = false;
			currentItem = pendingContextItem;
			itemId = menuItems.indexOf(currentItem);
			}
			else
			{
			itemId = info.position;
			currentItem = (ProfileMenuItem) menuItems.get(itemId);
			}
		
		ProfileMenu hostMenu = ProfileMenuParser.findMenuForItem(this.menu, currentItem);

		
		// The group id is the host menu's position among the context menus, and each entry's id is
		// its index in that host. onContextItemSelected passes both on to confirmMenuAction.
		int groupId = this.menu.getContextMenus().indexOf(hostMenu);
		
		if (hostMenu != null)
			{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
				this.contextItem = (ProfileMenuItem) menuItems.get(itemId);
				contextMenuPopup = new PopupMenu(this);
				contextMenuPopup.setTextSize(this.menu.getFontSize());
				contextMenuPopup.setDarkBackground();
				contextMenuPopup.resetTextColor();
				Bitmap popupIcon = null;
				// Icons come from this.menu.entries, and only an index inside that list is used.
				if (contextItem.getIconIndex() >= 0 && this.menu.entries != null && contextItem.getIconIndex() < this.menu.entries.size())
					{
					popupIcon = (Bitmap)this.menu.entries.get(contextItem.getIconIndex());
					}
				if (popupIcon != null)
					{
					contextMenuPopup.addHeaderWithIcon(contextItem.getName(), popupIcon);
					}
					else
					{
					contextMenuPopup.addHeader(contextItem.getName());
					}
				ArrayList menuItems = hostMenu.getItems();
				int size = menuItems.size();
				for (int i = 0; i < size; i++)
					{
					if (shouldShowInContextMenu((ProfileMenuItem)menuItems.get(i)))
						{
						Bitmap icon = null;
						ProfileMenuItem menuItem = (ProfileMenuItem)menuItems.get(i);
						if (menuItem.getIconIndex() >= 0 && this.menu.entries != null && menuItem.getIconIndex() < this.menu.entries.size())
							{
							icon = (Bitmap)this.menu.entries.get(menuItem.getIconIndex());
							}
						ActionItem actionItem = new ActionItem (i, menuItem.getName(), groupId, itemId, icon);
											
						contextMenuPopup.addItem(actionItem);
						}
					}
				
				  // dim the screen behind the popup

				WindowManager wm = getWindowManager();

				// A non-focusable PopupWindow the size of the display shows the dim layout behind
				// the popup, and is handed to PopupMenuCallback together with it.
				Display display = wm.getDefaultDisplay();
								
				int popupWidth = display.getWidth();
				int popupHeight = display.getHeight();
				LayoutInflater inflater = (LayoutInflater)
				        getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dim_background,
				                               (ViewGroup)findViewById(R.id.fadePopup));
				PopupWindow popup = new PopupWindow(layout,popupWidth,popupHeight,false);
				
				popup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);

				
				
				contextMenuPopup.setListener(new PopupMenuCallback(this, popup));
					
				contextMenuPopup.show(v);
				super.onCreateContextMenu(menu, null, menuInfo);
				}
			else
				{
				ArrayList menuItems = hostMenu.getItems();
				int size = menuItems.size();
				for (int i = 0; i < size; i++)
					{
					if (shouldShowInContextMenu((ProfileMenuItem)menuItems.get(i)))
						{
						// Before Honeycomb the platform context menu is filled with the same group
						// id, using the index as both id and order.
						menu.add(groupId, i, i, ((ProfileMenuItem)menuItems.get(i)).getName());
						}
					}
				}
			}
		}


/**
 * Handle selections from the context menu and dispatch them to the menu action handling.
 */

	@Override
	public boolean onContextItemSelected(MenuItem item)
		{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int itemId;
		// A null menu info means the menu was not opened from a list position, so the pending item
		// and its index in the list are used.
		if (info == null)
			{
			// the context menu was opened from a normal click
			this.contextItem = pendingContextItem;
			itemId = menuItems.indexOf(contextItem);
			}
		else
			{			
			itemId = info.position;
			this.contextItem = (ProfileMenuItem) menuItems.get(itemId);
			}
		confirmMenuAction(item.getItemId(), item.getGroupId(), itemId);
		return super.onContextItemSelected(item);
		}
	
	@Override
	protected void onPause()
		{
		paused = true;
		// The timer stops and the listener is removed, so no refreshes or replies are handled
		// while paused.
		stopRefreshTimer();
		super.onPause();
		networkClient.removeListener(this);
		// The items and scroll state go into the shared menu, which initMenu and onCreate restore
		// from.
		menu.setSavedItems(menuItems);
		menu.setParcelableData(menuList.onSaveInstanceState());
		Intent returnIntent = new Intent();
		returnIntent.putExtra("profile_menu_items_result",menuItems);
		returnIntent.putExtra("profile_menu_result",menu);
		}
	
	@Override
	public void onResume()
		{
		// Clearing paused lets later startRefreshTimer calls work. onResume itself does not
		// restart the timer.
		paused = false;
		networkClient.addListener(this);
		super.onResume(); 
		}

	}
