package incendo.vectir.androidclient.profiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.profiles.controls.TouchListener;
import incendo.vectir.androidclient.profiles.controls.TouchPadControl;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.Reply;
import incendo.vectir.network.ReplyListener;

import java.io.IOException;
import java.io.InputStream;

public class DesktopProfilePanel extends SurfaceView implements SurfaceHolder.Callback, TouchListener,
        ReplyListener {

    TouchPadControl inputController;
    private ProfileRenderThread renderThread = null;
    Bitmap frameBitmap = null;
    protected long lastClickTime;
    private Bitmap navBarBitmap;
    private Context context;

    final Handler uiHandler = new Handler();

    private boolean ready = false;
    private long lastUpdate = 0;
    private long lastDraw = 0;
    private boolean busy = false;
    private int frameCount = 0;
    private boolean surfaceLost;
    private boolean fastMouse;
    private boolean initialized;
    private Paint paint;
    SharedPreferences preferences;
    NetworkClient networkClient = null;
    VectirApplication application;
    private Bitmap cursorBitmap;
    ProfileItem profile;
    int yOffset;
    ProfileControlsListener listener;

    String profileName;
    boolean navBarVisible = false;
    private boolean menuButtonFade;
    private boolean touchscreenMode;
    private boolean pendingRightClick;

    public DesktopProfilePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        paint = new Paint();

        renderThread = new ProfileRenderThread(getHolder(), this);
        setFocusable(true);
        requestFocus();
        setFocusableInTouchMode(true);
        this.context = context;
        frameCount = 0;
        surfaceLost = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        initialized = false;

        inputController = new TouchPadControl();
        inputController.initialize(context);
        inputController.setCommandSink(this);
        inputController.armTwoFinger();
    }

    /**
     * Tells the application that the first desktop frames have arrived.
     */
    static void notifyDesktopReady(DesktopProfilePanel panel) {
        panel.application.onDesktopReady();
    }

    /**
     * Handles a server reply that is not a screen update.
     */
    static void handleReply(DesktopProfilePanel panel, Reply reply) {
        boolean selected = false;
        int code = reply.getCode();
        int desktopWidth;
        int desktopHeight;
        if (code == 8) {
            desktopWidth = panel.application.getProfileSettings().width;
            desktopHeight = panel.application.getProfileSettings().height;
            if (VectirApplication.getDefaultMode() == VectirApplication.modeFooter) {
                panel.navBarVisible = panel.preferences.getBoolean("pref_bb_navbar", true);
                if (panel.navBarVisible) {
                    desktopHeight -= ProfilePanel.FOOTER_HEIGHT;
                }
            }
        } else {
            desktopHeight = 0;
            desktopWidth = 0;
        }
        switch (code) {
            case 8:
                panel.networkClient.requestDetails(panel.profileName, panel.profile.landscape, desktopWidth,
                        desktopHeight);
                break;
            case 13:
                panel.frameBitmap = reply.getImage();
                break;
            case 14:
                if (reply.getChars()[5] == '\u0005') {
                    selected = true;
                }
                panel.inputController.setUseScreenBounds(!selected);
                if (selected != panel.profile.landscape) {
                    panel.listener.setLandscape(selected);
                    break;
                }
                panel.networkClient.setProfileOpen(panel.profileName, true);
                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                }
                panel.sendCursorSettings();
                break;
            case 28:
                // Cursor position sent by the server as two 16-bit values
                char[] data = reply.getChars();
                int cursorX = data[0] << 8 | data[1];
                int cursorY = data[2] << 8 | data[3];
                long sinceClick = System.currentTimeMillis() - panel.lastClickTime;
                if (panel.inputController != null && sinceClick > 400L) {
                    panel.inputController.setCursorPos(cursorX, cursorY + panel.yOffset);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the small cursor in the preferred color.
     */
    private void useSmallCursor() {
        switch (getCursorColor()) {
            case 0:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_gray_small);
                break;
            case 1:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_blue_small);
                break;
            case 2:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_green_small);
                break;
            case 3:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_orange_small);
                break;
            case 4:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_purple_small);
                break;
            case 5:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_white_small);
                break;
        }
    }

    /**
     * Loads the medium cursor in the preferred color.
     */
    private void useMediumCursor() {
        switch (getCursorColor()) {
            case 0:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_gray_medium);
                break;
            case 1:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_blue_medium);
                break;
            case 2:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_green_medium);
                break;
            case 3:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_orange_medium);
                break;
            case 4:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_purple_medium);
                break;
            case 5:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_white_medium);
                break;
        }
    }

    /**
     * Loads the large cursor in the preferred color.
     */
    private void useLargeCursor() {
        switch (getCursorColor()) {
            case 0:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_gray_large);
                break;
            case 1:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_blue_large);
                break;
            case 2:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_green_large);
                break;
            case 3:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_orange_large);
                break;
            case 4:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_purple_large);
                break;
            case 5:
                cursorBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cursor_white_large);
                break;
        }
    }

    /**
     * Gets the user's preferred mouse cursor color.
     */
    private int getCursorColor() {
        return Integer.parseInt(preferences.getString("pref_mouse_cursor_color", "0"));
    }

    public final void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    public final void onTouchMove(int action, int x, int y) {
        new DesktopProfilePanelTouchTask(this).execute(action, x, y - yOffset, fastMouse ? 1 : 0);

        if (action == 65523) {
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void onReply(final Reply reply) {
        if (reply.getCode() == 13) {

            if (frameCount <= 3) {
                frameCount++;
                if (frameCount == 4)
                    uiHandler.post(new DesktopReadyRunnable(this));
            }
            frameBitmap = reply.getImage();
        } else {
            uiHandler.post(new DesktopProfilePanelRefreshRunnable(this, reply));
        }
    }

    public final void start(NetworkClient client, ProfileControlsListener listener, ProfileItem item,
                            VectirApplication application) {

        fastMouse = preferences.getBoolean("pref_fast_mouse", true);

        touchscreenMode = preferences.getString("pref_desktop_mode", "0").equals("1");

        if (touchscreenMode) {

            inputController.setDragMode(true);
            inputController.setDesktopMode(false);

        } else {

            inputController.setDesktopMode(true);
            inputController.setDragMode(false);

        }

        if (touchscreenMode) {
            menuButtonFade = preferences.getBoolean("pref_desktop_menubutton_fade", true);
        } else {
            menuButtonFade = preferences.getBoolean("pref_desktop_menubutton_fade", false);
        }

        profile = item;
        profileName = profile.title;
        networkClient = client;
        networkClient.addListener(this);
        this.listener = listener;
        this.application = application;
        frameCount = 0;

        int desktopWidth = profile.width;
        int desktopHeight = profile.height;

        if (VectirApplication.getDefaultMode() == VectirApplication.modeFooter) {

            navBarVisible = preferences.getBoolean("pref_bb_navbar", true);

            if (navBarVisible) {
                desktopHeight = desktopHeight - ProfilePanel.FOOTER_HEIGHT;
            }
        }

        int cursorSize = Integer.parseInt(preferences.getString("pref_mouse_cursor_size", "1"));

        // The size of the device determines which cursor assets are used.

        int cursorTier;
        int screenSize = profile.width * profile.height;

        if (screenSize <= 384 * 1000) // WVGA
        {
            cursorTier = 0;

        } else if (screenSize <= 1280 * 720) // 720p
        {
            cursorTier = 1;

        } else {
            cursorTier = 2;
        }

        // The cursor tier picks the asset for the cursor size the user selected.

        switch (cursorSize) {
            case 0:

                // If the user wants a small cursor they'll always be given one,
                // but the asset used will change with the cursor tier.

                if (cursorTier == 0) {
                    // The smallest cursor asset is used

                    switch (getCursorColor()) {
                        case 0:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_gray_ssmall);
                            break;
                        case 1:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_blue_ssmall);
                            break;
                        case 2:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_green_ssmall);
                            break;
                        case 3:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_orange_ssmall);
                            break;
                        case 4:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_purple_ssmall);
                            break;
                        case 5:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_white_ssmall);
                            break;
                    }

                } else if (cursorTier == 1) {

                    useSmallCursor();

                } else {
                    // The medium cursor asset is used

                    useMediumCursor();
                }
                break;
            case 1:

                if (cursorTier == 0) {

                    useSmallCursor();

                } else if (cursorTier == 1) {

                    useMediumCursor();

                } else {
                    // The large assets will be used for the largest screens.

                    useLargeCursor();
                }

                break;
            case 2:
                if (cursorTier == 0) {

                    useMediumCursor();

                } else if (cursorTier == 1) {

                    useLargeCursor();

                } else {
                    // The extra large assets are used for the largest screens.

                    switch (getCursorColor()) {
                        case 0:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_gray_xlarge);
                            break;
                        case 1:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_blue_xlarge);
                            break;
                        case 2:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_green_xlarge);
                            break;
                        case 3:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_orange_xlarge);
                            break;
                        case 4:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_purple_xlarge);
                            break;
                        case 5:
                            cursorBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cursor_white_xlarge);
                            break;
                    }
                }
                break;
        }

        inputController.setWidth(desktopWidth);
        inputController.setHeight(desktopHeight);

        boolean inputBridgeAvailable = networkClient.isInputBridgeAvailable();
        inputController.loadMoveInterval(inputBridgeAvailable);

        networkClient.requestDetails(profile.title, profile.landscape, desktopWidth, desktopHeight);

        initialized = true;

        if (menuButtonFade) {
            this.listener.setMenuVisible(true);
        } else {
            this.listener.setMenuVisible(false);
        }
    }

    public final boolean isTouchscreenMode() {
        return touchscreenMode;
    }

    @Override
    public final void onTouchStart() {
        networkClient.sendButton("Desktop", 20484, true);
    }

    @Override
    public final void onTouchEnd() {
        networkClient.sendButton("Desktop", 20485, true);
    }

    public final void requestRightClick() {
        pendingRightClick = true;
    }

    /**
     * Sends desktop settings to the server
     */
    public final void sendCursorSettings() {

        // FPS given as a delay in between frames
        // change the minimum to speed up max fps
        // change the number with multiplyer to speed up min fps
        int screenshotInterval = (int) (20 * preferences.getFloat("pref_desktop_fps", 0.3f)) + 4;

        boolean desktopHideCursor = true;

        if (touchscreenMode) {
            desktopHideCursor = preferences.getBoolean("pref_desktop_hide_cursor", false);
        }

        boolean desktopCenterCursor = preferences.getBoolean("pref_desktop_center_cursor", true);

        if (touchscreenMode) {
            desktopCenterCursor = false;
        }

        boolean highCompression = preferences.getBoolean("pref_desktop_reduce_bt_quality", false);

        int[] flags = new int[]{desktopHideCursor ? 1 : 0, desktopCenterCursor ? 1 : 0,
                highCompression ? 1 : 0};

        networkClient.startDesktop(profile.width, profile.height, screenshotInterval, flags);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (frameBitmap != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(frameBitmap, 0, yOffset, null);
            if (!touchscreenMode && inputController != null) {
                Point cursorPoint = inputController.getCursorPos();
                canvas.drawBitmap(cursorBitmap, cursorPoint.x, cursorPoint.y, paint);
            }

            if (navBarVisible) {
                if (navBarBitmap == null) {
                    int headerColor = getResources().getColor(R.color.footer_background);
                    navBarBitmap = Bitmap.createBitmap(profile.width, ProfilePanel.FOOTER_HEIGHT,
                            Bitmap.Config.ARGB_8888);
                    navBarBitmap.eraseColor(headerColor);

                    int navBarIcon = getResources().getIdentifier("appbar_back_bb_rprofile",
                            "drawable", context.getPackageName());
                    InputStream navBarStream = getResources().openRawResource(navBarIcon);
                    Bitmap backBitmap = BitmapFactory.decodeStream(navBarStream);
                    try {
                        navBarStream.close();
                    } catch (IOException e) {
                    }
                    Canvas bitmapCanvas = new Canvas(navBarBitmap);
                    bitmapCanvas.drawBitmap(backBitmap, 16, 4, new Paint(
                            Paint.FILTER_BITMAP_FLAG));

                }
                canvas.drawBitmap(navBarBitmap, 0, profile.height - ProfilePanel.FOOTER_HEIGHT, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (initialized == false) {
            return super.onTouchEvent(event);
        }
        boolean consumed = false;

        if (event.getPointerCount() >= 2) {
            final int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;
            final int x1 = Math.round(event.getX(0));
            final int x2 = Math.round(event.getX(1));
            final int y1 = Math.round(event.getY(0));
            final int y2 = Math.round(event.getY(1));
            consumed = true;

            if (event.getPointerCount() == 3 && !touchscreenMode) {
                switch (pointerAction) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        inputController.onPointerDown(x2, y2);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        inputController.onPointerMove(x2, y2);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
            } else if (event.getPointerCount() == 2) {
                switch (pointerAction) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        inputController.onTwoFingerDown(x1, y1, y2);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        inputController.resetGesture();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        inputController.onTwoFingerMove(x1, y1, x2, y2);
                        break;
                }
            }
        }

        if (consumed) {
            return super.onTouchEvent(event);
        }

        float x = 0.0f;
        float y = 0.0f;

        if (event.getPointerCount() == 2) {
            x = event.getX(0) * event.getY(0);
            y = event.getX(1) * event.getY(1);
            x = (float) Math.sqrt(x + y);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (pendingRightClick) {
                    if (touchscreenMode) {
                        networkClient.sendPosition("Desktop", (int) event.getX(),
                                (int) event.getY(), 65529);
                    } else {
                        networkClient.sendMouse("Desktop", 24584, 0, 0,
                                fastMouse);
                    }
                    pendingRightClick = false;
                } else {
                    inputController.onTouchDown(event.getX(), event.getY());
                }

                if (navBarVisible) {
                    float dX = event.getX();
                    if (event.getY() >= profile.height - ProfilePanel.FOOTER_HEIGHT && dX < 90) {
                        listener.closeProfile();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                inputController.onTouchMove(event.getX(), event.getY());
                if (x > 20) {
                    listener.closeKeyboard();
                }
                break;
            case MotionEvent.ACTION_UP:
                inputController.onTouchUp(event.getX(), event.getY());
                break;
            default:
                return super.onTouchEvent(event);
        }
        if (menuButtonFade) {
            listener.setMenuVisible(true);
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surfaceLost) {
            renderThread = new ProfileRenderThread(holder, this);
            surfaceLost = false;
        }
        renderThread.start();
        renderThread.setRunning(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceLost = true;
        renderThread.setRunning(false);
        boolean retry = true;
        while (retry) {
            try {

                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {

            }
        }
    }

}
