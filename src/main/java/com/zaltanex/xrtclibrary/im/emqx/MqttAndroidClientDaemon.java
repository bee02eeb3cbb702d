/*
 * Keeps one Paho Android MQTT client connected to the configured broker and subscribed to one
 * topic, and hands each incoming JSON payload to the listener as a Message. The constructor builds
 * the client, installs its callback and starts connecting, and each completed connect submits a
 * subscribe to the shared scheduler. Failed connects, failed subscribes, and lost links when
 * automatic reconnect is off are retried there after one second. close() sets isClosing before
 * disconnecting, so pending retries stop and a later connectionLost closes the client instead of
 * reconnecting.
 */
package com.zaltanex.xrtclibrary.im.emqx;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltanex.xrtclibrary.im.Message;
import com.zaltanex.xrtclibrary.im.XRTCMessageListener;

import io.reactivex.internal.schedulers.RxThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClientDaemon {

    private static final String TAG = "MqttAndroidClientDaemon";

    /**
     * One scheduler thread, shared by every instance, runs all subscribes and one-second retries,
     * so they never run in parallel with each other.
     */
    private static final ScheduledExecutorService EXECUTOR_SERVICE = Executors.newScheduledThreadPool(1, new RxThreadFactory("mqtt"));

    private static final Gson GSON = new GsonBuilder().create();

    private final Application application;

    private final EmqxProperties emqxProperties;

    private final XRTCMessageListener messageListener;

    /**
     * Assigned once in createMqttAndroidClient but read from Paho callbacks and the scheduler
     * thread, hence volatile.
     */
    private volatile MqttAndroidClient mqttAndroidClient;

    /**
     * Lets connectionLost tell a requested close apart from a dropped link, and ends the connect
     * retries. Once set, it is never cleared.
     */
    private volatile boolean isClosing;

    public MqttAndroidClientDaemon(Application application, EmqxProperties emqxProperties, XRTCMessageListener messageListener) {
        this.application = application;
        this.emqxProperties = emqxProperties;
        this.messageListener = messageListener;
        createMqttAndroidClient();
    }

    private void createMqttAndroidClient() {
        // Session state is held only in memory, and AUTO_ACK makes the client acknowledge each
        // message once messageArrived returns.
        mqttAndroidClient = new MqttAndroidClient(application, emqxProperties.getUrl(),
                emqxProperties.getClientId(), new MemoryPersistence(), MqttAndroidClient.Ack.AUTO_ACK);
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {

            // Connection flag shared with every subscribe retry chain: connectionLost clears it,
            // which ends those chains, and the next connectComplete starts a new one.
            private final AtomicBoolean isConnected = new AtomicBoolean(false);

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                isConnected.set(true);

                if (reconnect) {
                    Log.i(TAG, "Reconnected to : " + serverURI);
                } else {
                    Log.i(TAG, "Connected to: " + serverURI);
                }

                // Subscribing runs on every connect, including automatic reconnects, and off the
                // callback thread.
                EXECUTOR_SERVICE.submit(() -> subscribeTopic(isConnected));
            }

            @Override
            public void connectionLost(Throwable cause) {
                isConnected.set(false);

                if (isClosing) {
                    Log.i(TAG, "Succeed to Close");
                    // Only a requested close releases the client and its service resources; a
                    // dropped link keeps the client for reconnecting.
                    mqttAndroidClient.close();
                    mqttAndroidClient.unregisterResources();
                } else {
                    Log.e(TAG, "The Connection was lost. will reconnect again.", cause);
                    // Reconnect manually only when the client does not reconnect by itself
                    if (!emqxProperties.getOptions().getAutomaticReconnect()) {
                        // Retries through connect(), which checks isClosing again, so a close
                        // within the one-second delay cancels the attempt.
                        EXECUTOR_SERVICE.schedule(MqttAndroidClientDaemon.this::connect, 1, TimeUnit.SECONDS);
                    }
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // Decodes with the platform default charset; the payload is expected to be JSON
                // matching Message.
                final String payload = new String(message.getPayload());
                Log.i(TAG, "Incoming message: " + payload);

                // Throwable is caught so malformed JSON or a listener exception is only logged and
                // never escapes the callback.
                try {
                    messageListener.onMessage(GSON.fromJson(payload, Message.class));
                } catch (Throwable e) {
                    Log.e(TAG, "onMessage error.", e);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.i(TAG, "Succeed to delivery message.");
            }
        });

        connect();
    }

    private void connect() {
        // A closed client makes no more attempts.
        if (isClosing) {
            return;
        }
        // Options are rebuilt from the properties on every attempt; the password must be non-null.
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setUserName(emqxProperties.getUsername());
        mqttConnectOptions.setPassword(emqxProperties.getPassword().toCharArray());
        mqttConnectOptions.setCleanSession(emqxProperties.getOptions().getCleanSession());
        mqttConnectOptions.setAutomaticReconnect(emqxProperties.getOptions().getAutomaticReconnect());
        mqttConnectOptions.setConnectionTimeout(emqxProperties.getOptions().getConnectionTimeout());
        mqttConnectOptions.setKeepAliveInterval(emqxProperties.getOptions().getKeepAliveInterval());
        mqttConnectOptions.setMaxInflight(emqxProperties.getOptions().getMaxInflight());
        try {
            // The connect is asynchronous and its outcome arrives in this listener; subscribing
            // happens in connectComplete, not here.
            mqttAndroidClient.connect(mqttConnectOptions, application, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "Succeed to connect to: " + emqxProperties.getUrl());
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "Failed to connect to: " + emqxProperties.getUrl() + ". will try again.", exception);
                    // Retries with no attempt limit until close.
                    EXECUTOR_SERVICE.schedule(MqttAndroidClientDaemon.this::connect, 1, TimeUnit.SECONDS);
                }
            });
        } catch (MqttException e) {
            // A synchronous failure is only logged and, unlike onFailure, schedules no retry.
            Log.e(TAG, "MQTT connect error.", e);
        }
    }

    /**
     * Retries every second while the flag passed from connectComplete stays true, whether the
     * failure is reported asynchronously or thrown at once.
     */
    private void subscribeTopic(AtomicBoolean isConnected) {
        try {
            mqttAndroidClient.subscribe(emqxProperties.getTopic(), emqxProperties.getOptions().getQos(), application, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "Succeed to subscribe topic: " + emqxProperties.getTopic());
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // A failure after the link dropped is not retried, because the next
                    // connectComplete starts a new chain.
                    if (isConnected.get()) {
                        Log.e(TAG, "Failed to subscribe topic: " + emqxProperties.getTopic() + ". will try again.", exception);
                        EXECUTOR_SERVICE.schedule(() -> subscribeTopic(isConnected), 1, TimeUnit.SECONDS);
                    }
                }
            });
        } catch (MqttException e) {
            if (isConnected.get()) {
                Log.e(TAG, "Failed to subscribe topic: " + emqxProperties.getTopic() + ". will try again.", e);
                EXECUTOR_SERVICE.schedule(() -> subscribeTopic(isConnected), 1, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * isClosing is set before disconnecting so any scheduled connect returns early and
     * connectionLost takes the close path; onCloseListener receives the disconnect outcome, and a
     * synchronous failure is thrown to the caller.
     */
    public void close(final IMqttActionListener onCloseListener) throws MqttException {
        isClosing = true;
        mqttAndroidClient.disconnect(application, onCloseListener);
    }

}
