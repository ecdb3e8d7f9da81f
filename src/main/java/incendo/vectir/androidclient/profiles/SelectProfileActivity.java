package incendo.vectir.androidclient.profiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import incendo.utility.ResourceUtils;
import incendo.utility.ShortcutHelper;
import incendo.vectir.androidclient.FreeUpgradeActivity;
import incendo.vectir.androidclient.IapActivity;
import incendo.vectir.androidclient.NetworkLog;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.VectirPowerActivity;
import incendo.vectir.androidclient.settings.SettingsActivity;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.ByteUtils;
import incendo.vectir.network.Reply;
import incendo.vectir.network.Version;
import incendo.vectir.network.ReplyListener;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.ui.ActionItem;
import incendo.vectir.ui.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * This class displays the list of profiles on the server
 */

public class SelectProfileActivity extends VectirPowerActivity implements ReplyListener
{
  private ProgressDialog progressDialog = null;
  //grid view and list view to display profiles
  private GridView gridView;
  private ListView listView;
  private String layoutPref; //layout option, grid=0,  list = 1

  //This class is a popup menu used to pop up action menu when user long clicks on a profile button
  PopupMenu actionPopup;

  //profile cache is how we get profiles
  ProfileCache profileCache;

  //profiles list
  List<ProfileData> profiles;

  //application
  VectirApplication app4;

  //setup handler
  final Handler handler = new Handler();

  //profile running in Android app
  private boolean profileOpen = false;
  ProfileData currentProfile = null;

  private boolean openedFromShortcut;

  //state of the full version dialog
  int fullVersionState;
  boolean adsInitialized;
  AdView adBanner;
  Dialog fullVersionDialog;
  ArrayList filteredProfiles;

  //begin Amazon objects
  AdLayout amazonAdView;
  //end Amazon objects

  int loadIndex;
  Runnable retryTask = new SelectProfileTrialTicker(this);

  @Override
  public final void onDisconnect()
  {

  }

  @Override
  public final void onStopConnection()
  {

  }

  @Override
  public final void onDisconnected()
  {

  }

  private void showFullVersionDialog(final ProfileData clickedProfile)
  {
    fullVersionDialog = new Dialog(this);

    fullVersionDialog.setContentView(incendo.vectir.androidclient.R.layout.dialog_full_version_feature);
    fullVersionDialog.setTitle(getString(incendo.vectir.androidclient.R.string.full_version_title));

    TextView t = (TextView) fullVersionDialog.findViewById(incendo.vectir.androidclient.R.id.txtview_full_version_mssg);
    if (clickedProfile.position == ProfileKind.FOLDER)
    {
      t.setText(ResourceUtils.getResourceString(incendo.vectir.androidclient.R.string.full_version_desktop, this));
    }
    else
    {
      t.setText(ResourceUtils.getResourceString(incendo.vectir.androidclient.R.string.full_version_all_remotes, this));
    }

    t = (TextView) fullVersionDialog.findViewById(incendo.vectir.androidclient.R.id.txtview_license_mssg);
    if (VectirApplication.getDefaultMode() == VectirApplication.modeNone)
    {
      t.setText(getText(incendo.vectir.androidclient.R.string.google_play_buy_full));
    }

    Button b = (Button) fullVersionDialog.findViewById(incendo.vectir.androidclient.R.id.btn_buy_now);
    b.setText(getString(incendo.vectir.androidclient.R.string.buy_full_version).toString() + " *");
    b.setOnClickListener(new SelectProfilePurchaseListener(this));

    Button btnTrialOptions = (Button) fullVersionDialog.findViewById(incendo.vectir.androidclient.R.id.btn_try_free);
    btnTrialOptions.setEnabled(false);
    btnTrialOptions.setOnClickListener(new SelectProfileOpenListener(this));

    if (app4.getConnectionState() == 3)
    {
      Button btnFreeUpgrade = (Button) fullVersionDialog.findViewById(incendo.vectir.androidclient.R.id.btn_free_upgrade);
      btnFreeUpgrade.setVisibility(View.VISIBLE);
      btnFreeUpgrade.setOnClickListener(new SelectProfileRefreshListener(this));
    }

    fullVersionDialog.show();

    fullVersionState = 1;

    retryTask.run();
  }

