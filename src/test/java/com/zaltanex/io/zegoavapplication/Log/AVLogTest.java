/*
 * Checks AVLog's level filtering and the hand-off of kept lines to LogService. Lines collect in
 * the static AvLogImpl.logs list, so each test clears it or counts from its current size. The
 * first test puts DEBUG back at the end so other tests do not inherit OFF. The second test follows
 * a line from save, through the started service intent, into LogService, which empties the list.
 */
package com.zaltanex.io.zegoavapplication.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltanex.io.zegoavapplication.ZegoApplication;
import com.zaltanex.io.zegoavapplication.entities.LogModel;
import com.zaltanex.io.zegoavapplication.service.LogService;
import com.zaltanex.testing.HostTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The level decides what is kept; save hands the lines to LogService, which clears them. */
public class AVLogTest extends HostTestBase {

    @Test
    public void levelDecidesWhatIsKept() {
        // Starting at DEBUG with an empty list makes the indices below predictable.
        AVLog.setLogLevel(AVLog.SxbLogLevel.DEBUG);
        AvLogImpl.logs.clear();
        AVLog.i("T", "info");
        AVLog.d("T", "debug");
        AVLog.w("T", "warn");
        AVLog.e("T", "boom", new IllegalStateException("cause"));
        // Three of the four calls are kept: the info line is dropped, while the debug, warn and
        // error lines remain, in that order.
        assertEquals(3, AvLogImpl.logs.size());
        // A plain line is timestamp|level letter|tag|message plus a newline. An error line starts
        // instead with the message, followed by the exception and its trace.
        assertTrue(AvLogImpl.logs.get(0).matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|D\\|T\\|debug\n"));
        assertTrue(AvLogImpl.logs.get(1).endsWith("|W|T|warn\n"));
        assertTrue(AvLogImpl.logs.get(2).startsWith("boom\njava.lang.IllegalStateException: cause\n"));

        AVLog.setLogLevel(AVLog.SxbLogLevel.INFO);
        // At INFO, a verbose call is still kept, and it is tagged I.
        AVLog.v("T", "verbose");
        assertTrue(AvLogImpl.logs.get(AvLogImpl.logs.size() - 1).endsWith("|I|T|verbose\n"));

        // OFF drops even errors, so the size must stay unchanged.
        AVLog.setLogLevel(AVLog.SxbLogLevel.OFF);
        int kept = AvLogImpl.logs.size();
        AVLog.e("T", "dropped");
        assertEquals(kept, AvLogImpl.logs.size());
        // The level is static, so it is reset for the tests that follow.
        AVLog.setLogLevel(AVLog.SxbLogLevel.DEBUG);
    }

    @Test
    public void saveHandsTheLinesToLogServiceWhichClearsThem() {
        // init starts LogService. Reading the started service consumes that intent, so the next
        // check sees only new starts.
        ZegoApplication.getInstance().init(app);
        assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the list empty, saveLog starts no service.
        AvLogImpl.saveLog("room", "uid");
        assertNull("nothing to send", shadowOf(app).getNextStartedService());

        // The error line is the only entry. The upload intent carries it as a LogModel under
        // uploadLog.
        AVLog.e("T", "line");
        AVLog.save("room", "uid");
        Intent upload = shadowOf(app).getNextStartedService();
        LogModel model = (LogModel) upload.getSerializableExtra("uploadLog");
        assertEquals(Arrays.asList(AvLogImpl.logs.get(0)), model.getLogs());

        // Running the command with that intent clears the static list. The test awaits the
        // clearing instead of asserting it at once.
        Robolectric.buildService(LogService.class, upload).create().startCommand(0, 1);
        await("log list cleared", () -> AvLogImpl.logs.isEmpty());
    }
}
