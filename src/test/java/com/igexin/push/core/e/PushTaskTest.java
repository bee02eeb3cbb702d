/*
 * Runs one task built with true and one built with false, then checks the two recorded sends in
 * run order, matching each send to its task's d_3, its expected code and its message.
 */
package com.igexin.push.core.e;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The task sends 50 for true and 49 for false, with its message, through the push core. */
public class PushTaskTest {

    @Before
    public void clear() {
        e.clear();
    }

    @Test
    public void sendsTheCodeOfItsFlagWithTheMessage() throws Exception {
        e$21 enabled = new e$21(e.a(), true, "on");
        e$21 disabled = new e$21(e.a(), false, "off");
        // Running enabled first puts its send at index 0 and disabled's at index 1.
        enabled.a_();
        disabled.a_();

        List<e.Sent> sent = e.getSent();
        assertEquals(2, sent.size());
        assertEquals(enabled.d_3, sent.get(0).taskId);
        assertEquals(50, sent.get(0).code);
        assertEquals("on", sent.get(0).message);
        assertEquals(disabled.d_3, sent.get(1).taskId);
        assertEquals(49, sent.get(1).code);
        assertEquals("off", sent.get(1).message);
    }
}