  /**
   * Opens the given profile, or the purchase screen for unlock items
   * @param profileData
   * @param profileIndex
   */
  void openProfile(final ProfileData profileData, int profileIndex)
  {
    setIgnoreNextPause(true);

    SettingsStorage.putSetting("LastProfile", profileData.title, this.getApplicationContext());

    if (app4.supportsVersion340())
    {
      SettingsStorage.putSetting("LastProfileId", profileData.key, this.getApplicationContext());
    }

    currentProfile = profileData;

    if (profileData.isUnlockItem || profileData.isPurchaseItem)
    {
      setIgnoreNextPause(false);
      Intent i = new Intent(this, IapActivity.class);
      startActivityForResult(i, 7);
    }
    else
    {
      if (profileData.position == ProfileKind.FOLDER)
      {
        //desktop profile
        if (VectirApplication.isSessionActive() || VectirApplication.isSessionSuspended())
        {
          //free version
          showFullVersionDialog(profileData);
        }
        else
        {
          //full version
          openDesktopProfile(profileData);
        }
      }
      else if (profileIndex > 10 && (VectirApplication.isSessionActive() || VectirApplication.isSessionSuspended()))
      {
        //only the first remote profiles are available in the free version
        showFullVersionDialog(profileData);
      }
      else
      {
        openProfileActivity(profileData);
      }
    }
  }

  /**
   * Open ProfileActivity to display remote profile
   * @param profileData
   */
  void openProfileActivity(ProfileData profileData)
  {
    Intent i = new Intent(this, ProfileActivity.class);

    i.putExtra("profileName", profileData.title);
    if (profileData.key == null)
    {
      profileData.key = "";
    }
    i.putExtra("profileId", profileData.key);
    i.putExtra("landscape", profileData.selected);

    startActivityForResult(i, 2);

    profileOpen = true;
  }

  private ProfileData findProfileById(String profileId)
  {
    ProfileData testProfile = null;

    if (profiles != null)
    {
      for (Object profile : profiles)
      {
        testProfile = (ProfileData) profile;

        if (testProfile.key != null && testProfile.key.equals(profileId))
        {
          return testProfile;
        }
      }
    }

    return null;
  }

  void openDesktopProfile(ProfileData profileData)
  {
    Intent i = new Intent(this, DesktopProfileActivity.class);

    i.putExtra("profileName", currentProfile.title);
    if (profileData.key == null)
    {
      profileData.key = "";
    }
    i.putExtra("profileId", profileData.key);
    i.putExtra("landscape", currentProfile.selected);

    startActivityForResult(i, 2);

    profileOpen = true;
  }

  /**
   * Find profile data object based on profile name which is what used by old servers
   * @param name
   * @return
   */
  private ProfileData findProfileByName(String name)
  {
    ProfileData testProfile = null;
    if (profiles != null)
    {
      for (Object profile : profiles)
      {
        testProfile = (ProfileData) profile;

        if (testProfile.title.equals(name))
        {
          return testProfile;
        }
      }
    }

    return null;
  }

  private void createAdBanner()
  {
    boolean alreadyDisplayed = false;

    if(adBanner != null && adBanner.isShown())
    {
      alreadyDisplayed = true;
    }

    if (!alreadyDisplayed)
    {
      AdSize adSize = AdSize.SMART_BANNER;

      //get screen size, based on screen size we will show full banner if it will fit
      DisplayMetrics metrics = getResources().getDisplayMetrics();

      double x = metrics.widthPixels / (metrics.density * 160);
      double y = metrics.heightPixels / (metrics.density * 160);
      double screenInches = Math.sqrt((x * x) + (y * y));

      //full banner
      if (screenInches > 8)
      {
        adSize = AdSize.LEADERBOARD;
      }
      else if (screenInches > 6)
      {
        adSize = AdSize.FULL_BANNER;
      }
      else
      {
        adSize = AdSize.BANNER;
      }

      String banner_ad_id = getString(incendo.vectir.androidclient.R.string.banner_ad_unit_id);

      adBanner = new AdView(this);
      adBanner.setAdSize(adSize);

      adBanner.setAdUnitId(banner_ad_id);

      //start loading ad
      AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

      AdRequest adRequest = adRequestBuilder.build();

      adBanner.loadAd(adRequest);
    }
  }

