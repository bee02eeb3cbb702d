// Stand-in for the push SDK's core controller (com.igexin.push.core.e.e): a() gives the controller,
// a(long, int, String) sends a task's code and message to the push core, which here keeps them in
// order for tests to read.
package com.igexin.push.core.e;

import java.util.ArrayList;
import java.util.List;

public class e {

    private static e instance;

    private static final List<Sent> SENT = new ArrayList<>();

    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public static void a(long taskId, int code, String message) {
        synchronized (SENT) {
            SENT.add(new Sent(taskId, code, message));
        }
    }

    public static String access$10700(String s) {
        return s;
    }

    public static List<Sent> getSent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clear() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    // One send to the push core.
    public static final class Sent {
        public final long taskId;
        public final int code;
        public final String message;

        public Sent(long taskId, int code, String message) {
            this.taskId = taskId;
            this.code = code;
            this.message = message;
        }
    }
}
