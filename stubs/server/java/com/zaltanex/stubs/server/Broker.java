// Stand-in for the EMQX broker the XRTC IM client connects to: an embedded moquette MQTT broker on
// 127.0.0.1, anonymous, in memory, telemetry off.
package com.zaltanex.stubs.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

public class Broker {

    private final Server server = new Server();
    private final int port;

    public Broker() throws IOException {
        port = freePort();
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        // No websocket listener is opened, while EMQX also serves MQTT over websocket by default,
        // so clients reach this broker only over plain TCP.
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("netty.epoll", "false");
        properties.setProperty("telemetry_enabled", "false");
        server.startServer(new MemoryConfig(properties));
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public String url() {
        return "tcp://127.0.0.1:" + port;
    }

    public void stop() {
        server.stopServer();
    }
}
