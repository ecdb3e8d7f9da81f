// Stand-ins for the Amazon Mobile Ads SDK's internal classes (com.amazon.device.ads) that the SDK
// files kept in src/main/java/com/amazon/device/ads reference: metrics, JSON/log/thread helpers,
// SIS requests, settings and ad adapters. Only the referenced members exist; none of them sends,
// registers or loads anything.
package com.amazon.device.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

enum MetricType {
    SIS_LATENCY_REGISTER
}

class MetricsCollector {
    public void incrementMetric(MetricType key) {
    }

    public void publishMetric(MetricType key, long time) {
    }

    public void setMetricString(MetricType key, String value) {
    }

    public void startMetric(MetricType key) {
    }

    public void startMetricAt(MetricType key, long time) {
    }

    public void stopMetric(MetricType key) {
    }

    public void stopMetricAt(MetricType key, long time) {
    }
}

final class JsonUtils {
    static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }

    static void putBoolean(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }

    static void putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }

    static int getInt(JSONObject json, String key, int fallback) {
        return json.optInt(key, fallback);
    }

    static String getString(JSONObject json, String key, String fallback) {
        return json.optString(key, fallback);
    }

    static boolean getBoolean(JSONObject json, String key, boolean fallback) {
        return json.optBoolean(key, fallback);
    }

    static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}

final class Logger {
    static void warn(String message) {
    }

    static void error(String message) {
    }

    static void debug(String message) {
    }

    static void logFormatted(String tag, String format, Object... args) {
    }
}

final class ThreadUtils {
    static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static void executeOnBackgroundThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}

final class StringUtils {
    static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static String readStringFromStream(InputStream stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = stream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return out.toString();
    }
}

final class ImageUtils {
    static Bitmap decodeBitmap(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }
}

enum AdState {
    EXPANDED, SHOWING, RENDERED
}

enum ForceOrientation {
    NONE
}

final class ResultCode {
    static final int NETWORK_ERROR = 1;
    static final int SUCCESS = 2;
    static final int NO_FILL = 3;
    static final int INTERNAL_ERROR = 4;

    static ResultCode[] values() {
        return new ResultCode[4];
    }
}

interface AdAdapter {
}

interface AdAdapterFactory {
    AdAdapter createAdapter(AdController adController);
}

class AdController {
}

class AdapterContract {
}

class AdControllerAdapter implements AdAdapter {
    AdControllerAdapter(AdController controller, AdapterContract contract) {
    }
}

final class AppInfo {
    boolean isRegistered() {
        return false;
    }
}

final class AppInfoBuilder {
    AppInfo build() {
        return new AppInfo();
    }
}

final class AppEventStore {
    private static final AppEventStore INSTANCE = new AppEventStore();

    static AppEventStore getInstance() {
        return INSTANCE;
    }

    JSONArray getEventsToRegister() {
        return null;
    }
}

abstract class SISRequest {
    void setLatencyMetric(MetricType metric) {
    }

    void setLogTag(String tag) {
    }

    void setPath(String path) {
    }

    public void processResponse(JSONObject response) {
    }

    Object getDeviceInfo() {
        return null;
    }
}

final class RegisterEventsRequest extends SISRequest {
    RegisterEventsRequest(AppInfo appInfo, JSONArray events) {
    }
}

final class SISRequestor {
    SISRequestor(SISRequest request) {
    }

    void send() {
    }
}

final class RegisterEventsTask implements Runnable {
    RegisterEventsTask(EventRegistrar registrar) {
    }

    public void run() {
        EventRegistrar.registerEvents();
    }
}

final class DeviceRegistry {
    static RegistrationInfo getRegistrationInfo() {
        return new RegistrationInfo();
    }
}

final class RegistrationInfo {
    static void putAdId(String adId, Object deviceInfo) {
    }
}

abstract class RequestParameter {
    RequestParameter(String name, String debugName) {
    }

    protected abstract Object getValue(RequestContext context);
}

final class RequestContext {
    AdRequest request;
}

final class AdRequest {
    private final AdTargetingOptions options = new AdTargetingOptions();

    AdTargetingOptions getOptions() {
        return options;
    }

    void clearMetrics() {
    }
}

enum DebugPropertyKey {
    ALLOW_GEOLOCATION_DEBUG_PROPERTY
}

final class DebugProperties {
    private static final DebugProperties INSTANCE = new DebugProperties();

    static DebugProperties getInstance() {
        return INSTANCE;
    }

    static boolean isEnabled(DebugPropertyKey key) {
        return false;
    }
}

final class LocationProvider {
    Location getLocation() {
        return null;
    }
}

abstract class Setting {
    private final String tag;

    Setting(String fieldName, String tag) {
        this.tag = tag;
    }

    protected abstract Object parseValue(String value);

    protected abstract Object getDebugValue();

    String getDebugName() {
        return tag;
    }
}

final class DebugSettings {
    static Integer getInteger(String name, Integer fallback) {
        return fallback;
    }
}

final class WebRequest {
}

final class MetricsSubmitter {
    MetricsSubmitter(AdRequest request) {
    }

    boolean canSubmit() {
        return false;
    }

    void setMetrics(MetricsCollector metrics) {
    }

    WebRequest buildRequest() {
        return new WebRequest();
    }
}

final class MetricsSubmitTask implements Runnable {
    MetricsSubmitTask(MetricsManager manager, WebRequest request) {
    }

    public void run() {
    }
}
