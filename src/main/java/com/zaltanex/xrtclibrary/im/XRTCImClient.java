/*
 * Lazily created singleton that connects the SDK to its IM channel. A caller sets a listener, then
 * init registers the user over HTTP and, for an emqx IM type, builds the MQTT client daemon whose
 * incoming messages go to an XRTCMessageListener wrapping that listener. unInit closes the daemon
 * and clears both the listener and the client, so a later session needs setListener before init
 * again.
 */
package com.zaltanex.xrtclibrary.im;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltanex.xrtclibrary.IXRTCListener;
import com.zaltanex.xrtclibrary.XRTC;
import com.zaltanex.xrtclibrary.exception.XRTCException;
import com.zaltanex.xrtclibrary.http.XRTCHttpClient;
import com.zaltanex.xrtclibrary.im.emqx.EmqxProperties;
import com.zaltanex.xrtclibrary.im.emqx.MqttAndroidClientDaemon;
import com.zaltanex.xrtclibrary.model.type.ImType;

import io.reactivex.Completable;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * IM服务.
 */
public class XRTCImClient {

    private static final String TAG = "XRTCImClient";

    private static XRTCImClient instance;

    /**
     * Read at init time and handed to the message listener; it is cleared only by a successful
     * unInit.
     */
    volatile IXRTCListener listener;

    /**
     * Non-null means initialized; init and unInit both test it to decide whether to do anything.
     */
    volatile MqttAndroidClientDaemon imClient;

    private final Application application;

    private XRTCImClient(Application application) {
        this.application = application;
    }

    /**
     * 初始化IM Client实例.
     */
    public Completable init(Integer appId, String appUserId, String appUserName) {
        // init refuses to run without a listener, because the message listener built below needs
        // one to deliver callbacks.
        if (listener == null) {
            Log.e(TAG, "listener is null");
            return Completable.error(new XRTCException("please set listener first"));
        }

        // When already initialized, this completes at once and ignores the given app id and user
        // details, so switching to another user needs unInit first.
        if (imClient != null) {
            Log.w(TAG, "XRTCImClient already inited");
            return Completable.complete();
        }

        return XRTCHttpClient.getInstance(application, XRTC.isTest)
            .register(appId, appUserId, appUserName)
            .flatMapCompletable(result -> Completable.create(emitter -> {
                // The client is created only for a SUCCESS result code whose IM type is emqx; any
                // other code or type fails the Completable with the server message or the rejected
                // type.
                if (XRTCHttpClient.ResultCode.SUCCESS.equals(result.getCode())) {
                    XRTCHttpClient.RegisterData data = result.getData();
                    // 目前只支持emqx类型的IM
                    if (ImType.emqx.equals(data.getImType())) {
                        // imProperties is parsed by Gson into EmqxProperties, which configures the
                        // daemon's connection.
                        EmqxProperties properties = new Gson().fromJson(data.getImProperties(), EmqxProperties.class);
                        Log.i(TAG, "current thread's name:" + Thread.currentThread().getName());
                        imClient = new MqttAndroidClientDaemon(application, properties, new XRTCMessageListener(application, listener));
                        emitter.onComplete();
                    } else {
                        emitter.onError(new XRTCException("request to register api error. not support imType: " + data.getImType()));
                    }
                } else {
                    emitter.onError(new XRTCException("request to register api error: " + result.getMessage()));
                }
            }));
    }

    /**
     * 销毁IM Client实例.
     */
    public Completable unInit() {
        if (imClient == null) {
            Log.w(TAG, "XRTCImClient already unInited");
            return Completable.complete();
        }

        return Completable.create(emitter -> {
            try {
                imClient.close(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        // State is cleared only after close succeeds; on failure imClient stays
                        // set, so init keeps treating the client as initialized.
                        listener = null;
                        imClient = null;
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        emitter.onError(new XRTCException("XRTCImClient unInit error", exception));
                    }
                });
            } catch (MqttException e) {
                emitter.onError(new XRTCException("XRTCImClient unInit error", e));
            }
        });
    }

    /**
     * 设置监听器.
     *
     * @param listener 监听器实例.
     * @return IM Service.
     */
    public XRTCImClient setListener(IXRTCListener listener) {
        this.listener = listener;
        return this;
    }

    public static XRTCImClient getInstance(Application application) {
        if (instance == null) {
            synchronized (XRTCImClient.class) {
                if (instance == null) {
                    instance = new XRTCImClient(application);
                }
            }
        }
        return instance;
    }
}
