/*
 * Turns single- and two-finger touch input on a rectangular pad into numeric commands passed to a
 * TouchListener sink: taps, long presses, drags, cursor moves, scrolling and pinch zoom.
 * initialize must run first, since it sets prefs, app and the cursor and bounds points that later
 * calls use. A touch-down inside the pad arms two Timers whose tasks, HoldStartTask and
 * LongPressTask, call back into this object from their own threads; touch-up, two-finger down and
 * resetGesture cancel them. Fields such as lastMoveTime and lastScrollTime rate-limit commands,
 * and lastEventTime mutes single-finger handling for 300 ms after a two-finger event or gesture
 * reset.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import incendo.vectir.androidclient.VectirApplication;

import java.util.LinkedList;
import java.util.Timer;

public final class TouchPadControl extends ControlElement {

    /**
     * Upper bound and base for the long-press delay in ms; onTouchDown scales it by the held-delay
     * preference.
     */
    private static final int LONG_PRESS_TIMEOUT_DEFAULT = 2000;

    /**
     * onTouchMove compares each sample with the one seven places earlier, so acceleration starts
     * on the eighth sample taken after the 100 ms wait.
     */
    private static final int MOVE_SAMPLES = 7;
    /**
     * Delay in ms before HoldStartTask fires, and also the time after touch-down before
     * onTouchMove starts sampling.
     */
    private static final int POINTER_SEND_TIME_INTERVAL = 100;

    /**
     * Distance within which a touch event is assumed to be from a finger at rest
     */
    private static int tapSlop = 15;

    /**
     * Minimum time intervals for sending common commands
     */
    private static final int DESKTOP_MOVE_INTERVAL = 200;
    private static final int TOUCH_MOVE_INTERVAL = 50;
    private static final int FAST_MOVE_INTERVAL = 20;
    /**
     * Minimum ms between single-finger cursor messages and between scrolls; loadMoveInterval picks
     * 20 or 50 and adds more when the command-rate preference is below 1.
     */
    private int moveInterval = TOUCH_MOVE_INTERVAL;
    private boolean fastMouse;

    /**
     * Lower bound for the long-press delay, in ms.
     */
    private static final int POINTER_MAX_HELD_DELAY = 250;

    /**
     * Stored in lastCommand at two-finger down so neither scroll direction counts as the previous
     * one and the first scroll is never held back.
     */
    private static int idleCommand = -1;

    /**
     * True from a touch-down inside the pad until onTouchUp; moves, long presses and setCursorPos
     * all check it.
     */
    private boolean touching = false;

    private long lastTouchDownTime = 0;
    private long lastMoveTime = 0;
    /**
     * Stamped by two-finger events and resetGesture; wasRecentlyTouched compares against it to
     * ignore single-finger input for 300 ms afterwards.
     */
    private long lastEventTime;
    /**
     * Time of the last drag-mode tap sent with its own position, used to give a quick second tap
     * the same coordinates.
     */
    private long lastSendTime;

    private Timer longPressTimer = null;
    private LongPressTask longPressTask;

    private Timer holdTimer = null;
    private HoldStartTask holdTask;
    /**
     * Read by HoldStartTask, hence package access.
     */
    boolean dragMode;
    private boolean desktopMode;
    private boolean dragStarted;
    /**
     * Set after onLongPress runs; the next touch-up or two-finger down sends the matching release
     * and clears it.
     */
    private boolean longPressFired;
    /**
     * Set once the finger passes moveThreshold from the start point; a set flag stops the long
     * press.
     */
    private boolean hasMoved;
    private float cursorSensitivity = 0.5f;
    private boolean twoFingerDown;
    private boolean twoFingerArmed;

    // Scroll data
    private float scrollSensitivity = 0.5f;
    private boolean verticalScrolling;
    private long lastScrollTime;
    /**
     * Finger distance at the last zoom check; a zoom step needs a change of at least 5 px from it.
     */
    private float lastPinchDistance;
    private int lastCommand;
    private int anchorY1;
    /**
     * Second finger's y at two-finger down or at the last scroll; a scroll needs y2 to move more
     * than 5 px past it.
     */
    private int anchorY2;
    private long lastZoomTime;
    private boolean zoomActive;
    private float zoomSensitivity = 0.5f;
    /**
     * Touch position at the last relative-mode send; dx and dy are measured from it, so motion
     * during throttled calls is carried into the next send.
     */
    private float lastPosX;
    private float lastPosY;
    private int lastY1;
    private Context context;
    private VectirApplication app;
    private float moveThreshold;
    /**
     * Touch-down position, read by HoldStartTask and used as the coordinates of hold, drag-start,
     * long-press and drag-tap commands.
     */
    float startX;
    float startY;
    /**
     * Accelerated cursor position sent with command 24577 when relative mode is off.
     */
    private float cursorX;
    private float cursorY;
    /**
     * Raw position of the previous sampled move; the cursor advances by the raw step from it.
     */
    private float lastRawX;
    private float lastRawY;
    private float lastTapX;
    private float lastTapY;

    private boolean audibleFeedback;
    private AudioManager audioManager;
    private SharedPreferences prefs;

    private boolean useScreenBounds;
    /**
     * Largest coordinates allowed in relative mode: connection width and height, or screen size
     * after setUseScreenBounds(true); stays (0,0) if initialize found no connection info.
     */
    private Point bounds;
    /**
     * Cursor position used by relative mode; onTouchMove moves it by each step and clamps it to
     * bounds.
     */
    private Point cursorPos;
    /**
     * Set when a relative move was clamped, so onTouchUp sends the final position once more.
     */
    private boolean needsCursorSync;

    /**
     * Holds TimedPoint samples of the current touch, at most seven after each trim.
     */
    private LinkedList recentSamples;

    /**
     * Package access so HoldStartTask can send through it.
     */
    TouchListener sink;

    /**
     * Returns true if the screen coordinates represent a point inside this touch pad's area.
     */
    private boolean isInside(int x, int y) {
        // Strict comparisons, so a point on any edge counts as outside; e.g. left 10 and width 100
        // accept x from 11 to 109.
        return x > getLeft() && x < (getLeft() + getWidth())
                && y > getTop() && y < (getTop() + getHeight());
    }

    private boolean wasRecentlyTouched() { // returns true if there has been a touch event on this element within
        // the last 300ms
        return ((System.currentTimeMillis() - lastEventTime) < 300);
    }

    /**
     * Cancels the whole Timer, which then cannot take a new task; onTouchDown therefore makes a
     * fresh Timer for each touch.
     */
    private void cancelLongPress() {
        if (longPressTimer != null) {
            try {
                longPressTimer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Package access so HoldStartTask can stop its own timer once it runs.
     */
    final void cancelHold() {
        if (holdTimer != null) {
            try {
                holdTimer.cancel();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final String getTypeName() {
        return "TouchPad";
    }

    /**
     * Ignored while a finger is down, so relative moves keep working from the position this class
     * computes.
     */
    public final void setCursorPos(int x, int y) {
        if (!touching) {
            cursorPos.set(x, y);
        }
    }

    /**
     * Handles a move with two fingers down: vertical scrolling or pinch zoom.
     */
    public final void onTwoFingerMove(int x1, int y1, int x2, int y2) {
        // Acts only after onTwoFingerDown accepted the gesture inside the pad.
        if (twoFingerDown) {
            lastEventTime = System.currentTimeMillis();

            // Scrolling and zoom exclude each other: once verticalScrolling is set only scrolling
            // runs, once zoomActive is set only zoom runs, until onTouchUp or resetGesture clears
            // both.
            if (verticalScrolling || !zoomActive) {
                long now = System.currentTimeMillis();

                // Scrolls wait 150 ms after two-finger down and 300 ms after the last zoom step,
                // but pass at once when neither drag nor desktop mode is on.
                if ((now - lastTouchDownTime >= 150 && now - lastZoomTime >= 300) || (!dragMode && !desktopMode)) {
                    // E.g. sensitivity 0.5 gives 60, and results below 5 are raised to 5.
                    int scrollAmount = Math.round(120.0f * scrollSensitivity);
                    if (scrollAmount < 5) {
                        scrollAmount = 5;
                    }

                    long sinceScroll = lastEventTime - lastScrollTime;
                    boolean doScroll = false;
                    int scrollCommand = -1;

                    // A 5 px dead zone around anchorY2; lastY1 holds the y1 of the previous call, so
                    // y1 must not move against the scroll direction.
                    if (y2 > anchorY2 + 5 && y1 >= lastY1) {
                        // don't reverse direction right after a scroll
                        if (lastCommand == 24583 && sinceScroll < 100) {
                            doScroll = false;
                        } else {
                            scrollCommand = 24582;
                            doScroll = true;
                        }
                    } else if (y2 < anchorY2 - 5 && y1 <= lastY1) {
                        if (lastCommand == 24582 && sinceScroll < 100) {
                            doScroll = false;
                        } else {
                            scrollCommand = 24583;
                            doScroll = true;
                        }
                    }

                    // Also limited by moveInterval; e.g. with the default 50 ms a second scroll 30
                    // ms after the last is dropped.
                    if (System.currentTimeMillis() - lastScrollTime < moveInterval) {
                        doScroll = false;
                    }

                    if (doScroll) {
                        // verticalScrolling now blocks zoom for the rest of the gesture, and the
                        // new anchors make each further scroll need another 5 px of travel.
                        verticalScrolling = true;
                        sink.onTouchMove(scrollCommand, scrollAmount, 0);
                        lastCommand = scrollCommand;
                        lastScrollTime = lastEventTime;
                        anchorY1 = y1;
                        anchorY2 = y2;
                    }
                }
            }

            // pinch zoom
            if ((zoomActive || !verticalScrolling) && twoFingerArmed) {
                float diffX = x1 - x2;
                float diffY = y1 - y2;
                float dist = (float) Math.sqrt(diffX * diffX + diffY * diffY);
                long now = System.currentTimeMillis();

                // Zoom waits 200 ms after the last scroll.
                if (now - lastScrollTime >= 200) {
                    // Higher sensitivity shortens the interval: 0.5 gives 100 ms, and values from
                    // 0.95 up hit the 10 ms floor.
                    int zoomInterval = 200 - Math.round(200.0f * zoomSensitivity);
                    int minZoomInterval = zoomInterval < 10 ? 10 : zoomInterval;

                    if (System.currentTimeMillis() - lastZoomTime >= minZoomInterval) {
                        long sinceDown = now - lastTouchDownTime;

                        // Widening the finger gap by 5 px or more calls onTouchStart and narrowing
                        // it calls onTouchEnd; before zoom is active either needs more than 100 ms
                        // since two-finger down.
                        if (dist >= lastPinchDistance + 5.0f) {
                            if (sinceDown > 100 || zoomActive) {
                                zoomActive = true;
                                sink.onTouchStart();
                                lastZoomTime = now;
                            }
                        } else if (dist <= lastPinchDistance - 5.0f && (sinceDown > 100 || zoomActive)) {
                            zoomActive = true;
                            sink.onTouchEnd();
                            lastZoomTime = now;
                        }

                        // Updated on every call that passes the interval, so a pinch changing less
                        // than 5 px per interval never zooms.
                        lastPinchDistance = dist;
                    }
                }
            }

            // Kept on every call so the next scroll can require y1 to move the same way as y2.
            lastY1 = y1;
        }
    }

    @Override
    public final void initialize(Context ctx) {
        this.context = ctx;
        cursorPos = new Point();
        bounds = new Point();
        app = ((VectirApplication) ctx.getApplicationContext());

        // adjust the minimum distance required before an event is considered to be intended to move the pointer
        if (app.getConnectionInfo() != null) {
            // E.g. a connection width of 1920 gives a 57.6 px threshold.
            moveThreshold = app.getConnectionInfo().width * 0.03f;
            bounds.set(app.getConnectionInfo().width, app.getConnectionInfo().height);
        } else {
            moveThreshold = 20; // default when no size is known
        }

        // prefs must be set before any touch handler or loadMoveInterval runs, since all of them
        // read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        audibleFeedback = prefs.getBoolean("pref_audible_feedback", false);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public final void draw(Canvas canvas, Context ctx) {
        // The background rectangle is drawn only when its colour's alpha is non-zero and is inset by
        // the border width on the left and top.
        if (Color.alpha(getBackgroundColor()) != 0) {
            Paint p = new Paint();
            p.setColor(getBackgroundColor());
            Rect r = new Rect();
            r.set(getLeft() + getBorderWidth(), getTop() + getBorderWidth(), getLeft() + getWidth(), getTop()
                    + getHeight());
            canvas.drawRect(r, p);
        }

        // Android centres a stroke on the rectangle edge, so half the border falls outside the
        // pad's area.
        if (getBorderWidth() > 0) {
            int color = getBorderColor();

            if (Color.alpha(color) != 0) {
                Paint p = new Paint();
                p.setColor(color);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(getBorderWidth());
                Rect r = new Rect();
                r.set(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
                canvas.drawRect(r, p);
            }
        }
    }

    /**
     * Must be set before touches arrive; every handler and HoldStartTask send through it.
     */
    public final void setCommandSink(TouchListener sink) {
        this.sink = sink;
    }

    public final void setUseScreenBounds(boolean useScreenBounds) {
        this.useScreenBounds = useScreenBounds;

        if (useScreenBounds) {
            // Needs initialize() to have run and getConnectionInfo() to be non-null.
            bounds.set(app.getConnectionInfo().screenWidth, app.getConnectionInfo().screenHeight);
        }
    }

    public final boolean onTouchDown(float x, float y) {
        cancelLongPress();
        lastEventTime = System.currentTimeMillis() - 1000;

        if (wasRecentlyTouched()) {
            return touching | twoFingerDown;
        }

        // A touch outside the pad changes no state and only reports whether a gesture is already
        // running.
        if (isInside((int) x, (int) y)) {
            // Desktop mode reads its own sensitivity preference, with default 0.2 instead of 0.5.
            if (desktopMode) {
                cursorSensitivity = prefs.getFloat("pref_desktop_cursor_sensitivity", 0.2f);
            } else {
                cursorSensitivity = prefs.getFloat("pref_cursor_sensitivity", 0.5f);
            }

            hasMoved = false;

            lastTouchDownTime = System.currentTimeMillis();

            startX = x;
            startY = y;

            lastRawX = x;
            lastRawY = y;

            lastPosX = x;
            lastPosY = y;

            // Fresh sample list, so acceleration restarts for every touch.
            recentSamples = new LinkedList();

            cursorX = x;
            cursorY = y;

            touching = true;

            // set timer for long press
            float heldDelayMult = prefs.getFloat("pref_pointer_held_delay", 0.5f);
            // E.g. preference 0.5 gives 1000 ms; 0.9 gives 200, raised to 250; 0 gives 2000.
            int delay = Math.round((1 - heldDelayMult) * LONG_PRESS_TIMEOUT_DEFAULT);

            if (delay < POINTER_MAX_HELD_DELAY) {
                delay = POINTER_MAX_HELD_DELAY;
            }

            if (delay > LONG_PRESS_TIMEOUT_DEFAULT) {
                delay = LONG_PRESS_TIMEOUT_DEFAULT;
            }

            // New Timers each time, since a cancelled Timer cannot schedule again.
            longPressTimer = new Timer();
            longPressTask = new LongPressTask(this);

            longPressTimer.schedule(longPressTask, delay);

            // timer for sending the initial button down event when pointer not held
            holdTimer = new Timer();
            holdTask = new HoldStartTask(this);

            // If neither touch-up nor two-finger down cancels it within 100 ms, HoldStartTask
            // sends its command.
            holdTimer.schedule(holdTask, POINTER_SEND_TIME_INTERVAL);
        }

        return touching | twoFingerDown;
    }

    public final boolean onTwoFingerDown(int x1, int y1, int y2) {
        // Cleared first so a second finger landing outside the pad returns false; the hold command
        // is dropped either way.
        twoFingerDown = false;
        cancelHold();

        if (isInside(x1, y1)) {
            lastEventTime = System.currentTimeMillis();
            lastTouchDownTime = lastEventTime;

            scrollSensitivity = prefs.getFloat("pref_scroll_sensitivity", 0.5f);
            zoomSensitivity = prefs.getFloat("pref_desktop_zoom_sensitivity", 0.5f);

            lastCommand = idleCommand;

            twoFingerDown = true;

            // A long press that already fired is released with command 24581, the same one
            // onTouchUp sends outside drag mode.
            if (longPressFired) {
                sink.onTouchMove(24581, Math.round(startX), Math.round(startY));
                longPressFired = false;
            }

            cancelLongPress();

            // Both fingers' y values become the scroll anchors.
            anchorY1 = y1;
            anchorY2 = y2;
            lastY1 = y1;
        }

        return twoFingerDown;
    }

    /**
     * Zoom in onTwoFingerMove stays off until this has been called.
     */
    public final void armTwoFinger() {
        this.twoFingerArmed = true;
    }

    public final synchronized void onTouchUp(float x, float y) {
        // Clears every gesture flag, so each gesture starts again from onTouchDown or
        // onTwoFingerDown; synchronized with onLongPress on this object.
        touching = false;
        twoFingerDown = false;
        verticalScrolling = false;
        zoomActive = false;
        dragStarted = false;

        cancelLongPress();
        cancelHold();

        // A fired long press is released instead of treated as a tap: 65532 in drag mode, 24581
        // otherwise.
        if (longPressFired) {
            longPressFired = false;

            if (dragMode) {
                sink.onTouchMove(65532, Math.round(startX), Math.round(startY));
            } else {
                sink.onTouchMove(24581, Math.round(startX), Math.round(startY));
            }

        } else {
            // No tap within 300 ms of a two-finger event or resetGesture.
            if (!wasRecentlyTouched()) {
                // A tap lasts under 500 ms and ends within 15 px of the start on each axis,
                // exclusive; e.g. start (100,100) and lift at (114,90) is a tap, lift at (115,100)
                // is not.
                boolean isTap = System.currentTimeMillis() - lastTouchDownTime < 500;
                isTap = isTap ? ((int) x > (startX - tapSlop)) && ((int) x < (startX + tapSlop)) : isTap;
                isTap = isTap ? ((int) y > (startY - tapSlop)) && ((int) y < (startY + tapSlop)) : isTap;

                if (isTap) {
                    if (audibleFeedback) {
                        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                    }

                    if (dragMode) {

                        // A second tap within 300 ms reuses the earlier tap's position, so both
                        // taps of a double tap share coordinates; lastSendTime moves only on the
                        // first.
                        if (System.currentTimeMillis() - lastSendTime > 300L) {
                            sink.onTouchMove(
                                    65531,
                                    (int) startX, (int) startY);
                            lastTapX = startX;
                            lastTapY = startY;
                            lastSendTime = System.currentTimeMillis();
                        } else {
                            sink.onTouchMove(
                                    65531,
                                    (int) lastTapX, (int) lastTapY);
                        }

                    } else {
                        // Outside drag mode the tap uses the lift-off position, not the start.
                        sink.onTouchMove(24579, (int) x, (int) y);
                    }
                }
            }
        }

        // After a clamped relative move, waits 30 ms and sends the final cursorPos with command
        // 65523.
        if (needsCursorSync) {
            needsCursorSync = false;

            try {
                Thread.sleep(30);
            } catch (Exception e) {
            }

            sink.onTouchMove(65523, cursorPos.x, cursorPos.y);
        }
    }

    /**
     * Sends mouse move messages in desktop mode.
     *
     * @param evtX x
     * @param evtY y
     */
    public final void onPointerMove(int evtX, int evtY) {
        // Shares lastMoveTime with drag moves and onPointerDown, so a pointer move within 200 ms
        // of any of them is dropped.
        if (desktopMode) {
            if ((System.currentTimeMillis() - lastMoveTime) > DESKTOP_MOVE_INTERVAL) { // minimize
                // flood
                lastMoveTime = System.currentTimeMillis();
                sink.onTouchMove(65526, Math.round(evtX), Math.round(evtY));
            }
        }
    }

    public final void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
    }

    /**
     * Returns the field itself, so changes made by the caller affect later relative moves.
     */
    public final Point getCursorPos() {
        return cursorPos;
    }

    public final void onTouchMove(float x, float y) {
        // Ignored within 300 ms of a two-finger event or resetGesture and when no single-finger
        // touch is active.
        if (wasRecentlyTouched() || !touching) {
            return;
        }

        // Command kept when a relative move is not clamped at the top, right or bottom.
        int command = 20482;

        boolean updated = true;
        if (dragMode) {
            // The first drag move sends 65525 at the start point; later ones send 65526 at the
            // current point, at most every 200 ms.
            if (!dragStarted) {
                dragStarted = true;
                lastMoveTime = System.currentTimeMillis();

                sink.onTouchMove(65525, Math.round(startX), Math.round(startY));
            } else { // this is an in-drag movement event
                float diffX = x - startX;
                float diffY = y - startY;

                float dist = (float) Math.sqrt((diffX * diffX) + (diffY * diffY));
                if (dist > moveThreshold) {
                    hasMoved = true;
                }

                if (touching && !zoomActive) {
                    // send the command to move the cursor to its newly calculated position
                    if ((System.currentTimeMillis() - lastMoveTime) > DESKTOP_MOVE_INTERVAL) { // limit the
                        // number of
                        // messages
                        // sent
                        lastMoveTime = System.currentTimeMillis();

                        sink.onTouchMove(65526, Math.round(x), Math.round(y));
                    }
                }
            }
        } else { // not in drag mode
            long now = System.currentTimeMillis();
            TimedPoint sampledPoint = new TimedPoint(now, x, y);

            // Moves within the first 100 ms after touch-down, while HoldStartTask is pending, are
            // ignored entirely.
            if (now - lastTouchDownTime >= POINTER_SEND_TIME_INTERVAL) {
                if (recentSamples == null) {
                    recentSamples = new LinkedList();
                }

                recentSamples.add(sampledPoint);
                TimedPoint firstPoint = null;

                // With more than seven samples the oldest is removed and becomes the reference for
                // acceleration.
                if (recentSamples.size() > MOVE_SAMPLES) {
                    firstPoint = (TimedPoint) recentSamples.removeFirst();
                }

                float diffX = x - startX;
                float diffY = y - startY;

                float dist = (float) Math.sqrt((diffX * diffX) + (diffY * diffY));
                if (dist > moveThreshold) {
                    hasMoved = true;
                }

                if (firstPoint != null) {
                    float dt = (System.currentTimeMillis() - firstPoint.time) / 1000.0f;
                    float distX = x - firstPoint.coordX;
                    float distY = y - firstPoint.coordY;

                    float dist2 = (float) Math.sqrt(distX * distX + distY * distY);
                    float speed = dist2 / dt; // speed in pixels/sec

                    float velMult = speed; // approximate a multiplier for the velocity

                    // Zero sensitivity would make the divisor infinite and cancel the
                    // acceleration, so it is raised to 0.1.
                    if (cursorSensitivity == 0) {
                        cursorSensitivity = 0.1f;
                    }

                    // E.g. 70 px in 0.1 s is 700 px/s; at sensitivity 0.5 the divisor is 2000, so
                    // velMult is 0.35 and diffX is 24.5, rounded to 25.
                    velMult /= (1000 / cursorSensitivity);

                    diffX = distX * velMult;
                    diffX = (float) Math.round(diffX);

                    diffY = distY * velMult;
                    diffY = (float) Math.round(diffY);

                    // The cursor moves by the raw step plus the acceleration term, so fast swipes
                    // travel further than the finger.
                    cursorX += x - lastRawX;
                    cursorX += diffX;
                    cursorY += y - lastRawY;
                    cursorY += diffY;
                } else {
                    // Until acceleration starts the cursor follows the finger exactly.
                    cursorX = x;
                    cursorY = y;
                }

                // Samples between sends still update cursorX and lastRawX, so throttling loses no
                // motion.
                if (touching && (System.currentTimeMillis() - lastMoveTime) > moveInterval) { // limit the number of
                    // messages sent
                    // send the command to move the cursor to its newly calculated
                    // position
                    lastMoveTime = System.currentTimeMillis();

                    // Relative mode needs desktop mode and app.supportsVersion371(); otherwise the
                    // accelerated cursor is sent with command 24577.
                    boolean relative = desktopMode && app.supportsVersion371();

                    if (relative) {
                        if (cursorPos.x == 0xFFFF && cursorPos.y == 0xFFFF) {
                            cursorPos.set(getWidth() / 2, getHeight() / 2); // Reset cursor position if it is
                            // unknown
                        }
                    }

                    if (relative) {
                        int sendX;
                        int sendY;

                        int dx = (int) (Math.round(x) - lastPosX);
                        int dy = (int) (Math.round(y) - lastPosY);

                        lastPosX = x;
                        lastPosY = y;

                        sendX = cursorPos.x + dx;
                        sendY = cursorPos.y + dy;

                        // x below 0 keeps command 20482, y below 0 gives 20480, x past bounds
                        // 20483, y past bounds 20481, and the last applied wins; e.g. cursorPos
                        // (100,50) with dx -120 sends 20482 at (0, 50+dy).
                        boolean reset = false;

                        if (sendX < 0) {
                            sendX = 0;
                            reset = true;
                        }

                        if (sendY < 0) {
                            sendY = 0;
                            reset = true;
                            command = 20480;
                        }

                        if (sendX > bounds.x) {
                            sendX = bounds.x;
                            reset = true;
                            command = 20483;
                        }

                        // updated ends true exactly when some coordinate was clamped, and only
                        // then is the command sent.
                        if (sendY > bounds.y) {
                            sendY = bounds.y;
                            command = 20481;
                        } else {
                            updated = reset;
                        }

                        if (updated) {
                            sink.onTouchMove(command, sendX, sendY);
                        }

                        cursorPos.set(sendX, sendY);
                        // A clamped move defers the plain position report to onTouchUp; an
                        // unclamped one is reported now with 65523.
                        needsCursorSync = updated;

                        if (!updated) {
                            sink.onTouchMove(65523, sendX, sendY);
                        }
                    } else {
                        sink.onTouchMove(24577, (int) cursorX, (int) cursorY);
                    }
                }

                // Recorded on every sampled move, throttled or not.
                lastRawX = x;
                lastRawY = y;
            }
        }
    }

    /**
     * Resets lastMoveTime, so pointer moves in the next 200 ms are dropped.
     */
    public final void onPointerDown(int evtX, int evtY) {
        if (desktopMode) {
            lastMoveTime = System.currentTimeMillis();

            sink.onTouchMove(65525, Math.round(evtX), Math.round(evtY));
        }
    }

    public final void setDesktopMode(boolean desktopMode) {
        this.desktopMode = desktopMode;
    }

    /**
     * Stamping lastEventTime mutes moves, taps and long presses for 300 ms; longPressFired is
     * cleared without any release command being sent.
     */
    public final void resetGesture() {
        zoomActive = false;
        verticalScrolling = false;
        dragStarted = false;

        cancelHold();

        if (longPressTimer != null) {
            cancelLongPress();
            longPressFired = false;
        }

        lastEventTime = System.currentTimeMillis();
    }

    public final void loadMoveInterval(boolean inputBridgeAvailable) {
        fastMouse = prefs.getBoolean("pref_fast_mouse", true);
        // The fast interval is used only when the preference is on and inputBridgeAvailable is true.
        fastMouse = fastMouse & inputBridgeAvailable;

        if (fastMouse) {
            moveInterval = FAST_MOVE_INTERVAL;
        } else {
            moveInterval = TOUCH_MOVE_INTERVAL;
        }

        // E.g. a rate preference of 0.75 adds 50 ms, giving 70 ms with fast mouse or 100 ms
        // without; at 1 nothing is added.
        float rateMult = 1 - prefs.getFloat("pref_cursor_command_rate", 1.0f);
        if (rateMult > 0) {
            moveInterval += Math.round(rateMult * 200f);
        }
    }

    /**
     * Determines what action to take on long press. The command sent to the server depends on the current value
     * of the long press mode preference.
     */
    protected final synchronized void onLongPress() {
        // Runs on the long-press Timer thread, not the thread that delivers touch events; both
        // hold this object's lock, so an up event comes either before it or after longPressFired.
        cancelLongPress();

        // No long press once the finger has passed moveThreshold or has lifted, or within 300 ms
        // of a two-finger event or gesture reset.
        if (hasMoved || !touching || wasRecentlyTouched()) {
            return;
        }

        // In drag mode "0" sends 65533 and "1" sends 65529; in desktop mode "1" sends 24584;
        // outside desktop mode, or in desktop mode with "0", 24580 is sent; any other value sends
        // nothing.
        String longPressMode = prefs.getString("pref_desktop_long_press_mode", "0");

        if (dragMode) {
            if (longPressMode.equals("0")) {
                sink.onTouchMove(65533, Math.round(startX),
                        Math.round(startY));
            } else if (longPressMode.equals("1")) {
                sink.onTouchMove(65529, Math.round(startX),
                        Math.round(startY));

            }

        } else if (desktopMode && !longPressMode.equals("0")) {
            if (longPressMode.equals("1")) {
                sink.onTouchMove(24584, Math.round(startX),
                        Math.round(startY));
            }
        } else {
            sink.onTouchMove(24580, Math.round(startX),
                    Math.round(startY));
        }

        // Set even when no command went out, so the release on touch-up or two-finger down still
        // follows.
        longPressFired = true;
    }
}
