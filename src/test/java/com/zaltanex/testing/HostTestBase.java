/*
 * Gives every host test a fresh process-wide state, then drives the app through its launcher
 * against the server replacements. Before each test, freshProcess drops or renews the singletons,
 * shared maps and SDK shadows that would otherwise carry over between tests. openHost then builds
 * LoadingActivity, follows it to the host screen and waits either for the room entry to reach the
 * platform or for the permission request. The await and answer helpers advance the main looper, so
 * asynchronous app steps run inside the test thread.
 */
package com.zaltanex.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.igexin.push.core.e.e;
import com.tencent.trtc.TRTCCloud;
import com.zaltanex.host.AppHost;
import com.zaltanex.io.zegoavapplication.Log.AvLogImpl;
import com.zaltanex.io.zegoavapplication.OperateBus;
import com.zaltanex.io.zegoavapplication.ZegoApiManager;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.presenters.BizLivePresenter;
import com.zaltanex.io.zegoavapplication.recordVideo.ZFRecordVideo;
import com.zaltanex.io.zegoavapplication.utils.RecordUtil;
import com.zaltanex.io.zegoavapplication.xrtc.LoadingActivity;
import com.zaltanex.io.zegoavapplication.xrtc.XrtcLiveInfo;
import com.zaltanex.io.zegoavapplication.xrtc.ui.HostActivityXrtc;
import com.zaltanex.stubs.server.Replacements;
import com.zaltanex.xrtclibrary.XRTC;
import com.zaltanex.xrtclibrary.http.EnableClient;
import com.zaltanex.xrtclibrary.http.XRTCHttpClient;
import com.zaltanex.xrtclibrary.im.XRTCImClient;
import com.zaltanex.xrtclibrary.rtc.XRTCRtcClient;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app in its host against the replacements. The app keeps its state
 * in process-wide singletons; each test starts from fresh ones, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * Limit handed to AppHost.loopUntil by await; a condition still false when it runs out fails
     * the test.
     */
    protected static final long WAIT = 20000;
    // The JVM's handler before any CrashHandler: a new process starts without one.
    private static final Thread.UncaughtExceptionHandler NO_CRASH_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
    protected Application app;

    /**
     * Must run before any test code touches the app's singletons, because later getInstance-style
     * calls should build new objects rather than reuse a previous test's ones.
     */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Handlers installed by a previous test are replaced with the one captured when this class
        // loaded.
        Thread.setDefaultUncaughtExceptionHandler(NO_CRASH_HANDLER);
        // Each static field whose type is the declaring class itself is set to null, so the next
        // access builds a new instance; set with a null target throws for an instance field, so
        // such self-typed fields must be static here.
        for (Class<?> type : new Class<?>[]{XRTC.class, XRTCImClient.class, XRTCRtcClient.class, BizLivePresenter.class, ZegoApiManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // These classes get a newly constructed instance instead of null, so code that reads the
        // field directly finds an empty object; each class needs a no-argument constructor, which
        // may be private.
        for (Class<?> type : new Class<?>[]{CurLiveInfo.class, XrtcLiveInfo.class, RecordUtil.class, ZFRecordVideo.class, OperateBus.class}) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, fresh);
                }
            }
        }
        // The HTTP client caches, the shared token and the enable-client map are static and would
        // otherwise keep the previous test's servers and token.
        XRTCHttpClient.XRTC_HTTP_CLIENT_MAP.clear();
        XRTCHttpClient.TOKEN_REFERENCE.set(null);
        EnableClient.ENABLE_CLIENT_MAP.clear();
        // enableAudioExternalCapture starts false in every test; a test that needs it must set it
        // before entering a room.
        XRTC.isTest = true;
        XRTC.enableAudioExternalCapture = false;
        // The vendor SDK shadows keep their own static state, so both are reset along with the
        // app's singletons.
        ZegoLiveRoom.resetAll();
        TRTCCloud.destroySharedInstance();
        e.clear();
        AvLogImpl.logs.clear();
        // Clearing toasts and dialogs keeps ShadowDialog.getLatestDialog from returning one shown
        // by an earlier test.
        ShadowToast.reset();
        ShadowDialog.reset();
    }

    /** The replacements of the servers, their join answering the given vendor. */
    protected Replacements servers(String vendor) throws Exception {
        return AppHost.replacements(vendor);
    }

    /** Opens the host screen through LoadingActivity, the launcher; granted, waits until the room is entered at the platform. */
    protected HostActivityXrtc openHost(String vendor, boolean grant) throws Exception {
        Replacements servers = servers(vendor);
        // Counted before the app starts, so only an enterAVRoom sent by this opening satisfies the
        // wait below.
        int entered = servers.platform().received("enterAVRoom").size();
        AppHost.prepare(app, grant);
        // setup drives LoadingActivity through create, start and resume, which lets it launch the
        // next screen.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The lambda cannot assign a local variable, so a one-element array carries the host
        // activity out of it.
        Activity[] host = new Activity[1];
        // startNext answers null until LoadingActivity has started its next activity; each poll
        // retries it.
        await("host screen", () -> (host[0] = AppHost.startNext(loading)) != null);
        if (grant) {
            await("requestEnterAVRoom", () -> servers.platform().received("enterAVRoom").size() > entered);
        } else {
            // Without the grant the app stops at the permission request, so no room entry is
            // awaited.
            await("permission request", () -> Shadows.shadowOf(host[0]).getLastRequestedPermission() != null);
        }
        // The cast throws if the started screen is not HostActivityXrtc.
        return (HostActivityXrtc) host[0];
    }

    /** Presses a button of the dialog shown last, as the user would, and runs what it posted. */
    protected static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The click only posts the dialog's work; idling the main looper runs it before the test
        // continues. which is an AlertDialog button constant, and the cast fails if the latest
        // dialog is not an androidx AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails the test when it does not in time. */
    protected static void await(String what, BooleanSupplier condition) {
        // The message names the awaited step, so a timeout shows which step never happened.
        assertTrue("timed out waiting: " + what, AppHost.loopUntil(condition, WAIT));
    }
}
