/*
 * Buffers touch input as text records and packages them, in chunks of at most 20, together with
 * the screen resolution, the app layout size and the orientation for logging. One shared instance
 * comes from getInstance, which also creates the lock that guards the touch buffer. addTouchEvent
 * appends one record for each accepted down, move or up event. getInputEventSequeceBodies swaps
 * the buffer out, splits it into chunks and wraps each chunk in a map. loadDisplayInfo refreshes
 * the display fields from the current activity and a layout configuration, and it, addTouchEvent
 * and getInputEventSequeceBodies return early while the touch flag is off.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NxDisplayEventInfo {
    public static final String META_KEY_TOUCH_EVENT_ON = "com.callalin.platform.AnalyticsTouchEventOn";

    /**
     * Maximum number of event records in each chunk built by divideEvents, and so in each log
     * body.
     */
    public static final int TOUCH_EVENT_LIMIT_SIZE = 20;
    /**
     * Width in milliseconds of each move sampling window, counted from the gesture's down time.
     */
    public static final long MOVE_SAMPLING_TIME = 100;

    public static final String VALUE_ORIENTATION_LANDSCAPE = "LANDSCAPE";
    public static final String VALUE_ORIENTATION_PORTRAIT = "PORTRAIT";

    /**
     * Guards touchEvents; it is created together with the instance in getInstance, so it stays
     * null until getInstance first runs.
     */
    public static Lock touchLock;

    private String displayOrientation;
    private int deviceWindowWidth;
    private int deviceWindowHeight;

    private String adjustWindowResolution;
    private String deviceWindowResolution;
    private int adjustWindowWidth;
    private int adjustWindowHeight;

    /**
     * Last layout bounds seen by the layout listener in NxUserEventWorker, used there to skip
     * callbacks whose bounds have not changed.
     */
    private NxLayoutConfiguration prevLayoutConfiguration;

    /**
     * Density scale relative to the 160 dpi baseline, as set by loadScreenDensity.
     */
    private float screenDensity;

    private Activity currentActivity;
    private boolean touchEventOn;

    /**
     * Per-action switches checked in addTouchEvent; with these defaults only ACTION_DOWN events
     * are recorded.
     */
    private boolean collectMoveEvent = false;
    private boolean collectDownEvent = true;
    private boolean collectUpEvent = false;

    private static NxDisplayEventInfo instance = null;

    public static NxDisplayEventInfo getInstance() {
        if (instance == null) {
            instance = new NxDisplayEventInfo();
            touchLock = new ReentrantLock();
        }
        return instance;
    }

    private NxDisplayEventInfo() {
    }


    /**
     * Pending records of the form time,x,y,action; getEvents replaces this list with a new one
     * each time it drains it.
     */
    private List<String> touchEvents = new ArrayList<String>();

    /**
     * Needs both the touch flag and a current activity, and otherwise logs and leaves every
     * display field unchanged. Device resolution is loaded before orientation because
     * loadOrientation ends in validateOrientation, which compares the freshly loaded width and
     * height.
     */
    public void loadDisplayInfo(NxLayoutConfiguration layoutConfiguration) {
        if (!isTouchEventOn()) {
            NxLogcat.w("Touch Event is Off, in loadDisplayInfo()");
            return;
        }

        if (currentActivity == null) {
            NxLogcat.w("loadDisplayInfo(), Activity is null");
            return;
        }

        loadDeviceWindowResolution(currentActivity.getWindowManager().getDefaultDisplay());
        loadAdjustWindowResolution(layoutConfiguration);
        loadScreenDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
        loadOrientation(currentActivity.getRequestedOrientation());
    }

    /**
     * Uses the layout's right and bottom edges as width and height, so right 1080 and bottom 1920
     * give "1080x1920"; these equal the real size only when left and top are 0.
     */
    public void loadAdjustWindowResolution(NxLayoutConfiguration layoutConfiguration) {
        adjustWindowWidth = layoutConfiguration.getRight();
        adjustWindowHeight = layoutConfiguration.getBottom();
        adjustWindowResolution = adjustWindowWidth + "x" + adjustWindowHeight;

        NxLogcat.i("Adjust Window Resolution width: " + adjustWindowWidth + ", height : " + adjustWindowHeight);
    }

    /**
     * Reads the full physical display size, using getRealMetrics on API 17 and later and otherwise
     * getRawWidth and getRawHeight through reflection. If reflection fails the exception is only
     * logged and the width and height keep their previous values, which are 0 before any
     * successful load and so give "0x0".
     */
    public void loadDeviceWindowResolution(final Display display) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(displayMetrics);

                deviceWindowWidth = displayMetrics.widthPixels;
                deviceWindowHeight = displayMetrics.heightPixels;
            } else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                try {
                    deviceWindowWidth = (Integer) mGetRawW.invoke(display);
                    deviceWindowHeight = (Integer) mGetRawH.invoke(display);
                } catch (IllegalArgumentException e) {
                    NxLogcat.e(e.getMessage());
                } catch (IllegalAccessException e) {
                    NxLogcat.e(e.getMessage());
                } catch (InvocationTargetException e) {
                    NxLogcat.e(e.getMessage());
                }
            }

        } catch (NoSuchMethodException e) {
            NxLogcat.e(e.getMessage());
        }

        deviceWindowResolution = deviceWindowWidth + "x" + deviceWindowHeight;
        NxLogcat.i("Device Window Resolution width: " + deviceWindowWidth + ", height : " + deviceWindowHeight);
    }

    public void loadOrientation(int requestedOrientation) {
        // Any value other than Configuration.ORIENTATION_PORTRAIT is first treated as LANDSCAPE,
        // and validateOrientation then corrects it from the measured size.
        if (requestedOrientation == Configuration.ORIENTATION_PORTRAIT) {
            displayOrientation = VALUE_ORIENTATION_PORTRAIT;
        } else {
            displayOrientation = VALUE_ORIENTATION_LANDSCAPE;
        }

        validateOrientation();

        NxLogcat.i("This device orientation : " + displayOrientation);
    }

    // The real window size overrides the requested orientation when they disagree
    public void validateOrientation() {
        // For example, 1920x1080 forces LANDSCAPE; a square size, with width equal to height,
        // leaves the current value unchanged.
        if (deviceWindowWidth > deviceWindowHeight) {
            if (!displayOrientation.equals(VALUE_ORIENTATION_LANDSCAPE)) {
                displayOrientation = VALUE_ORIENTATION_LANDSCAPE;
            }
        } else if (deviceWindowWidth < deviceWindowHeight) {
            if (!displayOrientation.equals(VALUE_ORIENTATION_PORTRAIT)) {
                displayOrientation = VALUE_ORIENTATION_PORTRAIT;
            }
        }
    }

    public void loadScreenDensity(float screenDpi) {
        // DENSITY_DEFAULT is 160, so 480 dpi gives 3.0 and 240 dpi gives 1.5.
        screenDensity = (float) screenDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Returns null when the flag is off or the buffer is empty, and otherwise one map per chunk of
     * at most 20 events. The buffer is drained inside getEvents, so a second call with no new
     * touches returns null.
     */
    public List<Map<String, Object>> getInputEventSequeceBodies() {
        if (!isTouchEventOn()) {
            NxLogcat.w("Touch Event is Off, in getInputEventSequeceBodies()");
            return null;
        }

        List<List<String>> inputEvents = getEvents();
        if (inputEvents == null) {
            return null;
        }

        List<Map<String, Object>> inputBodies = new ArrayList<Map<String, Object>>();
        for (List<String> inputEvent : inputEvents) {
            Map<String, Object> inputBody = new HashMap<String, Object>();
            // Every map built in one call gets the same display values as they stand now, not as
            // they stood when each touch was recorded.
            inputBody.put(KEY_DISPLAY_RESOLUTION, getDeviceWindowResolution());
            inputBody.put(KEY_DISPLAY_APP_RESOLUTION, getAdjustWindowResolution());
            inputBody.put(KEY_DISPLAY_ORIENTATION, getOrientation());
            inputBody.put(KEY_TOUCH_EVENT_HEADER, VALUE_TOUCH_EVENT_HEADER);
            inputBody.put(KEY_TOUCH_EVENTS, inputEvent);

            inputBodies.add(inputBody);
        }

        NxLogcat.i("InputBodies Count : " + inputBodies.size());

        return inputBodies;
    }

    public void addTouchEvent(MotionEvent event) {
        if (!isTouchEventOn()) {
            NxLogcat.w("Touch Event is Off, in addTouchEvent()");
            return;
        }

        String touchEventStr = "";
        String action = "";

        // getAction is compared as a whole value, so pointer actions such as a second finger's
        // down or up match none of these branches and reach the final return.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!collectDownEvent) {
                return;
            }

            action = "DN";
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!collectMoveEvent) {
                return;
            }

            // Keep only moves that fall in every other sampling window
            long diffEventTime = event.getEventTime() - event.getDownTime();
            // For example, 250 ms after down gives 250 / 100 = 2, which is even and kept, while
            // 150 ms gives 1, which is odd and dropped. Moves at 0-99, 200-299 and 400-499 ms
            // therefore survive.
            long moveEventDevider = (diffEventTime / MOVE_SAMPLING_TIME);

            int moveEventRemain = (int) (moveEventDevider % 2);
            if (moveEventRemain != 0) {
                return;
            }

            action = "MV";
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!collectUpEvent) {
                return;
            }

            action = "UP";
        } else {
            return;
        }

        // The time field comes from NxLogInfo rather than from the MotionEvent, and x and y are
        // the float values from getX and getY, so a record looks like time,123.5,456.0,DN.
        touchEventStr += NxLogInfo.getInstance().getCurrentTime() + ",";
        touchEventStr += event.getX() + ",";
        touchEventStr += event.getY() + ",";
        touchEventStr += action;

        NxLogcat.i("Insert touch Event Data : " + touchEventStr);

        touchLock.lock();
        try {
            touchEvents.add(touchEventStr);
        } finally {
            touchLock.unlock();
        }

        return;
    }

    /**
     * Swaps in a fresh list under the lock and keeps the old one, so touches that arrive during
     * splitting go into the new buffer and none is lost or counted twice. Returning null for an
     * empty buffer means divideEvents never receives an empty list, which its final log line
     * relies on.
     */
    private List<List<String>> getEvents() {
        List<String> copyedEvents = null;

        touchLock.lock();
        try {
            copyedEvents = touchEvents;
            touchEvents = new ArrayList<String>();
        } finally {
            touchLock.unlock();
        }

        if (copyedEvents.isEmpty()) {
            return null;
        }

        return divideEvents(copyedEvents);
    }

    /**
     * Cuts the list into consecutive chunks of TOUCH_EVENT_LIMIT_SIZE and keeps their order; 45
     * events give chunks of 20, 20 and 5, and exactly 40 give two full chunks with no empty tail.
     */
    private List<List<String>> divideEvents(List<String> events) {
        List<List<String>> dividedEvents = new ArrayList<List<String>>();
        List<String> subEvents = null;

        int limitCount = 0;
        for (String event : events) {
            if (limitCount == 0) {
                subEvents = new ArrayList<String>();
            }
            subEvents.add(event);

            limitCount++;
            if (limitCount == TOUCH_EVENT_LIMIT_SIZE) {
                dividedEvents.add(subEvents);
                limitCount = 0;
                continue;
            }
        }

        // Adds the partly filled last chunk; when the count is a multiple of 20, limitCount is 0
        // here because that chunk was already added.
        if (limitCount > 0) {
            dividedEvents.add(subEvents);
        }

        NxLogcat.i("Divided Touch Event Limit Size : " + TOUCH_EVENT_LIMIT_SIZE + ", Remain Events : " + subEvents.size() + ", Divided Event Set : " + dividedEvents.size());

        return dividedEvents;
    }

    /**
     * Checks again against the stored width and height before returning, so the result follows the
     * last measured size.
     */
    public String getOrientation() {
        validateOrientation();
        return displayOrientation;
    }

    public int getdeviceWindowWidth() {
        return deviceWindowWidth;
    }

    public int getdeviceWindowHeight() {
        return deviceWindowHeight;
    }

    public boolean isTouchEventOn() {
        return touchEventOn;
    }

    public void setTouchEventOn(boolean touchEventOn) {
        this.touchEventOn = touchEventOn;
    }

    public String getAdjustWindowResolution() {
        return adjustWindowResolution;
    }

    public void setAdjustWindowResolution(String adjustWindowResolution) {
        this.adjustWindowResolution = adjustWindowResolution;
    }

    public String getDeviceWindowResolution() {
        return deviceWindowResolution;
    }

    public void setDeviceWindowResolution(String deviceWindowResolution) {
        this.deviceWindowResolution = deviceWindowResolution;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public NxLayoutConfiguration getPrevLayoutConfiguration() {
        return prevLayoutConfiguration;
    }

    public void setPrevLayoutConfiguration(NxLayoutConfiguration prevLayoutConfiguration) {
        this.prevLayoutConfiguration = prevLayoutConfiguration;
    }

    public static final String KEY_INPUT_EVENT_SEQUENCE_TYPE = "NXLog_InputEventSequenceM";

    public static final String KEY_DISPLAY_RESOLUTION = "deviceresolution";
    public static final String KEY_DISPLAY_APP_RESOLUTION = "appresolution";
    public static final String KEY_DISPLAY_ORIENTATION = "deviceorientation";

    public static final String KEY_TOUCH_EVENT_HEADER = "toucheventheader";
    public static final String KEY_TOUCH_EVENTS = "touchevents";

    public static final String VALUE_TOUCH_EVENT_HEADER = "time,x,y,event";
}
