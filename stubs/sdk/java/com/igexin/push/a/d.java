// Stand-in for the push SDK's task base class (com.igexin.push.a.d): a task with an id taken from
// a counter, whose work is done in a_().
package com.igexin.push.a;

import java.util.concurrent.atomic.AtomicLong;

public abstract class d {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    // The task id.
    public final long d_3;

    public d() {
        d_3 = NEXT_ID.getAndIncrement();
    }

    public abstract void a_() throws Exception;
}
