/*
 * Sets up a JVM world for the app under Robolectric. replacements() starts the server replacements
 * and points the app's URL properties at them. prepare() grants permissions and makes bindService
 * to MqttService succeed, and startNext() launches whatever activity the app last asked for.
 * loopUntil() drives the main looper in small steps of real time, so callbacks posted from network
 * threads get run, and describe() and toasts() turn the screen into printable text. Tests call
 * replacements and prepare before building their first activity, then alternate startNext and
 * loopUntil while they wait for the app.
 */
package com.zaltanex.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltanex.io.zegoavapplication.xrtc.ui.ViewLiveXrtc;
import com.zaltanex.stubs.server.Replacements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host on the JVM: does what Android and a user would do for the app under Robolectric
 * (grant camera and microphone, bind Paho's MqttService, start the activities the app asks for, run
 * the main looper) and starts the replacements of the servers, pointing the app's addresses at them.
 */
public final class AppHost {
    // Held so the level set on it stays: OkHttp's request log stays out of the console.
    private static final Logger OKHTTP_LOG = Logger.getLogger(OkHttpClient.class.getName());
    /**
     * Shared by every call in this class loader; it stays null until the first replacements() call
     * starts the servers.
     */
    private static Replacements replacements;

    private AppHost() {
    }

    /**
     * Starts the platform, the RTC service and the broker once per class loader, and points the
     * app's settings (system properties) at them. vendor is what the RTC service's join answers.
     */
    public static Replacements replacements(String vendor) throws Exception {
        if (replacements == null) {
            OKHTTP_LOG.setLevel(Level.WARNING);
            replacements = Replacements.start(vendor);
            // Both RTC properties get the RTC URL with a trailing slash appended, while tjsBaseUrl
            // takes the platform URL unchanged.
            System.setProperty("xrtc.testUrl", replacements.rtcUrl() + "/");
            System.setProperty("xrtc.url", replacements.rtcUrl() + "/");
            System.setProperty("tjsBaseUrl", replacements.platformUrl());
        }
        // Runs on every call, even after the first, so a later test can switch the vendor of the
        // running RTC service without restarting anything.
        replacements.rtc().vendor(vendor);
        return replacements;
    }

    /** What the user grants when asked, and what Android does for bindService to Paho's service. */
    public static void prepare(Application app, boolean grantCameraAndMic) {
        if (grantCameraAndMic) {
            // Granted on the application, so permission checks made later by any of its activities
            // see both as held; with false they stay ungranted.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        Intent intent = new Intent(app, MqttService.class);
        // A real MqttService is created, and the binder from its onBind is registered under the
        // service's component name, so the app's bindService receives that binder.
        MqttService service = Robolectric.buildService(MqttService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(intent));
    }

    /** Starts, as Android would, the activity the given one asked for last; null when none. */
    public static Activity startNext(Activity from) {
        // Consumes the recorded intent, so a second call returns another recorded one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // The intent must name an explicit component, because its class name is loaded to pick
            // the activity type.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup() takes the new activity through create, start and resume to visible, and the
            // intent is passed on so its extras reach the activity.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (its clock following real time) until the condition holds or time runs out. */
    public static boolean loopUntil(BooleanSupplier condition, long timeoutMillis) {
        // The condition is checked before any step, so one that already holds returns true at
        // once. Each pass sleeps at least 10 ms, so a 30000 ms timeout allows at most about 3000
        // passes.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Advancing the looper's clock by the same 10 ms that the thread then sleeps keeps
            // posted delays roughly in step with the real time that other threads see.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the wait counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** What a person sees: the tiles with their names, other visible texts, toasts shown so far and the open dialog. */
    public static String describe(Activity activity) {
        // The output is the simple class name on its own line, then indented lines for tiles and
        // texts, then toasts, and the dialog last.
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), out);
        for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            out.append("  toast: ").append(toastText(toast)).append('\n');
        }
        // Only the most recently created dialog is considered, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:");
            describeTexts(dialog.getWindow().getDecorView(), out);
            out.append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, because the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Tiles are checked before TextView and ViewGroup and are not walked into, so texts inside
        // a tile never get a line of their own.
        if (view instanceof ViewLiveXrtc) {
            ViewLiveXrtc tile = (ViewLiveXrtc) view;
            out.append("  tile: ").append(tile.getName()).append(tile.isPublishView() ? " (own, published)" : " (playing)").append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  text: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void describeTexts(View view, StringBuilder out) {
        // Every text found goes onto the one dialog line in tree order, e.g. " [title] [message]
        // [Yes] [No]".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text a toast shows. */
    public static String toastText(Toast toast) {
        try {
            // Read from the private text field of the toast's ShadowToast; if that field is
            // missing, the call ends in IllegalStateException.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(Shadow.extract(toast));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Texts of every toast shown so far. */
    public static List<String> toasts(Application app) {
        // Reads the application's record, so toasts shown by any of its activities are included.
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            texts.add(toastText(toast));
        }
        return texts;
    }
}
