/*
 * Launches LoadingActivity with permissions granted and MqttService bindable. It then waits up to
 * 30 seconds for the app to start its next screen and for the platform to record an enterAVRoom
 * request, and prints that screen and the requests before asserting.
 */
package com.zaltanex.host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaltanex.io.zegoavapplication.xrtc.LoadingActivity;
import com.zaltanex.stubs.server.Replacements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launcher, LoadingActivity, in its host against the replacements. The vendor
 * the RTC service picks comes from -Dvendor (zego or tencent). Prints what the mediator then sees.
 * Run: mvn -B -q test -Dtest=AppStart -Dvendor=zego
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Replacements servers = AppHost.replacements(System.getProperty("vendor", "zego"));
        AppHost.prepare(RuntimeEnvironment.getApplication(), true);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The one-slot array lets the lambda keep the started activity. Once it is set, the left
        // side short-circuits, so startNext is not called again.
        Activity[] host = new Activity[1];
        boolean joined = AppHost.loopUntil(() -> (host[0] != null || (host[0] = AppHost.startNext(loading)) != null)
                && !servers.platform().received("enterAVRoom").isEmpty(), 30000);
        System.out.println("vendor: " + System.getProperty("vendor", "zego"));
        if (host[0] != null) {
            System.out.println(AppHost.describe(host[0]));
        }
        System.out.println("platform requestEnterAVRoom: " + servers.platform().received("enterAVRoom"));
        assertTrue("the mediator did not get into the room", joined);
    }
}
