/*
 * Carries the broker url, topic, client id, credentials and nested client options that
 * MqttAndroidClientDaemon reads to connect and subscribe; Lombok generates chained setters.
 */
package com.zaltanex.xrtclibrary.im.emqx;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
public class EmqxProperties implements Serializable {

    private String url;

    private String topic;

    private String clientId;

    private String username;

    private String password;

    /**
     * The daemon unboxes every Options field, so none may be null.
     */
    private Options options;

    @Data
    @Accessors(chain = true)
    @ToString
    public static class Options {

        private Integer qos;

        private Boolean cleanSession;

        private Boolean automaticReconnect;

        private Integer connectionTimeout;

        private Integer keepAliveInterval;

        private Integer maxInflight;

    }

}
