/*
 * Shared setup for tests that act as the host app. Before each test it fetches the zego platform
 * replacement, registers party 7, and records how many requests of each watched name the platform
 * already holds, so sent() returns only this test's requests. join() walks the host app's path
 * through OperateBus to a created HostActivity and waits at each asynchronous step. After each
 * test the failing flags are cleared so one test's failures do not carry into the next.
 */
package com.zaltanex.io.zegoavapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.ui.acivities.HostActivity;
import com.zaltanex.stubs.server.Replacements;
import com.zaltanex.testing.HostTestBase;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A host app driving the Zego host screen through OperateBus, against the platform replacement. */
public abstract class ZegoHostBase extends HostTestBase {
    protected static final String ROOM = "room-1";
    /**
     * Request names that get a baseline and a reset. For a name missing here, before.get returns
     * null and sent() throws when unboxing it.
     */
    private static final String[] NAMES = {"enterAVRoom", "inviteParty", "applyAssist", "startRecord", "endRecord", "zegoSetting", "enableAVRoom"};
    /**
     * Per-test baseline mapping each request name to the platform's count before the test.
     */
    private final Map<String, Integer> before = new HashMap<>();
    protected Replacements servers;
    /**
     * A plain activity that stands in for the host app. hostJoinRoom starts the host screen from
     * it.
     */
    protected Activity caller;
    protected ActivityController<HostActivity> controller;
    protected HostActivity host;

    @Before
    public void platform() throws Exception {
        servers = servers("zego");
        // Party 7 needs a name on the platform, which join() waits for as a second user-map entry.
        servers.platform().putParty("7", "张三");
        for (String name : NAMES) {
            // The platform's lists are not emptied between tests, so the current sizes become the
            // baseline.
            before.put(name, servers.platform().received(name).size());
        }
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restore() {
        for (String name : NAMES) {
            servers.platform().failing(name, false);
        }
    }

    /** Bodies of the platform requests of that name sent during this test. */
    protected List<Map<String, String>> sent(String name) {
        List<Map<String, String>> all = servers.platform().received(name);
        // Returns a view of the list from the baseline on. For example, with 3 requests before and
        // 5 now, it holds the last 2.
        return all.subList(before.get(name), all.size());
    }

    /** The host app's part up to the host screen in the room, its own stream published; party 7 invited. */
    protected HostActivity join(boolean isTest, boolean showBtn, boolean partyInRoom) {
        // instance must come first, because it sets the test mode and platform URL that the later
        // calls use.
        OperateBus.getInstance().instance(app, isTest, servers.platformUrl());
        OperateBus.getInstance().initApplication(app);
        if (partyInRoom) {
            // The party id is built from CurLiveInfo's prefix, so it is formed only after instance
            // has set test mode.
            ZegoLiveRoom.farSidePublish(ROOM, CurLiveInfo.getInstance().getPrefix() + "party-7", "张三", "s-7", "");
        }
        OperateBus.getInstance().hostJoinRoom(caller, "m-1", ROOM, List.of("7"), "调解员", "tok", showBtn);
        Intent[] next = new Intent[1];
        // The intent is captured inside the wait, because getNextStartedActivity consumes it.
        await("host screen", () -> (next[0] = shadowOf(caller).getNextStartedActivity()) != null);
        // Two entries: the host and party 7.
        await("party name", () -> CurLiveInfo.getInstance().getUserMap().size() == 2);
        // The host screen is built from the captured intent, because starting an activity here
        // only records the intent.
        controller = Robolectric.buildActivity(HostActivity.class, next[0]).setup();
        host = controller.get();
        // Exactly one enterAVRoom during this test marks the host's stream as published.
        await("published", () -> sent("enterAVRoom").size() == 1);
        return host;
    }
}
