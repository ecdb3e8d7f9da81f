/*
 * Runs one remote control profile on a SurfaceView: it downloads the profile's layout, menus and
 * images over a NetworkClient (or reads them from a ProfileRepository cache), builds controls from
 * them, and sends touches back as button, position and touch-pad commands. Replies from the
 * connection are posted to a Handler, and handleReply dispatches them by code, usually in the
 * chain status, background, optional menus, optional layout, then control images. onProfileLoaded
 * ends loading by marking the profile active, and polling then runs on a Timer. Touches flow
 * through onTouchEvent into onPress and onRelease, which track held buttons under buttonLock and
 * start or cancel a repeat Timer. startSession must run before any reply or touch handling,
 * because it sets app, connection, listener and profile.
 */
package incendo.vectir.androidclient.profiles;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import incendo.vectir.androidclient.NetworkLog;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.profiles.controls.ButtonControl;
import incendo.vectir.androidclient.profiles.controls.ControlDialogFragment;
import incendo.vectir.androidclient.profiles.controls.ControlElement;
import incendo.vectir.androidclient.profiles.controls.DialogControl;
import incendo.vectir.androidclient.profiles.controls.ImageBoxControl;
import incendo.vectir.androidclient.profiles.controls.PositionListener;
import incendo.vectir.androidclient.profiles.controls.ProfileMenu;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuParser;
import incendo.vectir.androidclient.profiles.controls.ProgressBarControl;
import incendo.vectir.androidclient.profiles.controls.TextBoxControl;
import incendo.vectir.androidclient.profiles.controls.TouchListener;
import incendo.vectir.androidclient.profiles.controls.TouchPadControl;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.Reply;
import incendo.vectir.network.ReplyListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

/**
 * The class implements gesture, surface, position, touch and reply callbacks itself. That lets one
 * instance be registered with the surface holder, the connection, progress bars and touch pads.
 */
