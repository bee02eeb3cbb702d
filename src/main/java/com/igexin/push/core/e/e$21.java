/*
 * Keeps a flag and a string given to the constructor; running it calls e.a() first, then passes a
 * code and the string's result to e.a.
 */
package com.igexin.push.core.e;

public final class e$21 extends com.igexin.push.a.d {
    final /* synthetic */ e this$0;
    final /* synthetic */ boolean val$a;
    final /* synthetic */ String val$b;

    public e$21(final e controller, final boolean enable, final String message) {
        super();
        this.this$0 = controller;
        this.val$a = enable;
        this.val$b = message;
    }

    @Override // com.igexin.push.a.d
    public final void a_() throws Exception {
        e.a();
        // A true flag passes code 50 and a false flag passes 49.
        e.a(this.d_3, this.val$a ? 50 : 49, e.access$10700(this.val$b));
    }
}