  private void createAmazonAdView()
  {
    //set the Amazon app key before creating the ad view
    AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");

    amazonAdView = new AdLayout(this);
  }

  /**
   * Shows the action popup for the profile at the given position
   * @param position
   * @param anchor
   */
  void showActionPopup(int position, View anchor)
  {
    if (position < 0 || position >= profiles.size())
    {
      return;
    }

    ProfileData profile = profiles.get(position);

    actionPopup = new PopupMenu(this);

    Bitmap openIcon = BitmapFactory.decodeResource(getResources(), incendo.vectir.androidclient.R.drawable.ic_action_next_item);

    //header image is one and a half times the size of the action icons
    int headerSize = (int) ((float) openIcon.getWidth() * 1.5);
    Bitmap headerImage = Bitmap.createScaledBitmap(profile.cover, headerSize, headerSize, false);

    actionPopup.addHeaderWithIcon(profile.title, headerImage);

    ActionItem openItem = new ActionItem(0, getText(incendo.vectir.androidclient.R.string.open).toString(), 0, position, openIcon);
    actionPopup.addItem(openItem);

    if (!profile.isPurchaseItem && !profile.isUnlockItem)
    {
      if (VectirApplication.getDefaultMode() != VectirApplication.modeFooter)
      {
        ActionItem shortcutItem = new ActionItem(1, getText(incendo.vectir.androidclient.R.string.home_screen_shortcut).toString(), 1, position, BitmapFactory.decodeResource(getResources(), incendo.vectir.androidclient.R.drawable.ic_action_make_available_offline));
        actionPopup.addItem(shortcutItem);
      }

      ActionItem aboutItem = new ActionItem(2, getText(incendo.vectir.androidclient.R.string.about).toString(), 2, position, BitmapFactory.decodeResource(getResources(), incendo.vectir.androidclient.R.drawable.ic_action_about));
      actionPopup.addItem(aboutItem);
    }

    //dim the background while the popup is showing
    Display display = getWindowManager().getDefaultDisplay();

    View dimView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(incendo.vectir.androidclient.R.layout.dim_background, (ViewGroup) findViewById(incendo.vectir.androidclient.R.id.fadePopup));

    PopupWindow dimWindow = new PopupWindow(dimView, display.getWidth(), display.getHeight(), false);
    dimWindow.showAtLocation(dimView, Gravity.NO_GRAVITY, 0, 0);

    actionPopup.setListener(new PopupMenuListener(this, dimWindow));
    actionPopup.show(anchor);
  }

