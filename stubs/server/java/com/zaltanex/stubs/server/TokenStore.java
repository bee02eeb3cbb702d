// Stand-in for the token store the mediation platform and the RTC service share: the platform
// issues XRTC tokens (xrtcToken) and the RTC service accepts only tokens issued here.
package com.zaltanex.stubs.server;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class TokenStore {

    private final Set<String> valid = new HashSet<>();

    public synchronized String issue() {
        String token = UUID.randomUUID().toString().replace("-", "");
        valid.add(token);
        return token;
    }

    public synchronized boolean isValid(String token) {
        return token != null && valid.contains(token);
    }

    /**
     * Makes every issued token invalid, as when tokens expire on the server.
     */
    public synchronized void revokeAll() {
        valid.clear();
    }
}
