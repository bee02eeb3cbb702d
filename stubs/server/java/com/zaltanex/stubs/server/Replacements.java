// Stand-in for the app's whole server side: starts the MQTT broker (EMQX stand-in), the mediation
// platform and the XRTC rtc-service in this process, on 127.0.0.1 with free ports.
package com.zaltanex.stubs.server;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public final class Replacements {

    private final TokenStore tokens;
    private final Broker broker;
    private final PlatformServer platform;
    private final RtcServer rtc;

    private Replacements(TokenStore tokens, Broker broker, PlatformServer platform, RtcServer rtc) {
        this.tokens = tokens;
        this.broker = broker;
        this.platform = platform;
        this.rtc = rtc;
    }

    /**
     * Starts the broker, the platform and the rtc-service; vendor is what join answers as rtcType.
     */
    public static Replacements start(String vendor) throws IOException {
        TokenStore tokens = new TokenStore();
        Broker broker = new Broker();
        PlatformServer platform = null;
        try {
            platform = new PlatformServer(tokens);
            RtcServer rtc = new RtcServer(tokens, broker.url());
            rtc.vendor(vendor);
            return new Replacements(tokens, broker, platform, rtc);
        } catch (IOException | RuntimeException e) {
            if (platform != null) {
                platform.stop();
            }
            broker.stop();
            throw e;
        }
    }

    /**
     * Base URL of the platform, without trailing slash: requests go to platformUrl() + "/video/" + name.
     */
    public String platformUrl() {
        return platform.url();
    }

    /**
     * Base URL of the rtc-service, without trailing slash: paths start with /rtc-service/.
     */
    public String rtcUrl() {
        return rtc.url();
    }

    public String brokerUrl() {
        return broker.url();
    }

    public PlatformServer platform() {
        return platform;
    }

    public RtcServer rtc() {
        return rtc;
    }

    public TokenStore tokens() {
        return tokens;
    }

    public void stop() {
        rtc.stop();
        platform.stop();
        broker.stop();
    }

    public static void main(String[] args) throws Exception {
        final Replacements replacements = start(args.length > 0 ? args[0] : "zego");
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            replacements.stop();
            stopped.countDown();
        }));
        System.out.println("platform: " + replacements.platformUrl());
        System.out.println("rtc:      " + replacements.rtcUrl());
        System.out.println("broker:   " + replacements.brokerUrl());
        stopped.await();
    }
}