  /**
   * Handles a reply from the server on the UI thread
   * @param reply
   */
  void handleReply(Reply reply)
  {
    String profileId = null;
    int start = 5;

    switch (reply.getCode())
    {
      case 8:
      {
        //server version
        Version serverVersion = new Version(reply.getText());

        app4.setServerVersion(serverVersion);

        if (serverVersion.compareTo(app4.getMinVersion310()) == -1)
        {
          //server is too old
          app4.getNetworkService().close(false);
          dismissConnectingDialog();

          AlertDialog dialog = new AlertDialog.Builder(this).create();
          dialog.setTitle(incendo.vectir.androidclient.R.string.server_version);
          dialog.setMessage(getString(incendo.vectir.androidclient.R.string.server_upgrade_mssg) + " " + app4.getMinVersion310().toString() + " " + getString(incendo.vectir.androidclient.R.string.server_upgrade_mssg2));
          dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SelectProfileCancelListener(this));
          dialog.show();
          break;
        }

        if (connectingDialog != null && connectingDialog.isShowing())
        {
          connectingDialog.setMessage(getText(incendo.vectir.androidclient.R.string.loading_remote_profiles));
        }

        app4.getNetworkService().requestProfileList();

        //count connections until the app is rated
        if (!prefs.getBoolean("appRated", false) && VectirApplication.getDefaultMode() == VectirApplication.modeNone)
        {
          int connectCount = prefs.getInt("connectCounter", 0) + 1;

          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("connectCounter", connectCount);
          editor.commit();
        }
        break;
      }
      case 23:
      {
        //profile list
        char[] data = reply.getChars();

        if (connectingDialog != null && connectingDialog.isShowing())
        {
          connectingDialog.setMessage(getText(incendo.vectir.androidclient.R.string.remote_profile_list_received));
        }

        if (data.length < 5)
        {
          break;
        }

        int length = data[1] << 8 & 0xff00 | data[2];

        VectirApplication.setProfileListVersion3(data[4] == '\u0003');

        boolean supportsIds = app4.supportsVersion340();

        if (prefs.getBoolean("upgrade_v3_4_message_displayed", false) && supportsIds)
        {
          profileCache.clearAll();

          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("upgrade_v3_4_message_displayed", false);
          editor.commit();
        }

        DeviceInfo connection = app4.getConnection();

        int end = Math.min(length, data.length) - 1;

        //profile entries are separated by null characters
        ArrayList profileStrings = new ArrayList();
        int index = 5;
        while (index <= end)
        {
          if (data[index] == '\0')
          {
            profileStrings.add(ByteUtils.charsToString(data, start, index));
            start = index + 1;
          }

          index++;
        }

        ArrayList parsedProfiles = ProfileCache.parseProfiles(profileStrings, supportsIds, app4.getConnection().deviceUuid);

        if (app4.supportsVersion340())
        {
          filteredProfiles = profileCache.excludeStored(parsedProfiles);
          profileCache.syncProfiles(parsedProfiles, connection.deviceUuid);
        }
        else
        {
          filteredProfiles = profileCache.getChangedProfiles(parsedProfiles);
          profileCache.replaceProfiles(parsedProfiles);
        }

        if (filteredProfiles.size() > 0)
        {
          //request the image of the first profile
          loadIndex = 0;

          if (app4.supportsVersion340())
          {
            app4.getNetworkService().requestProfileIcon(((ProfileData) filteredProfiles.get(loadIndex)).key);
          }
          else
          {
            app4.getNetworkService().requestProfileIcon(((ProfileData) filteredProfiles.get(loadIndex)).title);
          }
        }
        else
        {
          loadProfiles();
        }
        break;
      }
      case 24:
      {
        //profile image
        byte[] imageData = reply.getBytes();

        ProfileData loadedProfile = (ProfileData) filteredProfiles.get(loadIndex);
        String imageHash;

        if (app4.supportsVersion340())
        {
          profileId = loadedProfile.key;
          imageHash = loadedProfile.artist;
        }
        else
        {
          imageHash = null;
        }

        profileCache.setProfileImage(loadedProfile.title, imageData, profileId, imageHash);

        loadIndex++;

        if (loadIndex < filteredProfiles.size())
        {
          if (app4.supportsVersion340())
          {
            app4.getNetworkService().requestProfileIcon(((ProfileData) filteredProfiles.get(loadIndex)).key);
          }
          else
          {
            app4.getNetworkService().requestProfileIcon(((ProfileData) filteredProfiles.get(loadIndex)).title);
          }
        }
        else
        {
          loadProfiles();
        }
        break;
      }
      case 27:
        updateSubtitle();
        break;
      default:
        break;
    }
  }

  void openFreeUpgrade()
  {
    setIgnoreNextPause(true);
    startActivityForResult(new Intent(this, FreeUpgradeActivity.class), 6);
  }

  final void loadProfiles()
  {
    dismissConnectingDialog();

    if (VectirApplication.isSessionActive() || VectirApplication.isSessionSuspended())
    {
      if (!app4.isFreeMessageShown())
      {
        Toast.makeText(this, getResources().getString(incendo.vectir.androidclient.R.string.running_free), Toast.LENGTH_SHORT).show();
        app4.setFreeMessageShown(true);
      }

      //free versions show ads
      if (VectirApplication.getDefaultMode() == VectirApplication.modeNone || VectirApplication.getDefaultMode() == VectirApplication.modeTertiary)
      {
        if(adBanner == null)
        {
          createAdBanner();
        }

        RelativeLayout ad = (RelativeLayout) findViewById(incendo.vectir.androidclient.R.id.layout_ad_banner);

        if (ad.getChildCount() <= 0)
        {
          ad.addView(adBanner, 0);
          ad.setVisibility(View.VISIBLE);

          //register a layout listener for the loaded ad
          adBanner.getViewTreeObserver().addOnGlobalLayoutListener(new SelectProfileAdBannerLayoutListener(this));
        }
      }
      else if (VectirApplication.getDefaultMode() == VectirApplication.modeSecondary)
      {
        //load Amazon ad

        if(amazonAdView == null)
        {
          createAmazonAdView();
        }

        RelativeLayout ad = (RelativeLayout) findViewById(incendo.vectir.androidclient.R.id.layout_ad_banner);

        if (ad.getChildCount() <= 0)
        {
          ViewGroup.LayoutParams layoutParams = ad.getLayoutParams();
          layoutParams.width = app4.getConnectionInfo().width;
          ad.setLayoutParams(layoutParams);

          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

          ad.addView(amazonAdView, params);
          ad.setVisibility(View.VISIBLE);

          //register a layout listener for the loaded ad
          amazonAdView.getViewTreeObserver().addOnGlobalLayoutListener(new SelectProfileAmazonAdLayoutListener(this));

          AdTargetingOptions adRequest = new AdTargetingOptions();

          amazonAdView.loadAd(adRequest);
        }
      }
    }
    else if (!app4.isFullVersion() && !app4.isTrialMessageShown())
    {
      //trial version
      if (app4.getTrialDaysLeft() == 1)
      {
        Toast.makeText(this, getString(incendo.vectir.androidclient.R.string.there_is) + " " + String.valueOf(app4.getTrialDaysLeft()) + " " + getString(incendo.vectir.androidclient.R.string.day_left), Toast.LENGTH_SHORT).show();
      }
      else
      {
        Toast.makeText(this, getString(incendo.vectir.androidclient.R.string.there_are) + " " + String.valueOf(app4.getTrialDaysLeft()) + " " + getString(incendo.vectir.androidclient.R.string.days_left), Toast.LENGTH_SHORT).show();
      }
      app4.setTrialMessageShown(true);
    }

    //remove banner ad in full version mode
    if (app4.isFullVersion())
    {
      //full version, remove ads
      RelativeLayout ad = (RelativeLayout) findViewById(incendo.vectir.androidclient.R.id.layout_ad_banner);
      ad.setVisibility(View.GONE);
    }

    //list of profiles to show
    profiles = profileCache.getProfiles(app4.getConnection().deviceUuid, true, app4.supportsVersion340());

    //add the unlock/register item to the list
    if (VectirApplication.isSessionActive() || VectirApplication.isSessionSuspended() || !app4.isFullVersion())
    {
      ProfileData proData = new ProfileData();

      if (VectirApplication.isSessionActive() || VectirApplication.isSessionSuspended() || app4.isFullVersion())
      {
        proData.title = ResourceUtils.getResourceString(incendo.vectir.androidclient.R.string.unlock_features,this);
      }
      else
      {
        proData.title = ResourceUtils.getResourceString(incendo.vectir.androidclient.R.string.register_server,this);
      }

      Resources res = getResources();

      proData.cover = BitmapFactory.decodeResource(res, incendo.vectir.androidclient.R.drawable.key_128);
      proData.isUnlockItem = true;

      if (profiles.size() > 1)
      {
        profiles.add(1, proData);
      }
      else
      {
        profiles.add(proData);
      }
    }

    gridView = (GridView) findViewById(incendo.vectir.androidclient.R.id.grid_view_profiles);
    listView = (ListView) findViewById(incendo.vectir.androidclient.R.id.list_view_profiles);

    //get the current layout preference
    layoutPref = prefs.getString("pref_layout", "0");

    //Display grid
    if (layoutPref.equals("0"))
    {
      showGridLayout();
    }
    else
    {
      showListLayout();
    }

    //old servers show the upgrade message instead of autoloading
    if (!app4.supportsVersion340() && !prefs.getBoolean("upgrade_v3_4_message_displayed", false))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle(incendo.vectir.androidclient.R.string.update_server).setMessage(getText(incendo.vectir.androidclient.R.string.upgrade_v3_4_message)).setPositiveButton(incendo.vectir.androidclient.R.string.ok, new UpgradeMessageClickListener(this));

      builder.show();
    }
    else if (prefs.getBoolean("pref_autoload_remote", false))
    {
      ProfileData profileData = null;

      String lastProfile = SettingsStorage.getSetting("LastProfile", this.getApplicationContext());
      String profileId = SettingsStorage.getSetting("LastProfileId", this.getApplicationContext());

      if (app4.supportsVersion340() && profileId != null)
      {
        profileData = findProfileById(profileId);
      }
      else if (!app4.supportsVersion340() && lastProfile != null)
      {
        profileData = findProfileByName(lastProfile);
      }

      if (profileData != null)
      {
        int index = profiles.indexOf(profileData);

        openProfile(profileData, index);
      }
    }
  }

  final void updateSubtitle()
  {
    if (app4 != null && app4.getConnection() != null && (app4.getConnection().port == ServerType.WIFI || app4.getConnection().port == ServerType.MOBILE))
    {
      TextView subTitle = (TextView) findViewById(incendo.vectir.androidclient.R.id.txtViewActivitySubHdr);

      subTitle.setVisibility(View.VISIBLE);

      if (app4.getNetworkService().isInputBridgeAvailable())
      {
        subTitle.setText(app4.getConnection().host + " (TCP/UDP)");
      }
      else
      {
        subTitle.setText(app4.getConnection().host + " (TCP)");
      }
    }
  }

  private void showGridLayout()
  {
    listView.setVisibility(View.GONE);
    listView.setOnItemClickListener(null);
    listView.setOnLongClickListener(null);

    gridView.setVisibility(View.VISIBLE);

    // we register for the contextmenu
    gridView.setLongClickable(true);
    registerForContextMenu(gridView);

    int columnWidth = app4.getConnectionInfo().width / 4;

    //use the profile image width if it is smaller
    if (profiles.size() > 0 && profiles.get(0).coverData != null)
    {
      int widthFromImg = profiles.get(0).cover.getWidth();

      if (widthFromImg < columnWidth)
      {
        columnWidth = widthFromImg;
      }
    }

    if (columnWidth > 256)
    {
      columnWidth = 256;
    }

    gridView.setColumnWidth((columnWidth + (columnWidth / 2)));

    gridView.setAdapter(new ProfileGridAdapter(this, profiles, getLayoutInflater(), columnWidth));
    gridView.setOnItemLongClickListener(new SelectProfileGridLongClickListener(this));
    gridView.setOnItemClickListener(new SelectProfileGridClickListener(this));
  }

  private void showListLayout()
  {
    gridView.setVisibility(View.GONE);
    gridView.setOnItemClickListener(null);
    gridView.setOnLongClickListener(null);

    listView.setVisibility(View.VISIBLE);

    // we register for the context menu
    registerForContextMenu(listView);

    listView.setAdapter(new ProfileListAdapter(this, profiles, getLayoutInflater()));
    listView.setOnItemLongClickListener(new SelectProfileListLongClickListener(this));
    listView.setOnItemClickListener(new SelectProfileListClickListener(this));
  }

  void handleMenuAction(int position, final int action)
  {
    if (position < 0 || position >= profiles.size())
    {
      return;
    }

    final ProfileData profile = profiles.get(position);

    switch (action)
    {
      case 0:
        //open profile
        openProfile(profile, position);
        break;
      case 1:
        //create icon on homescreen
        String profileType = null;

        if (profile.position == ProfileKind.FILE)
        {
          profileType = "incendo.vectir.androidclient.profiles.ProfileActivity";
        }
        else if (profile.position == ProfileKind.FOLDER)
        {
          profileType = "incendo.vectir.androidclient.profiles.DesktopProfileActivity";
        }

        ShortcutHelper shortcutHelper = new ShortcutHelper(this);

        HashMap<String,String> shortCutSettings = new HashMap<>();
        shortCutSettings.put("serverId", app4.getConnection().deviceUuid.toString());
        shortCutSettings.put("profileId", profile.key);
        shortCutSettings.put("profileName", profile.title);
        shortCutSettings.put("homescreenLandscape", profile.selected ? "true" : "false");

        shortcutHelper.showShortcutDialog(app4.getConnection().serialNumber + " - " + profile.title, profileType, profile.cover, shortCutSettings);

        break;
      case 2:
        Dialog dialog = new Dialog(this);

        dialog.setContentView(incendo.vectir.androidclient.R.layout.dialog_about_remote);

        dialog.setTitle(getText(incendo.vectir.androidclient.R.string.about).toString() + " " + profile.title + " "
                + getText(incendo.vectir.androidclient.R.string.remote_profile).toString());

        TextView versionTextView = (TextView) dialog.findViewById(incendo.vectir.androidclient.R.id.remote_version);

        versionTextView.setText(getText(incendo.vectir.androidclient.R.string.version) + ": " + profile.path);

        TextView authorTextView = (TextView) dialog.findViewById(incendo.vectir.androidclient.R.id.remote_author);

        authorTextView.setText(getText(incendo.vectir.androidclient.R.string.author) + ": " + profile.album);

        TextView descriptionTextView = (TextView) dialog.findViewById(incendo.vectir.androidclient.R.id.remote_description);

        descriptionTextView.setText(getText(incendo.vectir.androidclient.R.string.description) + ": " + profile.genre);

        Button dismissButton = (Button) dialog.findViewById(incendo.vectir.androidclient.R.id.btn_about_remote_ok);

        dismissButton.setOnClickListener(new AboutRemoteDismissListener(this,dialog));

        dialog.show();

        break;
      default:
        break;
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // get the menu from the info
    int actionID = item.getItemId();
    int groupID = item.getGroupId();

    // launch the action
    handleMenuAction(groupID, actionID);

    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    {
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    setContentView(incendo.vectir.androidclient.R.layout.activity_select_profiles);

    setupNavBar();

    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    {
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, incendo.vectir.androidclient.R.layout.vectir_title_bar);
    }

    app4 = (VectirApplication) getApplicationContext();

    Bundle bundle = null;

    String newVersion = app4.getVersionName();

    if (VectirApplication.getDefaultMode() == VectirApplication.modeNone || VectirApplication.getDefaultMode() == VectirApplication.modeTertiary)
    {
      createAdBanner();
    }
    else if (VectirApplication.getDefaultMode() == VectirApplication.modeSecondary)
    {
      createAmazonAdView();
    }

    //delete old cached profile information
    if (prefs != null && !prefs.getString("profileCacheVersion", "3.0.0").equals(newVersion))
    {
      ProfileCache cache = new ProfileCache(this);

      cache.clearAll();

      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("profileCacheVersion", newVersion);

      editor.commit();
    }

    Intent intent = getIntent();
    bundle = intent.getExtras();

    profileVisible = false;
    if (bundle != null)
    {
      profileVisible = bundle.getBoolean("homeScreenLaunch", false);
      openedFromShortcut = profileVisible;

      String serverId = bundle.getString("serverId");

      UUID serverUUID = UUID.fromString(serverId);

      DeviceInfo model = SettingsStorage.getServer(serverUUID, this);

      if (model != null)
      {
        app4.setConnection(model);

        setNetworkType(model.port);
      }
      else if (profileVisible)
      {
        finishing = true;
      }
    }

    if (profileVisible)
    {
      app4.setExiting(false);

      if (finishing)
      {
        if (app4.getNetworkService() != null)
        {
          app4.getNetworkService().removeListener(this);
          app4.getNetworkService().close(false);
          app4.setNetworkService(null);
        }
      }
      else if (app4.getNetworkService() != null && app4.getNetworkService().isRunning())
      {
        app4.getNetworkService().requestProfileList();
      }
    }

    //use to get profile button images from cache
    profileCache = new ProfileCache(this.getApplicationContext());

    //show server name in top of UI
    TextView titleView = (TextView) findViewById(incendo.vectir.androidclient.R.id.txtViewActivityHdr);

    if (finishing || app4.getConnection() == null)
    {
      //no server to show
    }
    else
    {
      titleView.setText(app4.getConnection().serialNumber);

      updateSubtitle();
      ImageView hdrImage = (ImageView) findViewById(incendo.vectir.androidclient.R.id.img_view_hdr);

      hdrImage.setVisibility(View.VISIBLE);

      if (app4.getConnection().port == ServerType.BLUETOOTH)
      {
        hdrImage.setImageResource(incendo.vectir.androidclient.R.drawable.server_bt);
      }
      else if (app4.getConnection().port == ServerType.WIFI)
      {
        hdrImage.setImageResource(incendo.vectir.androidclient.R.drawable.server_wifi);
      }
      else if (app4.getConnection().port == ServerType.MOBILE)
      {
        hdrImage.setImageResource(incendo.vectir.androidclient.R.drawable.server_mobile);
      }
    }

    //device will not go to sleep while remote buttons are showing
    boolean keepScreenAwake = prefs.getBoolean("pref_prevent_sleep", false);

    if (keepScreenAwake)
    {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

    if (info.position < 0 || info.position >= profiles.size())
    {
      return;
    }

    ProfileData profile = profiles.get(info.position);

    // we add the menu entry
    menu.add(info.position, 0, 0, getText(incendo.vectir.androidclient.R.string.open).toString());

    if (!profile.isPurchaseItem && !profile.isUnlockItem)
    {
      if (VectirApplication.getDefaultMode() != VectirApplication.modeFooter)
      {
        menu.add(info.position, 1, 0, getText(incendo.vectir.androidclient.R.string.home_screen_shortcut).toString());
      }

      menu.add(info.position, 2, 0, getText(incendo.vectir.androidclient.R.string.about).toString());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(incendo.vectir.androidclient.R.menu.selectprofile_activity_actions, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    if (amazonAdView != null)
    {
      amazonAdView.destroy();
      amazonAdView = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case incendo.vectir.androidclient.R.id.action_settings:
        Intent intent = new Intent(this, SettingsActivity.class);

        setIgnoreNextPause(true);
        startActivityForResult(intent, 5);

        return true;
      case incendo.vectir.androidclient.R.id.action_help:
        Dialog dialog = new Dialog(this);
        dialog.setContentView(incendo.vectir.androidclient.R.layout.dialog_remote_profile_help);

        dialog.setTitle(getText(incendo.vectir.androidclient.R.string.remote_profile_help).toString());

        if (VectirApplication.getDefaultMode() == VectirApplication.modeFooter)
        {
          dialog.findViewById(incendo.vectir.androidclient.R.id.tv_shortcut_title).setVisibility(View.GONE);
          dialog.findViewById(incendo.vectir.androidclient.R.id.tv_shortcut_body).setVisibility(View.GONE);
        }

        Button dismissButton = (Button) dialog.findViewById(incendo.vectir.androidclient.R.id.btn_about_remote_ok);

        dismissButton.setOnClickListener(new SelectProfileDismissListener(this,dialog));

        dialog.show();

        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onReply(Reply event)
  {
    super.onReply(event);

    if (app4 == null)
    {
      app4 = (VectirApplication) getApplicationContext();
    }

    if (!app4.isExiting())
    {
      handler.post(new SelectProfileNetworkRunnable(this, event));
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if (finishing)
    {
      // let the user know why the application is shutting down
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle(incendo.vectir.androidclient.R.string.server_deleted).setMessage(getText(incendo.vectir.androidclient.R.string.shortcut_server_deleted)).setPositiveButton(incendo.vectir.androidclient.R.string.ok, new SelectProfileConfirmListener(this));

      builder.show();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    if (app4 == null)
    {
      app4 = (VectirApplication) getApplicationContext();
    }

    app4.setSessionId((String) null);

    if (!app4.isExiting())
    {
      //handle response from Remote Profile or Settings
      switch (requestCode)
      {
        case 5:
          // look at the pref_layout setting
          String layoutStr = prefs.getString("pref_layout", "0");

          // hide or grid layout and show list layout
          if (layoutPref != null && !layoutPref.equals(layoutStr))
          {
            if (layoutStr.equals("0"))
            {
              showGridLayout();
            }
            else
            {
              showListLayout();
            }

            layoutPref = layoutStr;
          }
          break;
        case 2:
          profileOpen = false;

          NetworkLog.appendLog("Profile closed", this);

          if (currentProfile != null)
          {
            //use the profile id on servers that support it
            String id = currentProfile.title;

            if (app4.supportsVersion340())
            {
              id = currentProfile.key;
            }

            if (app4.getNetworkService() != null)
            {
              app4.getNetworkService().setProfileOpen(id, false);
            }

            if (app4.isOfflineMode())
            {
              app4.setOfflineMode(false);

              currentProfile.selected = app4.isLocked();
            }
          }
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();

    //quit the application when opened from a home screen shortcut
    if (openedFromShortcut)
    {
      exitApp();
    }
  }

  @Override
  public void onUserLeaveHint()
  {
    if (!profileOpen)
    {
      app4.releaseWakeLock();
    }

    super.onUserLeaveHint();
  }
}
