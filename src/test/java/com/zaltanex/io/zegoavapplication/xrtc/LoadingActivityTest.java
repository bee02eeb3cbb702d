/*
 * Runs the launcher-to-room path once per RTC vendor through HostTestBase.openHost, then checks
 * what the platform, the RTC service and the screen report. Both vendors share join(), so the same
 * room, target ids and own tile are expected for each.
 */
package com.zaltanex.io.zegoavapplication.xrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.xrtc.ui.HostActivityXrtc;
import com.zaltanex.io.zegoavapplication.xrtc.ui.ViewLiveXrtc;
import com.zaltanex.stubs.server.Replacements;
import com.zaltanex.stubs.server.RtcServer;
import com.zaltanex.testing.HostTestBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** From the launcher into the room, over each vendor. */
public class LoadingActivityTest extends HostTestBase {

    @Test
    public void joinsOverZego() throws Exception {
        join("zego");
    }

    @Test
    public void joinsOverTencent() throws Exception {
        join("tencent");
    }

    private void join(String vendor) throws Exception {
        Replacements servers = servers(vendor);
        HostActivityXrtc host = openHost(vendor, true);

        // The latest enterAVRoom body is used, because the platform keeps earlier ones.
        List<Map<String, String>> enters = servers.platform().received("enterAVRoom");
        Map<String, String> enter = enters.get(enters.size() - 1);
        // Target ids are compared as sets, so their order in the comma list does not matter.
        assertEquals(new HashSet<>(Arrays.asList("100030771", "100030772")), new HashSet<>(Arrays.asList(enter.get("targetIds").split(","))));
        assertEquals("tjstest-6957366", enter.get("zegoRoomId"));
        // The RTC service's member list for the room must contain the mediator as a publisher.
        RtcServer.Member self = servers.rtc().members("tjstest-6957366").stream()
                .filter(m -> m.appUserId.equals("tjstest-mediator-44119")).findFirst().get();
        assertTrue(self.publishing);
        // Child 2 of video_contain is expected to be the host's own publishing tile.
        ViewLiveXrtc own = (ViewLiveXrtc) ((ViewGroup) host.findViewById(R.id.video_contain)).getChildAt(2);
        assertEquals("调解员-测试员", own.getName());
        assertTrue(own.isPublishView());
    }
}
