/*
 * Singleton client for the mediation platform: each public request method names one endpoint and
 * hands optional parameters to post. post builds the JSON body from the shared CurLiveInfo state,
 * sends it asynchronously on one shared OkHttpClient, and turns the outcome into a single
 * onSuccess or onFailure call. CurLiveInfo must already hold the base URL, mediation id and token
 * when a request is made.
 */
package com.zaltanex.io.zegoavapplication.utils;

import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 平台接口：POST 平台地址 + /video/接口名，请求头带用户token，JSON请求体带斡旋id和参数.
 * The platform answers {"code":0,...} on success; the whole answer goes to onSuccess. Any other
 * code goes to onFailure with its "msg". Callbacks run on OkHttp's thread, not the UI thread.
 */
public class OKhttpHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OKhttpHelper instance = new OKhttpHelper();
    /**
     * One client, so all requests share its connection pool; a request fails after 10 seconds
     * without connecting or without reading data.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public interface OKhttpCallback {
        void onSuccess(JSONObject json);

        void onFailure(String msg);
    }

    private OKhttpHelper() {
    }

    public static OKhttpHelper getInstance() {
        return instance;
    }

    //即构 appId 和签名
    public void requestZegoSetting(OKhttpCallback callback) {
        post("zegoSetting", null, callback);
    }

    //开启视频房间，返回调解员 userId
    public void requestEnableAVRoom(OKhttpCallback callback) {
        post("enableAVRoom", null, callback);
    }

    //当事人名称
    public void requestPartyName(HashMap<String, String> params, OKhttpCallback callback) {
        post("partyName", params, callback);
    }

    //邀请当事人
    public void inviteParty(HashMap<String, String> params, OKhttpCallback callback) {
        post("inviteParty", params, callback);
    }

    //申请法院协助
    public void applyAssist(OKhttpCallback callback) {
        post("applyAssist", null, callback);
    }

    public void requestStartRecord(OKhttpCallback callback) {
        post("startRecord", null, callback);
    }

    public void requestEndRecord(OKhttpCallback callback) {
        post("endRecord", null, callback);
    }

    //退出视频房间
    public void requestCloseAVRoom(HashMap<String, String> params, OKhttpCallback callback) {
        post("closeAVRoom", params, callback);
    }

    //推流成功后进入视频房间
    public void requestEnterAVRoom(HashMap<String, String> params, OKhttpCallback callback) {
        post("enterAVRoom", params, callback);
    }

    //XRTC token
    public void requestXrtcToken(OKhttpCallback callback) {
        post("xrtcToken", null, callback);
    }

    private void post(String name, Map<String, String> params, final OKhttpCallback callback) {
        Request request;
        try {
            JSONObject body = new JSONObject();
            // mediationId is put first, so a params entry with the same key replaces it; a null
            // params value leaves its key out, since org.json put with null removes the mapping.
            body.put("mediationId", CurLiveInfo.getInstance().getMediationId());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }
            String token = CurLiveInfo.getInstance().getToken();
            // A missing token is sent as an empty token header rather than left off; a URL OkHttp
            // cannot parse throws here and ends in the catch below.
            request = new Request.Builder()
                    .url(CurLiveInfo.getInstance().getAvBaseUrl() + "/video/" + name)
                    .header("token", token == null ? "" : token)
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
        } catch (Exception e) {
            // This failure is reported on the calling thread before anything is queued, unlike the
            // network and response failures below.
            callback.onFailure("请求参数错误：" + e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("网络异常：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json;
                try {
                    // A body that is not JSON, such as an HTML error page, fails here and reports
                    // the HTTP status code instead.
                    json = new JSONObject(response.body().string());
                } catch (Exception e) {
                    callback.onFailure("服务器返回错误：" + response.code());
                    return;
                } finally {
                    // Closing in finally releases the response on both the parse and the error
                    // path.
                    response.close();
                }
                // A missing code counts as -1 and therefore as failure; for {"code":1} without msg
                // the callback receives the default text.
                if (json.optInt("code", -1) == 0) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailure(json.optString("msg", "请求失败"));
                }
            }
        });
    }
}