public class ProfilePanel extends SurfaceView implements
        GestureDetector.OnGestureListener,
        SurfaceHolder.Callback,
		PositionListener, TouchListener, 
		ReplyListener {
	
	/**
	 * Height in pixels of the footer band drawn under the profile when bbNavBar is set. onPress
	 * uses the same value to size the footer's close area. It is public and not final, so a change
	 * here moves both the drawing and the hit area.
	 */
	public static int FOOTER_HEIGHT = 68;

	/**
	 * While true, onReply drops every reply. startSession sets it false.
	 */
	boolean loaded;

	/**
	 * Set when a touch pad accepts a one- or two-finger down. Cleared only by a release that is
	 * not a cancel, which means the last finger lifting.
	 */
	protected boolean touching;

	
	protected String[] supportedKeys;
	
	/**
	 * Command id of the button most recently pressed. It is set by startRepeat, by a menu redirect
	 * and by dialog buttons that do not repeat.
	 */
	int pressedId;
	Context context;
	/**
	 * Becomes true in onProfileLoaded and false in startSession. It gates touch handling, position
	 * sending and touch-pad moves, and handleReply code 8 only resets state while it is false.
	 */
	boolean profileActive;
	
	/**
	 * Counts control images received since buildControls. The count is compared with
	 * menuImageStart to collect menu images, and with controlIds.length - 1 to detect the last
	 * image.
	 */
	private int receivedImages;
	
	/**
	 * Guards pendingEvents. parseUpdate adds an event under this lock.
	 */
	protected Object queueLock = new Object();
	/**
	 * Reset to 0 by reset and resumeProfile, set to -1 on every release, and set to sequence + 1
	 * after a media action.
	 */
	protected int lastAction;
	protected Vector pendingEvents;

	private SharedPreferences prefs;
	
	/**
	 * True while a confirmation dialog for a flag-1 button is pending. releaseButton skips sending
	 * the release once while it is set, then clears it.
	 */
	boolean confirming;
	
	/**
	 * Loading dialog. It stays null until showLoading first runs and is reused while it is still
	 * showing.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * With menu support, holds the images received at or after menuImageStart. They are handed to
	 * a menu's entries when that menu opens.
	 */
	private ArrayList<Bitmap> menuImages;
	/**
	 * Position in the received image sequence where the first menu's images begin, or -1 when
	 * there is none. It is set by buildControls.
	 */
	private int menuImageStart;
	
	/**
	 * Read from status chars 7 and 9. A value above zero asks for one more request during loading:
	 * the layout for pendingPrimary, the menus for pendingSecondary.
	 */
	private int pendingPrimary;
	private int pendingSecondary;
	/**
	 * True when status char 5 equals 4. handleStatus compares it with profile.landscape, and it is
	 * passed to the control parser.
	 */
	private boolean isWide;
	/**
	 * Set by buildControls when a touch pad exists. onProfileLoaded then shows the one-time
	 * gesture help.
	 */
	private boolean hasTouchPad;
	/**
	 * Read from preferences in reset, with a default of true. onTouchMove passes it on as 1 or 0.
	 */
	private boolean fastMouse;
	
	/**
	 * Built on the first draw with bbNavBar set, then reused for every later frame.
	 */
	private Bitmap footerBitmap;
	
	/**
	 * Bound to the looper of the thread that constructs the view. onReply posts every reply here,
	 * so reply handling runs on that thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Set from outside through setSequence. onMediaAction stores sequence + 1 into lastAction.
	 */
	int sequence;
	
	/**
	 * True while menu pages are fetched one at a time, in the path without menu support. It routes
	 * incoming images to the final branch of onImageReceived.
	 */
	private boolean awaitingImageList;
	
	/**
	 * Set by pauseProfile and cleared by resumeProfile. While it is set, releases are ignored,
	 * reply code 8 shows no loading dialog, and reply code 14 resumes the profile instead of
	 * parsing the status.
	 */
	protected boolean suspended;
	
	/**
	 * Cache looked up by host and user in handleStatus and written in onProfileLoaded, in both
	 * cases only when app.supportsVersion340() is true.
	 */
	private ProfileRepository profileStore;
	
	public ProfilePanel(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cache object is built before reset runs and is kept for the life of the view.
		profileStore = new ProfileCache(context);
		sequence = 0;
		progressDialog = null;
		lastAction = 0;
		pendingEvents = new Vector();
		loaded = false;
		pendingPrimary = 0;
		pendingSecondary = 0;
		touching = false;
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Registering the callback makes surfaceCreated and surfaceDestroyed start and stop the
		// render thread.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		requestFocus();
		setFocusableInTouchMode(true);
		// reset reads prefs and clears pendingEvents, so both must be assigned above this call.
		reset();
	}
	
	/**
	 * Handles a finger going down. When bbNavBar is set, a press in the bottom footer band left of
	 * x = 22 + FOOTER_HEIGHT (90 by default) closes the profile and reaches no control.
	 */
	private void onPress(float x, float y) {
		if (profileActive) {
			boolean bTouchConsumed = false;
			if (bbNavBar) {
				if (y >= profile.height && x < 22 + FOOTER_HEIGHT) {
					bTouchConsumed = true;
					stopTimers();
					listener.closeProfile();
				}
			}
			if (!bTouchConsumed) {
				ButtonControl button = null;
				activeButton = null;
				// The loop does not break, so when buttons overlap, the last one in list order
				// wins.
				for (int i = 0; i < buttons.size(); i++) {
					if (buttons.get(i).hitTest((int)x, (int)y)) {
						activeButton = buttons.get(i);
					}
				}
				if (activeButton != null) {
					listener.closeKeyboard();
				
					// A button that is already held is ignored, so a second finger on the same
					// button sends nothing.
					synchronized (buttonLock) {
						if (!heldButtons.contains(activeButton)) {
							heldButtons.add(activeButton);
							if (hapticEnabled) { 
								performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
							}
							if (audibleEnabled) {
								playSoundEffect(SoundEffectConstants.CLICK);
							}
							activeButton.setPressed(true);
							button = activeButton;
							
							if (profileActive) {
								// handlingPress keeps one press from being handled while another
								// is still in progress. It is cleared at the end of every branch
								// below.
								if (!handlingPress) {
									handlingPress = true;
									boolean bRedirected = false;
									if(menus != null) {
										for (int i = 0; i < menus.length; i++) {
											if (menus[i] != null) {
												// A button whose getCommandId value equals a menu's
												// command id opens that menu. The button is dropped
												// without sending a release, and the profile stays
												// paused while the menu shows.
												if (menus[i].getCommandId() == button.getCommandId()) {
													bRedirected = true;
													pressedId = button.getCommandId();
													// Passing false unpresses the button, removes it
													// from heldButtons and cancels repeating without
													// sending a release.
													releaseButton(button, false);
													ProfileMenu menu = menus[i];
													pauseProfile();
													// Only with menu support is the collected image list
													// attached here. Without it, the menu's entries were
													// filled by the per-menu page requests in
													// onImageReceived.
													if (isMenuEnabled()) {
														menu.entries = menuImages;
													}
													listener.showMenu(menu);
												}
											}
										}
									}
									boolean bDialog = false;
									// Dialog buttons are checked only when no menu claimed the
									// button. Every dialog with a matching command id is handled,
									// not just the first.
									if (!bRedirected && dialogControls != null) {
										for (int i = 0; i < dialogControls.size(); i++) {
											if (dialogControls.get(i) != null) {
												if (dialogControls.get(i).getCommandId() == button.getCommandId()) {
													bDialog = true;
													// Dialog index 1 also repeats the press while held.
													// The other indices only record pressedId.
													if (dialogControls.get(i).getDialogIndex() == 1) {
														startRepeat(button);
													} else {
														pressedId = button.getCommandId();
													}
													DialogControl dialog = dialogControls.get(i);
													if (dialog.getDialogIndex() == 0 || dialog.getDialogIndex() == 2) {
														// Indices 0 and 2 show a ControlDialogFragment with
														// the dialog's colours and text, using the fragment
														// manager given to startSession.
														ControlDialogFragment f = ControlDialogFragment.newInstance(dialog.getTitle(), 
																					dialog.getText(),
																					dialog.getTextColor(),
																					dialog.getBackgroundColor(),
																					dialog.getTitleTextColor(),
																					dialog.getTitleBackgroundColor());
														f.setControl(dialog);
														f.show(fragmentManager, "customdialog");
													} else if (dialog.getDialogIndex() == 1) {
														// Index 1 asks the listener to open the keyboard
														// twice, with a 100 ms sleep between the two calls.
														listener.openKeyboard();
														try {
															Thread.sleep(100);
														} catch (Exception e) { }
														listener.openKeyboard();
													}
												}
											}
										}
									}
									
									// The order of checks matters. Menu and dialog redirects come
									// first, then profile links, then the current code. Next
									// come flag bit 1 (confirm before sending) and bit 2
									// (single tap, then leave). Anything else repeats while held.
									if (bDialog || bRedirected) {
									} else if (button.opensProfile()) {
										pauseProfile();
										// Open mode 1 keeps this profile running under the new one.
										// If the listener refuses the option, the profile resumes
										// at once.
										boolean bValue = (button.getOpenMode() == 1);
										// When openProfile returns false, the profile resumes at
										// once.
										if (!listener.openProfile(button.getProfileName(), bValue)) {
											resumeProfile();
										}
									} else if (button.getCommandId() == currentCode) {
										// currentCode comes from status chars 11 to 14. Polling
										// stops, a press with no release is sent, and the profile
										// closes.
										cancelPoll();
										this.connection.sendButton(this.profileName, button.getCommandId(), true);
										listener.closeProfile();
									} else if ((button.getFlags() & 1) != 0) {
										// Setting confirming makes the release on finger up go
										// unsent. The OK listener receives the button and the
										// profile name captured here.
										confirming = true;
										String desc = ProfileMenuParser.withUnknownSuffix(button.getCaption());
										String name = this.profileName;
										new AlertDialog.Builder(context)
										.setTitle(R.string.confirm).setMessage(desc)
										.setPositiveButton(R.string.ok, new ProfilePanelKeyPressListener(this, button, name))
										.setNegativeButton(R.string.cancel, null).show();
									} else if ((button.getFlags() & 2) != 0) {
										// Polling stops, then a press and a release are sent 150
										// ms apart, and leaveProfile closes the connection and the
										// profile.
										cancelPoll();
										this.connection.sendButton(this.profileName, button.getCommandId(), true);
										try {
											Thread.sleep(150);
										} catch (Exception e) { }
										this.connection.sendButton(this.profileName, button.getCommandId(), false);
										leaveProfile();
									} else {
										startRepeat(button);
									}
									handlingPress = false;
								}
							}
							
							renderThread.interrupt();
						}
					}
				} else {
					// No button was hit: pass the press to the other controls
					for(int i = 0; i < controls.size(); i++) {
						if (controls.get(i).getTypeName().equals("ProgressBar")) {
							((ProgressBarControl)controls.get(i)).handlePress((int)x, (int)y);
						} else if (controls.get(i).getTypeName().equals("TouchPad")) {
							if (((TouchPadControl)controls.get(i)).onTouchDown(x, y)) {
								touching = true;
							}
						} else if (controls.get(i).getTypeName().equals("TextBox")) {
							((TextBoxControl)controls.get(i)).handlePress((int)x, (int)y);
						}
					}
				}
			}
		}
	}
	
	/**
	 * cancel is true when a secondary finger lifts: only the button under that finger is released.
	 * cancel is false when the last finger lifts: the repeat stops and every held button is
	 * released.
	 */
	private void onRelease(float x, float y, boolean cancel) {
		if (!cancel) {
			touching = false;
		}
		// lastAction is set to -1 even when the profile is inactive or suspended.
		lastAction = -1;
		if (!profileActive || suspended) {
			return;
		}
		ButtonControl button = null;
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).hitTest((int)x, (int)y)) {
				button = buttons.get(i);
			}
		}
		if (button != null) {
			synchronized (buttonLock) {
				// The release is sent unless a confirmation is pending, because releaseButton
				// checks confirming.
				releaseButton(button, true);
			}
		}
		// Every control's end-of-touch handler runs whatever the release position, so drags and
		// touch-pad gestures always end.
		for(int i = 0; i < controls.size(); i++) {
			if (controls.get(i).getTypeName().equals("ProgressBar")) {
				((ProgressBarControl)controls.get(i)).endDrag();
			} else if (controls.get(i).getTypeName().equals("TouchPad")) {
				((TouchPadControl)controls.get(i)).onTouchUp(x, y);
			} else if (controls.get(i).getTypeName().equals("TextBox")) {
				((TextBoxControl)controls.get(i)).releaseTouch();
			}
		}
		
		if (!cancel) {
			cancelRepeat();
			synchronized (buttonLock) {
				// A copy is iterated because releaseButton removes each button from heldButtons.
				// Changing the list while iterating it directly would throw
				// ConcurrentModificationException.
				ArrayList<ButtonControl> copy = new ArrayList<ButtonControl>(heldButtons);
				for (Iterator iterator = copy.iterator(); iterator.hasNext();) {
					ButtonControl btn = (ButtonControl) iterator.next();
					releaseButton(btn, true);
					try {
						// Held buttons are released 10 ms apart while buttonLock is held.
						Thread.sleep(10);
					} catch (Exception e) {
						
					}
				}
				// The list is cleared after the loop to drop any button the loop did not remove.
				heldButtons.clear();
			}
		}
	}
	
	/**
	 * index is the reply's count for downloads or the entry position for cached data. encoded is
	 * true only for cached data, which suppresses every network request and every loaded callback
	 * in this method.
	 */
	private void onImageReceived(Bitmap bitmap, int index, boolean encoded) {
		// The first image, arriving before any control image and outside menu page mode, becomes
		// the background. receivedImages is not incremented for it.
		if (index == 0 && !awaitingImageList && receivedImages == 0) {
			background = bitmap;
			if (!encoded) {
				// The counts read from the status reply (chars 9 and 7) decide whether one more
				// request is made before loading finishes. requestMenus takes precedence over
				// requestLayout.
				if (pendingSecondary > 0) {
					connection.requestMenus(profileName);
				} else if (pendingPrimary > 0) {
					connection.requestLayout(profileName);
				} else {
					onProfileLoaded(encoded);
				}
			}
		} else if (index >= 1000) {
			// Image box updates use ids from 1000 upward
			refreshing = false;
			for(int i = 0; i < controls.size(); i++) {
				if (controls.get(i).getTypeName().equals("ImageBox")) {
					ImageBoxControl imageControl = (ImageBoxControl) controls.get(i);
					if (imageControl.getImageId() == index) {
						imageControl.setImage(bitmap);
						return;
					}
				}
			}
		} else if (!awaitingImageList) {
			boolean bUsed = false;
			// Each image goes to the first actionable control that claims its id, and the loop
			// stops there.
			for (int i = 0; i < actionableControls.size(); i++) {
				
				if (actionableControls.get(i).getTypeName().equals("Button")) {
					ButtonControl button = (ButtonControl) actionableControls.get(i);
					// With menu support, buttons keep a set of state ids. Without it, a button has
					// one normal id and, when its image count is 2, a pressed id.
					if (isMenuEnabled()) {
						if (button.containsStateId(index)) {
							button.setStateBitmap(bitmap, index);
							bUsed = true;
						}
					} else {
						if (button.getNormalImageId() == index) {
							button.setNormalBitmap(bitmap);
							bUsed = true;
						} else if (button.getImageCount() == 2 && button.getPressedImageId() == index) {
							button.setPressedBitmap(bitmap);
							bUsed = true;
						}
					}
				} else if (actionableControls.get(i).getTypeName().equals("ImageBox")) {
					ImageBoxControl imageControl = (ImageBoxControl) actionableControls.get(i);
					if (isMenuEnabled() && imageControl.containsFrameId(index)) {
						imageControl.setFrameBitmap(bitmap, index);
						bUsed = true;
					}
				} else if (actionableControls.get(i).getTypeName().equals("ProgressBar")) {
					ProgressBarControl progressControl = (ProgressBarControl) actionableControls.get(i);
					if (progressControl.getThumbImageId() == index) {
						progressControl.setThumb(bitmap);
						bUsed = true;
					}
				}
				if (bUsed) {
					break;
				}
			}
			if (isMenuEnabled()) {
				// In the buildControls example, menuImageStart is 4, so images received while the
				// counter is 4, 5 and 6 are collected as menu images.
				if (menuImageStart >= 0 && receivedImages >= menuImageStart) {
					if (menuImages == null) {
						menuImages = new ArrayList<Bitmap>();
					}
					menuImages.add(bitmap);
				}
			}
			boolean bLast = false;
			// The post-increment compares the old count. With 7 ids, the image that arrives while
			// receivedImages is 6 is the last one. When controlIds is null, no image is ever the
			// last.
			if (controlIds != null && receivedImages++ >= (controlIds.length - 1)) {
				bLast = true;
			}
			// With menu support, the last control or menu image finishes loading and starts
			// polling.
			if (!encoded && isMenuEnabled() && bLast) {
				onProfileLoaded(false);
				startPolling();
			}
			// Without menu support, menu pages are fetched one at a time after the control images.
			// One request is queued per menu whose image count is above zero, asking for entries 0
			// to image count - 1.
			if (!encoded && !isMenuEnabled() && bLast) {
				pendingImageTasks.clear();
				if(menus != null) {
					for (int i = 0; i < menus.length; i++) {
						if (menus[i] != null) {
							if (menus[i].getImageCount() > 0) {
								PageSelection selector = new PageSelection();
								selector.index = i;
								selector.indices = new int[menus[i].getImageCount()];
								for (int j = 0; j < menus[i].getImageCount(); j++) {
									selector.indices[j] = j;
								}
								pendingImageTasks.add(selector);
							}
						}
					}
				}
				if (pendingImageTasks.size() > 0) {
					awaitingImageList = true;
					// The first page is taken from the queue and its menu's entries are reset.
					// awaitingImageList then routes the following images to the final branch.
					currentImageTask = pendingImageTasks.remove(0);
					menus[currentImageTask.index].entries = new ArrayList<Bitmap>();
					connection.requestMenuImages(profileName, menus[currentImageTask.index].getName(), currentImageTask.indices);
				} else {
					onProfileLoaded(false);
					startPolling();
				}
			}
		} else {
			// In page mode, every image is appended to the current page's menu, in arrival order.
			menus[currentImageTask.index].entries.add(bitmap);
			// A page is complete when the entry index reaches image count - 1. Then the next queued page
			// is requested, or loading ends when none remain.
			if (index < menus[currentImageTask.index].getImageCount() -1) {
			} else {
				if (pendingImageTasks.size() > 0) {
					currentImageTask = pendingImageTasks.remove(0);
					menus[currentImageTask.index].entries = new ArrayList<Bitmap>();
					connection.requestMenuImages(profileName, menus[currentImageTask.index].getName(), currentImageTask.indices);
				} else {
					awaitingImageList = false;
					onProfileLoaded(false);
					startPolling();
				}
			}
		}
	}
	
	final void handleReply(Reply reply) {
		// Dispatches a reply by its code. Downloads usually chain: 14 parses the status and asks
		// for the background, 15 brings images, 18 brings menus and 16 brings the layout, each
		// asking for the next as needed.
		switch (reply.getCode()) {
		case 8: {
			// Code 8 clears the media text and, unless the profile is already active, resets state
			// before asking for details with the app's profile settings.
			listener.setMediaTitle("");
			listener.setMediaArtist("");
			if (!profileActive) {
				reset();
			}
			if (!suspended) {
				showLoading(false);
			}
			connection.requestDetails(profileName, app.getProfileSettings().landscape, app.getProfileSettings().width, app.getProfileSettings().height);
			break;
		}
		// Code 9 only pauses polling and repeating.
		case 9:
			pauseProfile();
			break;
		case 14: {
			// While the profile is not suspended, code 14 is the status reply. While it is
			// suspended, code 14 instead marks the profile open again and resumes it.
			if (!suspended) {
				NetworkLog.appendLog("Profile details received", context);
				handleStatus(reply.getChars());
				break;
			}
			dismissProgress();
			connection.setProfileOpen(profileName, true);
			resumeProfile();
			break;
		}
		case 15: {
			// The raw image bytes are kept in profileData.entries so that onProfileLoaded can save
			// them for a later cached load.
			if (profileData.entries == null) {
				profileData.entries = new ArrayList<byte[]>();
			}
			byte[] bytes = reply.getBytes();
			profileData.entries.add(bytes);
			onImageReceived(reply.getImage(), reply.getCount(), false);
			break;
		}
		case 16:
			// The layout chars are kept in profileData.password before controls are built from
			// them.
			profileData.password = reply.getChars();
			buildControls(reply.getChars(), false);
			break;
		case 17:
			parseUpdate(reply.getChars());
			break;
		case 18:
			// The menu chars are kept in profileData.key before the menus are parsed.
			profileData.key = reply.getChars();
			setMenus(reply.getChars(), false);
			break;
		case 25: {
			// Code 25 only updates the message of a loading dialog that is showing. The value
			// after "of" is the connection's speed field, or "?" when there is no connection.
			String attempt = reply.getMessage();
			if (progressDialog != null && progressDialog.isShowing()) {
				String connecting = context.getString(R.string.connecting_to_server);
				String message = String.format("%s %s%s (%s %s %s %s)",
						app.getConnection() != null ? connecting + " " + app.getConnection().serialNumber : connecting,
						System.getProperty("line.separator"),
						context.getString(R.string.retrying),
						context.getString(R.string.attempt), attempt,
						context.getString(R.string.of),
						app.getConnection() != null ? String.valueOf(app.getConnection().speed) : "?");
				progressDialog.setMessage(message);
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Replays cached data without network requests. Menus are set first because buildControls
	 * reads menus to place menu image ids. Images are replayed in order with encoded set to true,
	 * and onProfileLoaded(true) starts polling.
	 */
	private void applyProfileData(ProfileCredentials credentials) {
		char[] menuData = credentials.key;
		if (menuData != null) {
			setMenus(menuData, true);
		}
		char[] layoutData = credentials.password;
		if (layoutData != null) {
			buildControls(layoutData, true);
		}
		int entryIndex = 0;
		for (byte[] entry : credentials.entries) {
			Bitmap image = null;
			try {
				// An image that fails to decode is skipped without advancing entryIndex, so every
				// later image moves down one index.
				image = BitmapFactory.decodeByteArray(entry, 0, entry.length);
			} catch (ArrayIndexOutOfBoundsException e) {
			} catch (NullPointerException e) {
			} catch (IllegalArgumentException e) {
			}
			if (image != null) {
				onImageReceived(image, entryIndex++, true);
			}
		}
		onProfileLoaded(true);
	}
	
	private boolean handlingPress;
	private ButtonControl activeButton;
	
	/**
	 * Replaces any running repeat. A ProfilePanelRepeatTask is scheduled at once and then every
	 * 150 ms. Timer creation happens under timerLock, as cancellation does.
	 */
	private void startRepeat(ButtonControl button) {
		cancelRepeat();
		pressedId = button.getCommandId();
		repeating = false;
		synchronized (timerLock) {
			repeatTimer = new Timer();
			task = new ProfilePanelRepeatTask(this, this);
			repeatTimer.schedule(task, 0L, 150L);
		}
	}

	/**
	 * In the touch paths, callers hold buttonLock because heldButtons is changed here. confirming
	 * is cleared on every call, so only the first release after a confirmation is suppressed.
	 */
	private void releaseButton(ButtonControl button, boolean release) {
		button.setPressed(false);
		heldButtons.remove(button);
		cancelRepeat();
		if (release && !confirming) {
			connection.sendButton(this.profileName, button.getCommandId(), false);
		}
		confirming = false;
	}

	private void parseUpdate(char[] queryData) {
		// Layout: char 4 holds the entry count, and entries start at char 5. Each entry is 'U', a
		// null-terminated key, a type char, a value and a closing 'V'. A malformed entry stops
		// parsing, but earlier entries stay applied.
		if (queryData == null || queryData.length < 5) {
			return;
		}
		int dataSize = queryData[4];
		int position = 5;
		int imageCount = 0;
		// Sized to the number of controls, which bounds how many image boxes one update can queue.
		int[] images = new int[controls.size()];
		for (int i = 0; i < dataSize; i++) {
			if (position >= queryData.length) {
				break;
			}
			if (queryData[position++] == 'U') {
				String keyName = "";
				int index = position;
				int nullCounter = 0;
				// Scanning for the key's terminator gives up after 4096 chars, and the entry is
				// then treated as malformed.
				while (index < queryData.length && queryData[index] != '\0') {
					nullCounter ++;
					if (nullCounter < 4096) {
						index ++;						
					} else {
						break;
					}
				}
				if (nullCounter < 4096 && index + 1 < queryData.length) {
					keyName = ProfileMenuParser.readString(queryData, index, position);
					position = index + 1;
					// 0x81: text value, 0x80: 16-bit value, 0x82: number as text
					if (queryData[index +1] == (char)0x81) {
						// The text value starts two chars after the key's terminator and runs to
						// its own null.
						index = index +2;
						int zeroCount = 0;
						nullCounter = index;
						while (nullCounter < queryData.length && queryData[nullCounter] != '\0') {
							zeroCount++;
							if (zeroCount < 4096) {
								nullCounter++;
							} else {
								break;
							}
						}
						if (zeroCount < 4096 && nullCounter < queryData.length) {
							String strVal = ProfileMenuParser.readString(queryData, nullCounter, index);
							boolean bSuccess = false;
							for(int j = 0; j < controls.size(); j++) {
								String type = controls.get(j).getTypeName();
								String id = controls.get(j).getName();
								// The first TextBox whose name equals the key gets the text. Keys
								// ending in MediaTitle or MediaArtist are also passed to the
								// listener.
								if (type.equals("TextBox") && id.equals(keyName)) {
									((TextBoxControl)controls.get(j)).setText(strVal);
									if (keyName.endsWith("MediaTitle")) {
										listener.setMediaTitle(strVal);
									} else if (keyName.endsWith("MediaArtist")) {
										listener.setMediaArtist(strVal);
									}
									bSuccess = true;
									break;
								}
							}
							if (!bSuccess) {
								// When no text box matched, the first dialog with that name gets
								// the text.
								for(int j = 0; j < dialogControls.size(); j++) {
									String id = dialogControls.get(j).getName();
									if ("Dialog".equals("Dialog") && id.equals(keyName)) {
										((DialogControl)dialogControls.get(j)).setText(strVal);
										break;
									}
								}
							}
							
						} else {
							break;
						}
						position = nullCounter + 1;
					} else if (queryData[index +1] == (char)0x80) {
							if (index + 3 >= queryData.length) {
								break;
							}
							// The value is two chars, big-endian. For example, chars 0x01 and 0x2C
							// give 0x012C = 300.
							int imgData = queryData[index + 2] << 8 | queryData[index + 3];
							position = index + 4;
							boolean bImageBox = false;
							for (int j = 0; j < controls.size(); j++) {
								if (controls.get(j).getTypeName().equals("ImageBox")) {
									if (controls.get(j).getName().equals(keyName)) {
										bImageBox = true;
										ImageBoxControl imageBox = (ImageBoxControl) controls.get(j);
										// A value of 1 queues the box's image id for refresh. A
										// value of 1000 or more selects frame value - 1000, so
										// 1002 shows frame 2. Every image box with the key's name
										// is handled.
										if (imgData == 1) {
											bImageBox = true;
											if (imageCount < images.length) {
												images[imageCount++] = imageBox.getImageId();
											}
										} else if (imgData >= 1000) {
											imageBox.setFrame(imgData - 1000);
										}
									}
								}
							}
							// When the key named no image box, the value goes to the first
							// ProgressBar or Button with that name.
							if (!bImageBox) {
								for (int j = 0; j < controls.size(); j++) {
									if (controls.get(j).getTypeName().equals("ProgressBar")) {
										if (controls.get(j).getName().equals(keyName)) {
											ProgressBarControl bar = (ProgressBarControl) controls.get(j);
											bar.setProgress((double) imgData);
											break;
										}
									} else if (controls.get(j).getTypeName().equals("Button")) {
										if (controls.get(j).getName().equals(keyName)) {
											ButtonControl button = (ButtonControl) controls.get(j);
											button.setStateIndex(imgData);
											// A button with flags exactly 8 also reports playing
											// for state 1 and paused for state 0.
											if (button.getFlags() == 8 && imgData == 1) {
												listener.setMediaPlaying();
												break;
											} else if (button.getFlags() == 8 && imgData == 0) {
												listener.setMediaPaused();
												break;
											}
											break;
										}
									}
								}
							}
					 } else if (queryData[index +1] == (char)0x82) {
						index = index +2;
						int zeroCount = 0;
						nullCounter = index;
						while (nullCounter < queryData.length && queryData[nullCounter] != '\0') {
							zeroCount++;
							if (zeroCount < 4096) {
								nullCounter++;
							} else {
								break;
							 }
						}
						if (zeroCount < 4096 && nullCounter < queryData.length) {
							double doubleValue = 0.0;
							String strVal = ProfileMenuParser.readString(queryData, nullCounter, index);
							try {
								// When the text does not parse as a number, the progress is set to
								// 0.0.
								doubleValue = Double.parseDouble(strVal);
							} catch (Exception e) {
							}
							for (int j = 0; j < controls.size(); j++) {
								if (controls.get(j).getTypeName().equals("ProgressBar")) {
									if (controls.get(j).getName().equals(keyName)) {
										ProgressBarControl bar = (ProgressBarControl) controls.get(j);
										bar.setProgress(doubleValue);
										break;
									}
								}
							}
						} else {
							break;
						}
						
						position = nullCounter + 1;
					}
					// each entry ends with 'V'
					if (position >= queryData.length || queryData[position] != 'V') {
						break;
					}
					position++;
				} else {
					break;
				 }
			}
		}
		if (imageCount > 0) {
			// The collected ids replace imageIds, and one event is queued on pendingEvents under
			// queueLock.
			this.imageIds = new int[imageCount];
			for(int i = 0; i < imageCount; i++) {
				imageIds[i] = images[i];
			}
			synchronized (queueLock) {
				ProfileCommandType commandType = new ProfileCommandType();
				pendingEvents.addElement(commandType);
			}
		}
	}

	/**
	 * Two passes over the parsed controls. The first counts images and reports media buttons. The
	 * second fills controlIds in the same order, followed by the menu image ids. The ids are
	 * requested in one call unless encoded is true.
	 */
	private void buildControls(char[] charData, boolean encoded) {
		
		boolean menuEnabled = isMenuEnabled();
		// readControls fills the controls and dialogControls lists. The boolean tells it whether
		// the server version is at least minVersion371.
		ProfileMenuParser.readControls(charData, controls, dialogControls, menuEnabled, (app.getServerVersion().compareTo(VectirApplication.minVersion371) >= 0), isWide, context);
		ArrayList<Integer> highlights = new ArrayList<Integer>();
		boolean bToggle = false;
		int buttonCount = 0;
		int imageCount = 0;
		int count = 0;
		// count counts controls that take images, and imageCount counts the ids that controlIds
		// must hold.
		for (int i = 0; i < controls.size(); i++) {
			if (controls.get(i).getTypeName().equals("Button")) {
				buttonCount++;
				count++;
				ButtonControl button = (ButtonControl) controls.get(i);
				imageCount += button.getImageCount();
				// Buttons with flags from 8 to 128 are reported as highlights. Flags 8 with
				// more than one state id marks a toggle.
				boolean bVisible = (button.getFlags() >= 8 && button.getFlags() <= 128);
				
				if (bVisible) {
					highlights.add(button.getFlags());
				}
				if (button.getFlags() == 8 && button.getStateIds().length > 1) {
					bToggle = true;
				}
			} else if (controls.get(i).getTypeName().equals("ProgressBar")) {
				ProgressBarControl progressBar = (ProgressBarControl) controls.get(i);
				progressBar.setListener(this);
				if (progressBar.hasThumbImage()) {
					count ++;
					imageCount++;
				}
			} else if (controls.get(i).getTypeName().equals("TouchPad")) {
				TouchPadControl pad = (TouchPadControl) controls.get(i);
				// Touch pads send their commands back through this panel. Their move interval
				// depends on whether the input bridge is available.
				pad.setCommandSink(this);
				pad.loadMoveInterval(connection.isInputBridgeAvailable());
				hasTouchPad = true;
			} else if (controls.get(i).getTypeName().equals("ImageBox")) {
				ImageBoxControl imageControl = (ImageBoxControl) controls.get(i);
				int[] frames = imageControl.getFrameIds();
				if (isMenuEnabled() && frames != null && frames.length > 0) {
					count++;
					imageCount += frames.length;
				}
			}
		}
		
		if (highlights.size() > 0) {
			int[] hArray = new int[highlights.size()];
			for (int j = 0; j < highlights.size(); j++) {
				hArray[j] = highlights.get(j);
			}	
			// The listener is told only when at least one button has flags between 8 and 128.
			listener.setMediaButtons(hArray, bToggle);
		}
		if (isMenuEnabled() && menus != null) {
			if (menus.length > 0) {
				// Menu images follow all control images. Take buttons with image counts 1 and 2,
				// one reversed progress bar and a first menu image count of 3. Then imageCount is 1 + 2 +
				// 1 + 3 = 7 and menuImageStart is 4.
				menuImageStart = imageCount;
				menuImages = new ArrayList<Bitmap>();
				imageCount += menus[0].getImageCount();
			} else {
				menuImageStart = -1;
			}
		} else {
			menuImageStart = -1;
		}
		// When no control takes images, no image request is made and loading ends here, except for
		// cached data, which applyProfileData finishes.
		if (count > 0) {
			if (buttonCount > 0) {
				// The buttons list is replaced only when buttons exist. Otherwise the empty list
				// from reset stays.
				buttons = new ArrayList<ButtonControl>();
			}
			controlIds = new int[imageCount];
			actionableControls = new ArrayList<ControlElement>();
			int index = 0;
			for(int i = 0; i < controls.size(); i++) {
				if (controls.get(i).getTypeName().equals("Button")) {
					ButtonControl button = (ButtonControl) controls.get(i);
					buttons.add(button);
					actionableControls.add(button);
					if (isMenuEnabled()) {
						int[] ids = button.getStateIds();
						for (int j = 0; j < ids.length; j++) {
							controlIds[index++] = ids[j];
						}
						ids = button.getAltStateIds();
						for (int j = 0; j < ids.length; j++) {
							controlIds[index++] = ids[j];
						}
					} else {
						controlIds[index++] = button.getNormalImageId();
						if (button.getImageCount() == 2) {
							controlIds[index++] = button.getPressedImageId();
						}
					}
				} else if (controls.get(i).getTypeName().equals("ProgressBar")) {
					ProgressBarControl progressBar = (ProgressBarControl) controls.get(i);
					if (progressBar.hasThumbImage()) {
						actionableControls.add(progressBar);
						controlIds[index++] = progressBar.getThumbImageId();
					}
				} else if (controls.get(i).getTypeName().equals("ImageBox")) {
					ImageBoxControl imageControl = (ImageBoxControl) controls.get(i);
					int[] frames = imageControl.getFrameIds();
					if (isMenuEnabled() && frames != null && frames.length > 0) {
						actionableControls.add(imageControl);
						for (int j = 0; j < frames.length; j++) {
							controlIds[index++] = frames[j];
						}
					}
					
				}
			}
			if (isMenuEnabled() && menus != null) {
				if (menus.length > 0) {
					int menuImageCount = menus[0].getImageCount();
					for (int j = 0; j < menuImageCount; j++) {
						// Menu image ids are menuImageStart + j + 1. With menuImageStart 4 and
						// three menu images, they are 5, 6 and 7.
						controlIds[index++] = (menuImageStart + j + 1);
					}
				}
			}
			// The counter restarts so that onImageReceived can detect the last image of this
			// request.
			receivedImages = 0;
			if (!encoded) {
				connection.requestImages(this.profileName, controlIds);
			}
		} else if (!encoded) {
			onProfileLoaded(encoded);
			startPolling();
		}
	}

	/**
	 * With connecting set, the message names the app connection's serial number. Otherwise it
	 * reads as initializing. The dialog is not cancelable, and its Cancel button goes to
	 * ProfilePanelLoadingCancelListener with the current listener.
	 */
	private void showLoading(boolean connecting) {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.setMessage(getResources().getString(R.string.initializing));
		} else {
			 ProfileControlsListener l = listener;
			 progressDialog = new ProgressDialog(context);
			 
			 if (connecting) {
					DeviceInfo connection = app.getConnection();
					String connectMsg = getResources().getString(R.string.connecting_to_server) + " " + connection.serialNumber;
					progressDialog.setMessage(connectMsg);
				} else {
					progressDialog.setMessage(getResources().getString(R.string.initializing)); 
				}
				progressDialog.setCancelable(false);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new ProfilePanelLoadingCancelListener(this, l));
				try {
					// Exceptions from show are swallowed, so loading goes on without a dialog.
					progressDialog.show();
				} catch (Exception e) {
					
				}
		}
	}

	/**
	 * Parses the status reply. Chars 1 and 2 are a big-endian header length, and chars 0x00 and
	 * 0x18 give 24. A length of 3 or less asks for the details again. A longer header needs at
	 * least 19 chars and leads to exactly one outcome, chosen in the order shown.
	 */
	private void handleStatus(char[] queryData) {
		if (queryData == null || queryData.length < 3) {
			return;
		}
		int headerLength = queryData[1] << 8 | queryData[2];
		if (headerLength <= 3) {
			connection.requestDetails(profileName, app.getProfileSettings().landscape, app.getProfileSettings().width, app.getProfileSettings().height);
		} else if (headerLength > 3) {
			if (queryData.length < 19) {
				return;
			}
			String application = "Application";
			String user = "";
			boolean installed = queryData[15] == (char)1;
			boolean alternateOS = (queryData[18] == (char)1);
			boolean launching = (queryData[17] == (char)1);
			isWide = (queryData[5] == (char)4);
			// When the reported orientation differs from the profile's, the listener is told to
			// switch and loading stops here.
			if (isWide != profile.landscape) {
				dismissProgress();
				listener.setLandscape(isWide);
				return;
			}
			pendingPrimary = queryData[7];
			pendingSecondary = queryData[9];
			int index = 19;
			// When the header length is 19 or less, the name stays "Application" and the user
			// stays empty.
			if (headerLength <= index) {
			} else {
				int zeroCount = 0;
				int cmpIndex = index;
				while (cmpIndex < queryData.length && queryData[cmpIndex] != '\0') {
						zeroCount++;
						if (zeroCount <= 4096) {
							cmpIndex++;
						} else {
							break;
						}
				}
				// The application name runs from char 19 to the first null.
				application = ProfileMenuParser.readString(queryData, cmpIndex, index);
				if (app.supportsVersion340()) {
					// the length limit counts both strings together
					index = Math.min(cmpIndex + 1, queryData.length);
					while (index < queryData.length && queryData[index] != '\0') {
							zeroCount++;
							if (zeroCount <= 4096) {
								index++;
							} else {
								break;
							}
					}
					
					// The user name follows the application name's terminator and is stored as
					// part of the cache key.
					user = ProfileMenuParser.readString(queryData, index, cmpIndex + 1);
					profileData.user = user;
				}
			}
			// The checks run in a fixed order: app not installed, then alternate OS, then still
			// launching. Only when none of them applies does loading continue.
			if (!installed) {
				dismissProgress();
				AlertDialog alert = new AlertDialog.Builder(context).create();
				alert.setTitle(R.string.app_not_installed_title);
				alert.setMessage(application + " " + context.getString(R.string.app_not_installed_mssg));
				alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new ProfilePanelAppNotInstalledListener(this));
				alert.show();
			} else if (alternateOS) {
				dismissProgress();
				AlertDialog alert = new AlertDialog.Builder(context).create();
				alert.setTitle(R.string.app_closing_title);
				alert.setMessage(application + " " + context.getString(R.string.app_closing_mssg));
				alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new ProfilePanelAppClosingListener(this));
				alert.show();
			} else if (launching) {
				if (progressDialog != null) {
					progressDialog.setMessage(context.getString(R.string.app_opening_mssg) + " " + application + "...");
				}
				// While the application is launching, a ProfilePanelDelayedTask is started instead
				// of loading.
				new ProfilePanelDelayedTask(this).execute(new Void[0]);
			} else {
				// The code stays 0xFFFF unless char 10 is 'b'. In that case chars 11 to 14 form a
				// big-endian 32-bit code. A button carrying that code sends a press and leaves the
				// profile instead of repeating.
				this.currentCode = 0xFFFF;
				if (queryData[10] == 'b') {
					// For example, chars 11 to 14 of 0, 0, 1 and 2 give 0x00000102 = 258.
					this.currentCode = queryData[11] << 24;
					this.currentCode |= queryData[12] << 16;
					this.currentCode |= queryData[13] << 8;
					this.currentCode |= queryData[14];
				}
				ProfileCredentials cachedData = null;
				if (app.supportsVersion340()) {
					// A cache hit replays the stored data. A miss, or a server for which
					// supportsVersion340 is false, downloads the background first.
					cachedData = this.profileStore.findProfile(this.profileData.host, this.profileData.user);
				}
				if (cachedData != null) {
					applyProfileData(cachedData);
				} else {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.setMessage(getResources().getString(R.string.downloading_remote));
						}
					}
					connection.requestBackground(this.profileName);
				}
			}
		}
	}
	
	
	protected boolean inputLocked;
	
	/**
	 * Parses the menu chars with flags for server versions minVersion330 and up, and for menu
	 * support.
	 */
	final void setMenus(char[] menuData, boolean encoded) {
		// A pendingPrimary above zero triggers requestLayout, except when the data comes from the cache.
		menus = ProfileMenuParser.readMenuArray(menuData, app.getServerVersion().compareTo(VectirApplication.minVersion330) >= 0, isMenuEnabled());
		if (!encoded && pendingPrimary > 0) {
			connection.requestLayout(profileName);
		}
	}

	/**
	 * Marks the profile open and active and closes the loading dialog. encoded says whether the
	 * data came from the cache.
	 */
	private void onProfileLoaded(boolean encoded) {
		this.connection.setProfileOpen(profileName, true);
		profileActive = true;
		app.isAutoConnect();
	    dismissProgress();
	    // The gesture help shows once per install, because the preference flag is written right
	    // after the alert is shown.
	    if (hasTouchPad && !prefs.getBoolean("touchPadMessageDisplayed", false)) {
	    	AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setTitle(R.string.mouse_gestures);
            Resources resources = getResources();
            StringBuilder builder = new StringBuilder(200);
            builder.append(resources.getString(R.string.mouse_gesture_1))
            .append("\n")
            .append(resources.getString(R.string.mouse_gesture_2))
            .append("\n")
            .append(resources.getString(R.string.mouse_gesture_3))
            .append("\n")
            .append(resources.getString(R.string.mouse_gesture_4))
            .append("\n")
            .append(resources.getString(R.string.mouse_gesture_5))
            .append("\n")
            .append(resources.getString(R.string.mouse_gesture_6))
            .append("\n")
            .append(resources.getString(R.string.mouse_gesture_help_mssg));
            alert.setMessage(builder);
            alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new ProfilePanelEmptyListener(this));
            alert.show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("touchPadMessageDisplayed", true);
            editor.commit();
	    }
	    // For cached data, polling starts here. For downloaded data, polling is left to the
	    // caller, and the data is saved when profileData exists and supportsVersion340 is true.
	    if (encoded || this.profileData == null) {
		    if (!encoded) {
		    } else {
		    	startPolling();
		    }
	    } else {
	    	if (app.supportsVersion340()) {
	    		profileStore.saveProfile(this.profileData);
	    	}
	    }
	
	}

	/**
	 * Restores per-load state and reloads the haptic, audible and fast mouse preferences. In
	 * profileData, the stored layout, menus and images are cleared, while name, host and user are
	 * kept.
	 */
	final void reset() {
		controls = new ArrayList<ControlElement>();
		dialogControls = new ArrayList<DialogControl>();
		hapticEnabled = prefs.getBoolean("pref_haptic_feedback", false);
		audibleEnabled = prefs.getBoolean("pref_audible_feedback", false);
		fastMouse = prefs.getBoolean("pref_fast_mouse", true);
		
		controls = new ArrayList<ControlElement>();
		dialogControls = new ArrayList<DialogControl>();
		buttons = new ArrayList<ButtonControl>();
		actionableControls = new ArrayList<ControlElement>();
		menuImages = null;
		menuImageStart = -1;
		pendingEvents.clear();
		currentImageTask = null;
		receivedImages = 0;
		lastAction = 0;
		pendingPrimary = 0;
		pendingSecondary = 0;
		suspended = false;
		imageIds = null;
		controlIds = null;
		if (profileData != null) {
			profileData.password = null;
			profileData.entries = null;
			profileData.key = null;	
		}
	}
	
	/**
	 * Most image-handling branches depend on this check. It needs app, so it can only run after
	 * startSession.
	 */
	private boolean isMenuEnabled() {
		return app.getServerVersion().compareTo(VectirApplication.minVersion350) >= 0;
	}

	/**
	 * The queue task runs at once and then every 200 ms.
	 */
	private void startPolling() {
		pollTimer = new Timer();
		pollTimer.schedule(new ProfilePanelQueueTask(this, this), 0L, 200L);
	}
	
	VectirApplication app;
	protected ProfileControlsListener listener;
	protected NetworkClient connection;
	/**
	 * Its width and height size the footer, and its landscape flag is checked against the status.
	 */
	private ProfileItem profile;
	private ProfileRenderThread renderThread;
	private ProfilePanelRepeatTask task;
	private android.support.v4.app.FragmentManager fragmentManager;
	private ArrayList<ButtonControl> buttons;
	private ArrayList<ControlElement> actionableControls;
	/**
	 * Ids of image boxes queued for refresh by the last update that asked for one.
	 */
	int[] imageIds;
	/**
	 * Image ids requested for this profile, in request order. Its length marks the last expected
	 * image.
	 */
	private int[] controlIds;
	/**
	 * 0xFFFF unless the status carries a 32-bit code. A button with this command id sends a press
	 * and closes the profile.
	 */
	private int currentCode = 0xFFFF;
	private ProfileMenu[] menus;
	protected boolean repeating;
	private Timer repeatTimer;
	private Timer pollTimer;
	/**
	 * Cleared when an image box update arrives and when the profile resumes.
	 */
	boolean refreshing;
	private ArrayList<DialogControl> dialogControls;
	private boolean hapticEnabled;
	private boolean audibleEnabled;
	private ArrayList<ControlElement> controls;
	private Bitmap background;
	private PageSelection currentImageTask;
	/**
	 * Queue of menu pages still to fetch when there is no menu support. onImageReceived removes
	 * them one at a time.
	 */
	private ArrayList<PageSelection> pendingImageTasks = new ArrayList<PageSelection>();
	/**
	 * Read from preferences only in footer mode. In any other mode it keeps its old value.
	 */
	private boolean bbNavBar;
	/**
	 * Buttons pressed and not yet released. It is guarded by buttonLock.
	 */
	protected ArrayList<ButtonControl> heldButtons = new ArrayList<ButtonControl>();
	protected Object buttonLock = new Object();
	protected Object timerLock = new Object();

	/**
	 * password holds the raw layout chars, key holds the raw menu chars, and entries holds the raw
	 * image bytes. host and user form the cache key.
	 */
	ProfileCredentials profileData;
	
	String profileName;

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	@Override
	public final void onPositionChanged(int x, int y) {
		if (profileActive) {
			this.connection.sendPosition(this.profileName, x, y, 116);
		}
	}
	@Override
	public final void onTouchStart() {
	}

	@Override
	public final void onTouchEnd() {
	}

	@Override
	public final void onTouchMove(int command, int x, int y) {
		if (!profileActive) {
			return;
		}
		new ProfilePanelTouchTask(this).execute(new Integer[] {command, x, y, fastMouse ? 1 : 0});
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	@Override
	public final void onReply(Reply reply) {
		if (app.isExiting() || loaded) {
			return;
		}
		handler.post(new ProfilePanelUpdateRunnable(this, reply));
	}

	/**
	 * Binds the panel to a connection and a profile, then starts loading. profileName and
	 * profileData.host both come from item.title. When the connection is not yet running, the
	 * dialog shows the connecting message and details are asked for later, when reply code 8
	 * arrives.
	 */
	public final void startSession(NetworkClient connection, ProfileItem item, ProfileControlsListener listener, VectirApplication app, android.support.v4.app.FragmentManager fragmentManager) {
		loaded = false;
		profileActive = false;
		this.listener = listener;
		this.connection = connection;
		this.connection.addListener(this);
		this.profile = item;
		this.app = app;
		this.fragmentManager = fragmentManager;
		this.profileName = item.title;
		this.profileData = new ProfileCredentials();
		this.profileData.name = item.subtitle;
		this.profileData.host = item.title;
		if (VectirApplication.getDefaultMode() == VectirApplication.modeFooter) {
			bbNavBar = prefs.getBoolean("pref_bb_navbar", true);
		}
		if (this.connection.isRunning()) {
			this.connection.requestDetails(item.title, item.landscape, item.width, item.height);
			showLoading(false);
		} else {
			showLoading(true);
		}
	}

	public final void onMediaAction(String action) {
		if (connection != null) {
			if (connection.isRunning()) {
				ButtonControl button = null;
				
				// Play and pause both find the first button with flags 8. The flags for the other
				// actions are 64 for fast forward, 128 for rewind, 32 for previous and 16 for
				// next. Any other action sends nothing.
				switch (action) {
				case "action_play":
					button = ProfileMenuParser.findButtonByFlags(buttons, 8);
					break;
				case "action_pause":
					button = ProfileMenuParser.findButtonByFlags(buttons, 8);
					break;
				case "action_fast_foward":
					button = ProfileMenuParser.findButtonByFlags(buttons, 64);
					break;
				case "action_rewind":
					button = ProfileMenuParser.findButtonByFlags(buttons, 128);
					break;
				case "action_previous":
					button = ProfileMenuParser.findButtonByFlags(buttons, 32);
					break;
				case "action_next":
					button = ProfileMenuParser.findButtonByFlags(buttons, 16);
					break;
				}
				if (button != null) {
					// A press and a release are sent 150 ms apart, as for a single-tap button.
					connection.sendButton(this.profileName, button.getCommandId(), true);
					try {
						Thread.sleep(150);
					} catch (Exception e) { }
					connection.sendButton(this.profileName, button.getCommandId(), false);
					lastAction = sequence + 1;
				}
			}
		}
	}

	public final void setInputLocked(boolean bLock) {
		inputLocked = bLock;
	}
	
	/**
	 * Sends the text of every TextBox whose name ends in MediaTitle or MediaArtist to the listener
	 * again.
	 */
	public final void pushMediaText() {
		for (int i = 0; i < controls.size(); i++) {
			if (controls.get(i).getTypeName().equals("TextBox")) {
				TextBoxControl textControl = (TextBoxControl) controls.get(i);
				if (textControl.getName().endsWith("MediaTitle")) {
					listener.setMediaTitle(textControl.getText());
				} else if (textControl.getName().endsWith("MediaArtist")) {
					listener.setMediaArtist(textControl.getText());
				}
			}
		}
	}
	
	public final void syncMediaButtons() {
		for (int i = 0; i < controls.size(); i++) {
			if (controls.get(i).getTypeName().equals("Button")) {
				ButtonControl button = (ButtonControl) controls.get(i);
				// Only buttons with flags exactly 8 report their state: 1 means playing and 0
				// means paused.
				if (button.getFlags() == 8 && button.getStateIndex() == 1) {
					listener.setMediaPlaying();
				} else if (button.getFlags() == 8 && button.getStateIndex() == 0) { 
					listener.setMediaPaused();
				}
			}
		}
	}

	public final boolean isProfileActive() {
		return profileActive;
	}

	/**
	 * Returns to the slow frame rate once no text box is still scrolling.
	 */
	public final void updateScrolling() {
		if (renderThread != null && controls != null) {
			if (renderThread.isScrolling()) {
				boolean bScrolling = false;
				for (int i = 0; i < controls.size(); i++) {
					if (controls.get(i).getTypeName().equals("TextBox")) {
						bScrolling |= ((TextBoxControl)controls.get(i)).isStillScrolling();
					}
				}
				renderThread.setScrolling(bScrolling);
			}
		}
	}

	/**
	 * Stops polling and repeating. suspended makes onRelease ignore touches until resumeProfile
	 * runs.
	 */
	public final void pauseProfile() {
		suspended = true;
		cancelPoll();
		cancelRepeat();
	}

	public final void resumeProfile() {
		// Polling restarts only when the profile was suspended, after a 400 ms delay and then
		// every 200 ms. suspended is cleared either way.
		if (suspended) {
			lastAction = 0;
			refreshing = false;
			cancelPoll();
			pollTimer = new Timer();
			pollTimer.schedule(new ProfilePanelQueueTask(this, this), 400L, 200L);
		}
		suspended = false;
	}

	/**
	 * Pauses the profile and waits 300 ms before closing the connection. setExiting(true) makes
	 * onReply drop every later reply.
	 */
	final void leaveProfile() {
		pauseProfile();
		try {
			Thread.sleep(300);
		} catch (Exception e) { }
		connection.close(false);
		app.setExiting(true);
		this.listener.closeProfile();
	}

	final void dismissProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	final void cancelPoll() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	final void cancelRepeat() {
		// Shares timerLock with startRepeat, so creating and cancelling the repeat timer never
		// interleave.
		synchronized (timerLock) {
			if (this.repeatTimer != null) {
				this.repeatTimer.cancel();
				this.repeatTimer = null;
			}
		}
	}

	public final void stopTimers() {
		cancelPoll();
		cancelRepeat();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The run flag is cleared first. The join is then retried until it completes, ignoring
		// interrupts, so the thread has stopped before the surface goes away.
		renderThread.setRunning(false);
		boolean threadOn = true;
        while (threadOn) {
            try {
            	renderThread.join();
            	threadOn = false;
            } catch (InterruptedException e) {
            }
        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made each time because a Java Thread cannot be started twice.
		renderThread = new ProfileRenderThread(getHolder(), this);
		renderThread.setRunning(true);
		renderThread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
    {   
		boolean bHandled = true;
		// Until the profile is active, touches get the default view handling.
		if (!profileActive) {
			bHandled = super.onTouchEvent(event);
		} else {
			int index = event.getActionIndex();
			boolean bConsumed = false;
			// With two or more pointers and an action index of at most 2, a finger going down or
			// up at that index acts like a press or a cancel-style release. For example, a second
			// finger landing on a button presses it.
			if (event.getPointerCount() >= 2 && index <= 2) {
				// Masking drops the pointer index bits, leaving only the action.
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_POINTER_DOWN) {
					onPress(event.getX(index), event.getY(index));
				} else if (action == MotionEvent.ACTION_POINTER_UP) {
					onRelease(event.getX(index), event.getY(index), true);
				}
				bConsumed = true;
			}
			// With exactly two pointers, both positions go to every touch pad as a two-finger
			// gesture.
			if (event.getPointerCount() == 2 && index <= 1) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				
				int x1 = Math.round(event.getX(0));
				int x2 = Math.round(event.getX(1));
				int y1 = Math.round(event.getY(0));
				int y2 = Math.round(event.getY(1));
				
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					for(int i = 0; i < controls.size(); i++) {
						if (controls.get(i).getTypeName().equals("TouchPad")) {
							((TouchPadControl)controls.get(i)).onTwoFingerMove(x1, y1, x2, y2);
						}
					}
					bConsumed = true;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					for(int i = 0; i < controls.size(); i++) {
						if (controls.get(i).getTypeName().equals("TouchPad")) {
							if (((TouchPadControl)controls.get(i)).onTwoFingerDown(x1, y1, y2)) {
								touching = true;
							}
						}
					}
					bConsumed = true;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					for(int i = 0; i < controls.size(); i++) {
						if (controls.get(i).getTypeName().equals("TouchPad")) {
							((TouchPadControl)controls.get(i)).resetGesture();
						}
					}
					bConsumed = true;
					break;
				default:
					bConsumed = true;
					break;
				}
			}
			// Multi-pointer events go to the default handler. The single-finger path runs only
			// when exactly one pointer is down.
			if (bConsumed) {
				bHandled = super.onTouchEvent(event);
			} else {
				if (event.getPointerCount() != 1) {
				} else {
					int action = event.getAction() & MotionEvent.ACTION_MASK;
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						onPress(event.getX(), event.getY());
						break;
					case MotionEvent.ACTION_UP:
						// The last finger lifting arrives here as ACTION_UP with cancel set to
						// false, which releases every held button.
						onRelease(event.getX(), event.getY(), false);
						break;
	                case MotionEvent.ACTION_MOVE:
	                    float x = event.getX();
	                    float y = event.getY();
	                    if (profileActive) {
		                    for (int i = 0; i < controls.size(); i++) {
		                    	if (controls.get(i).getTypeName().equals("ProgressBar")) {
		                    		ProgressBarControl progress = (ProgressBarControl)controls.get(i); 
		                    		// Only a progress bar already dragging follows the move. Touch
		                    		// pads get every move.
		                    		if (progress.isDragging()) {
		                    			progress.handleDrag((int)x, (int)y);
		                    		}
		                    	} else if (controls.get(i).getTypeName().equals("TouchPad")) {
		                    		((TouchPadControl)controls.get(i)).onTouchMove(x, y);
		                    	} else if (controls.get(i).getTypeName().equals("TextBox")) {
		                    	}
		                    }
	                    }
	                    
	                    break;
					default:
						bHandled = super.onTouchEvent(event);
						break;
					}
				}
			}
		}
		return bHandled; 
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
        // Until the background arrives, only black is drawn, and controls are not drawn either.
        canvas.drawColor(Color.BLACK);
        if (background != null) {
        	canvas.drawBitmap(background, 0.0F, 0.0F, null);
        	if (bbNavBar) {
        		// The footer is built once and reused. Its width comes from profile.width, and
        		// it is drawn at profile.height.
        		if (footerBitmap == null) {
        			int navColor = getResources().getColor(R.color.footer_background);
        			footerBitmap = Bitmap.createBitmap(profile.width, FOOTER_HEIGHT, Bitmap.Config.ARGB_8888);
        			footerBitmap.eraseColor(navColor);
					// The back arrow is looked up by resource name at run time and drawn at 16, 4
					// inside the footer.
					int backId = getResources().getIdentifier("appbar_back_bb_rprofile", "drawable", context.getPackageName());
					InputStream backStream = getResources().openRawResource(backId);
					Bitmap imageData = BitmapFactory.decodeStream(backStream);
					try {
						backStream.close();
					} catch (IOException e) {
					}
					Canvas footer = new Canvas(footerBitmap);
					footer.drawBitmap(imageData, 16.0F, 4.0F, new Paint(Paint.FILTER_BITMAP_FLAG));
        		}
        		canvas.drawBitmap(footerBitmap, 0.0F, profile.height, null);
        	}
        	// Controls are drawn in list order, so later controls paint over earlier ones.
        	for (int i = 0; i < controls.size(); i++) {
        		controls.get(i).draw(canvas, context);
        	}
        }
    }
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (profileActive) {
	        for (int i = 0; i < controls.size(); i++) {
	        	// Every text box gets the fling, not only the one under the finger.
	        	if (controls.get(i).getTypeName().equals("TextBox")) {
	        		TextBoxControl textControl = (TextBoxControl)controls.get(i);
	        		// Frames are drawn fast while text scrolls; updateScrolling slows them again.
	        		renderThread.setScrolling(true);
	        		textControl.flingScroll(velocityX, velocityY);
	        	}
	        }
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		// ignore
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		if (profileActive) {
	        for (int i = 0; i < controls.size(); i++) {
	        	if (controls.get(i).getTypeName().equals("TextBox")) {
	        		TextBoxControl textControl = (TextBoxControl)controls.get(i);
	        		// Scrolling switches the render thread to fast frames, and every text box
	        		// scrolls by distanceY.
	        		renderThread.setScrolling(true);
	        		textControl.scrollVertically(distanceY);
	        	}
	        }
		}
        return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		// ignore
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// ignore
		return false;
	}
}
