/*
 * Defines the HTTP API of an RTC service as a Retrofit interface, together with the factory that
 * builds a configured client and the payload types the calls exchange. getInstance builds at most
 * one client per environment flag and caches it in a shared map. Each request passes through three
 * OkHttp interceptors in the order they are added: header logging, token attachment with a single
 * refresh on 401, and full-body logging. Both clients share one token, fetched through the XRTC
 * token listener on first use and again after a 401. Endpoints return RxJava Single or
 * Completable, and replies are parsed by Gson into a Result envelope whose data type is set per
 * call.
 */
package com.zaltanex.xrtclibrary.http;

import android.app.Application;
import android.util.Log;

import com.google.gson.JsonObject;
import com.zaltanex.xrtclibrary.XRTC;
import com.zaltanex.xrtclibrary.model.RtcConfig;
import com.zaltanex.xrtclibrary.model.type.ImType;
import com.zaltanex.xrtclibrary.model.type.MuteType;
import com.zaltanex.xrtclibrary.model.type.RtcType;
import com.zaltanex.xrtclibrary.util.SleepUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds its proxy from this interface's annotated methods. Interface fields are
 * implicitly public static final, so the map, token and charset below are process-wide and shared
 * by every caller.
 */
public interface XRTCHttpClient {

    /**
     * Log tag used when a 401 forces a token refresh.
     */
    String TAG = XRTCHttpClient.class.getSimpleName();

    /**
     * The key is the autoboxed TESTING_USE flag, which is never null, so the map holds at most two
     * clients: one for the test base URL and one for the normal one.
     */
    Map<Boolean, XRTCHttpClient> XRTC_HTTP_CLIENT_MAP = new ConcurrentHashMap<>();
    /**
     * Token shared by both clients. Null means none has been fetched yet. Each refresh overwrites
     * it, and the next request on either client picks up the new value.
     */
    AtomicReference<String> TOKEN_REFERENCE = new AtomicReference<>();
    /**
     * Fallback charset for body logging, used when the response names no charset or names one this
     * runtime does not support.
     */
    Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns the cached client for the flag, or builds one and caches it. The application is
     * captured only inside the token interceptor, so the instance passed to the first call for a
     * flag is the one used for every later token fetch on that client.
     */
    static XRTCHttpClient getInstance(final Application application, boolean TESTING_USE) {
        if (XRTC_HTTP_CLIENT_MAP.containsKey(TESTING_USE)) {
            return XRTC_HTTP_CLIENT_MAP.get(TESTING_USE);
        }

        // Application interceptors run in the order they are added. Header logging therefore sees
        // the request before the token headers are added. Body logging sits after the token
        // interceptor and runs once for each attempt, so a 401 and its retry are both logged.
        XRTCHttpClient xrtcHttpClient = new Retrofit.Builder()
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                        .addInterceptor(chain -> {
                            // Reads the shared token. Only a null value triggers a fetch here; an
                            // old or expired token is still sent and corrected only through the
                            // 401 path below.
                            String token = TOKEN_REFERENCE.get();
                            if (token == null) {
                                // Single.create adapts the callback-style listener: onTokenExpired
                                // receives emitter::onSuccess, and blockingGet holds the OkHttp
                                // calling thread until the listener hands back a token.
                                token = Single.<String>create(emitter -> XRTC.getInstance(application).getXrtcTokenListener().onTokenExpired(emitter::onSuccess)).blockingGet();
                                // Stored so later requests on either client skip the fetch.
                                TOKEN_REFERENCE.set(token);
                            }

                            // Retry once with a fresh token when the server answers 401
                            Response response;
                            // retries counts refreshes already done. Trace: the first attempt has
                            // retries=0; a 401 closes the response, refreshes the token, sleeps
                            // and sets retries=1; the second attempt then breaks whatever its
                            // status. Each request is sent at most twice.
                            for (int retries = 0; ; retries++) {
                                // The headers are added to a fresh builder from the untouched
                                // chain.request() each time, so a retry carries exactly one
                                // clientType and one token header rather than adding copies.
                                response = chain.proceed(chain.request().newBuilder()
                                        .addHeader("clientType", "android").addHeader("token", token).build());
                                // Every other status, including 403 and 5xx, goes back to the
                                // caller unchanged. Only 401 triggers a new token, and a 401 to
                                // the retry goes back to the caller too.
                                if (response.code() != 401 || retries == 1) {
                                    break;
                                }
                                // The rejected response is closed before proceeding again, which
                                // releases its body and connection before the chain is called a
                                // second time.
                                response.close();
                                Log.w(TAG, "XRTC token is invalid, will get new!");
                                // Same blocking fetch as above. When several requests get a 401 at
                                // once, each calls the listener, and the last token stored wins.
                                token = Single.<String>create(emitter -> XRTC.getInstance(application).getXrtcTokenListener().onTokenExpired(emitter::onSuccess)).blockingGet();
                                TOKEN_REFERENCE.set(token);
                                // One second before the retry, plus however long the listener
                                // takes.
                                SleepUtils.sleep(1000);
                            }

                            // This is the final response: the first non-401 reply, or the reply to
                            // the single retry.
                            return response;
                        })
                        .addInterceptor(new Interceptor() {
                            // Logs each response body without consuming it, then returns the same
                            // response so Retrofit's converters can still read it.
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                // The request is passed on unchanged. Because this interceptor is
                                // downstream of the token interceptor, it already carries the
                                // token headers.
                                Response response = chain.proceed(chain.request());
                                ResponseBody responseBody = response.body();
                                try {

                                    // Reading through the source, and not through body.string(),
                                    // leaves the body readable for the converter further up.
                                    BufferedSource source = responseBody.source();
                                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                                    Buffer buffer = source.buffer();

                                    // Charset choice, for example: "application/json;
                                    // charset=ISO-8859-1" gives ISO-8859-1, plain
                                    // "application/json" gives UTF8, and a charset name this
                                    // runtime cannot load throws and leaves UTF8 in place.
                                    Charset charset = UTF8;
                                    MediaType contentType = responseBody.contentType();
                                    if (contentType != null) {
                                        try {
                                            charset = contentType.charset(UTF8);
                                        } catch (UnsupportedCharsetException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The text is read from a clone, so the original buffer still
                                    // holds every byte for the Gson or scalars converter that
                                    // parses the reply.
                                    String resultJson = buffer.clone().readString(charset);
                                    // Logs the request URL and the whole body text at info level
                                    // under the tag HTTP.
                                    Log.i("HTTP", "请求链接:" + response.request().url() + "---返回结果:" + resultJson);
                                } catch (IOException e) {
                                    // A read failure is only printed. The response is still
                                    // returned, so the caller sees the conversion result, not this
                                    // exception.
                                    e.printStackTrace();
                                }
                                return response;
                            }
                        })
                        .retryOnConnectionFailure(true)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl(TESTING_USE))
                .build()
                .create(XRTCHttpClient.class);
        // The cached client is reused by every later call with the same flag, along with its
        // interceptors, timeouts and base URL.
        XRTC_HTTP_CLIENT_MAP.put(TESTING_USE, xrtcHttpClient);

        return xrtcHttpClient;
    }

    /**
     * The service's address for the environment. The system properties xrtc.testUrl and xrtc.url
     * point it elsewhere (such as this machine); unset, the named addresses stand.
     */
    static String baseUrl(boolean TESTING_USE) {
        return TESTING_USE ? System.getProperty("xrtc.testUrl", "http://203.0.113.234:7000/") : System.getProperty("xrtc.url", "https://gateway.example/");
    }

    /**
     * Endpoint paths begin with a slash, so Retrofit resolves them from the host root and ignores
     * any path in the base URL. This call sends the list as a JSON array through Gson; as a
     * Completable, it only signals completion or error and does not parse a reply body.
     */
    @POST("/rtc-service/track/reportQuality")
    Completable reportQuality(@Body List<QualityData> qualityData);

    /**
     * The caller's identity goes in request headers and not in a body. The reply's data is the
     * RegisterData described further down.
     */
    @POST("/rtc-service/client/register")
    Single<Result<RegisterData>> register(@Header("appId") Integer appId, @Header("cId") String cId, @Header("appUserId") String appUserId);

    /**
     * The room and user go in headers and the display name in a query parameter. Retrofit leaves
     * out a query parameter whose value is null.
     */
    @POST("/rtc-service/client/accept")
    Single<Result<JoinData>> accept(@Header("appId") Integer appId, @Header("cId") String cId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("appUserName") String appUserName);

    @POST("/rtc-service/client/reject")
    Single<Result<Void>> reject(@Header("appId") Integer appId, @Header("cId") String cId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("appUserName") String appUserName);

    /**
     * targetAppUserIds is a single query value, so any set of ids must already be joined into one
     * string by the caller.
     */
    @POST("/rtc-service/client/invite")
    Single<Result<JoinData>> invite(@Header("appId") Integer appId, @Header("cId") String cId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("appUserName") String appUserName, @Query("targetAppUserIds") String appUserIds);

    @POST("/rtc-service/client/dismiss")
    Single<Result<Void>> dismiss(@Header("appId") Integer appId, @Header("cId") String cId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("appUserName") String appUserName);

    @POST("/rtc-service/client/join")
    Single<Result<JoinData>> join(@Header("appId") Integer appId, @Header("cId") String cId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("appUserName") String appUserName);

    /**
     * Unlike the client lifecycle calls above, the two recording calls send no cId header.
     */
    @POST("/rtc-service/client/startRecord")
    Single<Result<Void>> startRecord(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId);

    @POST("/rtc-service/client/stopRecord")
    Single<Result<Void>> stopRecord(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId);

    /**
     * Because the scalars converter is registered before Gson, this String body is sent as plain
     * text and not as a quoted JSON string.
     */
    @POST("/rtc-service/client/updateExtraInfo")
    Single<Result<Void>> updateExtraInfo(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Body String extraInfo);

    /**
     * Query values that are not strings are sent as text: muteType through its toString(), and
     * isMute as true or false.
     */
    @POST("/rtc-service/client/mute")
    Single<Result<Void>> mute(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("targetAppUserId") String targetAppUserId, @Query("muteType") MuteType muteType, @Query("isMute") Boolean isMute);

    /**
     * Same shape as mute, with operateAppUserId in place of targetAppUserId.
     */
    @POST("/rtc-service/client/muteFinished")
    Single<Result<Void>> muteFinished(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("operateAppUserId") String operateAppUserId, @Query("muteType") MuteType muteType, @Query("isMute") Boolean isMute);

    /**
     * Removes the user named by targetAppUserId from the room named in the headers.
     */
    @POST("/rtc-service/client/kickOut")
    Single<Result<Void>> kickOut(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("targetAppUserId") String targetAppUserId);

    /**
     * Same shape as kickOut, with operateAppUserId in place of targetAppUserId.
     */
    @POST("/rtc-service/client/kickOutFinished")
    Single<Result<Void>> kickOutFinished(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("operateAppUserId") String operateAppUserId);

    /**
     * The only GET and the only call without an appUserId header. The stream is found by userId
     * and streamId, and a null value for either is left out of the query.
     */
    @GET("/rtc-service/client/queryStreamInfo")
    Single<Result<StreamInfoData>> queryStreamInfo(@Header("appId") Integer appId, @Header("appRoomId") String appRoomId, @Query("userId") String userId, @Query("streamId") String streamId);

    /**
     * Unlike the other log calls, this one returns data: a list of StreamInfoData entries.
     */
    @POST("/rtc-service/client/logRoomEnter")
    Single<Result<List<StreamInfoData>>> logRoomEnter(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId);

    @POST("/rtc-service/client/logRoomLeave")
    Single<Result<Void>> logRoomLeave(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId);

    /**
     * width and height are sent as query parameters, and a null value is left out of the query.
     */
    @POST("/rtc-service/client/logStreamPublish")
    Single<Result<Void>> logStreamPublish(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId, @Query("width") Integer width, @Query("height") Integer height);

    @POST("/rtc-service/client/logStreamUnpublish")
    Single<Result<Void>> logStreamUnpublish(@Header("appId") Integer appId, @Header("appUserId") String appUserId, @Header("appRoomId") String appRoomId);

    /**
     * Mutable bean sent in batches by reportQuality. Gson serializes its fields directly, so each
     * field name becomes a JSON key, and renaming a field changes the wire format.
     */
    class QualityData implements Serializable {
        private String type;
        private String clientType;
        private String rtcType;
        private Integer appId;
        private String appRoomId;
        private String appUserId;
        private String appUserName;
        private String cId;

        private String roomId;
        private String userId;
        private String streamId;

        /**
         * Declared as Object, so Gson serializes whatever value is set using its runtime type, and
         * equals and hashCode rely on that value's own implementations.
         */
        private Object quality;
        private Long timestamp;

        public String getType() {
            return type;
        }

        /**
         * Each setter returns this, so one record can be built in a single chained expression.
         */
        public QualityData setType(String type) {
            this.type = type;
            return this;
        }

        public String getClientType() {
            return clientType;
        }

        public QualityData setClientType(String clientType) {
            this.clientType = clientType;
            return this;
        }

        public String getRtcType() {
            return rtcType;
        }

        public QualityData setRtcType(String rtcType) {
            this.rtcType = rtcType;
            return this;
        }

        public Integer getAppId() {
            return appId;
        }

        public QualityData setAppId(Integer appId) {
            this.appId = appId;
            return this;
        }

        public String getAppRoomId() {
            return appRoomId;
        }

        public QualityData setAppRoomId(String appRoomId) {
            this.appRoomId = appRoomId;
            return this;
        }

        public String getAppUserId() {
            return appUserId;
        }

        public QualityData setAppUserId(String appUserId) {
            this.appUserId = appUserId;
            return this;
        }

        public String getAppUserName() {
            return appUserName;
        }

        public QualityData setAppUserName(String appUserName) {
            this.appUserName = appUserName;
            return this;
        }

        public String getCId() {
            return cId;
        }

        public QualityData setCId(String cId) {
            this.cId = cId;
            return this;
        }

        public String getRoomId() {
            return roomId;
        }

        public QualityData setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public String getUserId() {
            return userId;
        }

        public QualityData setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public String getStreamId() {
            return streamId;
        }

        public QualityData setStreamId(String streamId) {
            this.streamId = streamId;
            return this;
        }

        public Object getQuality() {
            return quality;
        }

        public QualityData setQuality(Object quality) {
            this.quality = quality;
            return this;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public QualityData setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * equals asks the other object's canEqual, so a subclass that narrows canEqual is never
         * equal to a plain QualityData in either direction, which keeps equality symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof QualityData;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof QualityData)) return false;
            final QualityData other = (QualityData) o;
            if (!other.canEqual(this)) return false;
            final Object this$appId = this.getAppId();
            final Object other$appId = other.getAppId();
            if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
            final Object this$timestamp = this.getTimestamp();
            final Object other$timestamp = other.getTimestamp();
            if (this$timestamp == null ? other$timestamp != null : !this$timestamp.equals(other$timestamp)) return false;
            final Object this$type = this.getType();
            final Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            final Object this$clientType = this.getClientType();
            final Object other$clientType = other.getClientType();
            if (this$clientType == null ? other$clientType != null : !this$clientType.equals(other$clientType)) return false;
            final Object this$rtcType = this.getRtcType();
            final Object other$rtcType = other.getRtcType();
            if (this$rtcType == null ? other$rtcType != null : !this$rtcType.equals(other$rtcType)) return false;
            final Object this$appRoomId = this.getAppRoomId();
            final Object other$appRoomId = other.getAppRoomId();
            if (this$appRoomId == null ? other$appRoomId != null : !this$appRoomId.equals(other$appRoomId)) return false;
            final Object this$appUserId = this.getAppUserId();
            final Object other$appUserId = other.getAppUserId();
            if (this$appUserId == null ? other$appUserId != null : !this$appUserId.equals(other$appUserId)) return false;
            final Object this$appUserName = this.getAppUserName();
            final Object other$appUserName = other.getAppUserName();
            if (this$appUserName == null ? other$appUserName != null : !this$appUserName.equals(other$appUserName)) return false;
            final Object this$cId = this.getCId();
            final Object other$cId = other.getCId();
            if (this$cId == null ? other$cId != null : !this$cId.equals(other$cId)) return false;
            final Object this$roomId = this.getRoomId();
            final Object other$roomId = other.getRoomId();
            if (this$roomId == null ? other$roomId != null : !this$roomId.equals(other$roomId)) return false;
            final Object this$userId = this.getUserId();
            final Object other$userId = other.getUserId();
            if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
            final Object this$streamId = this.getStreamId();
            final Object other$streamId = other.getStreamId();
            if (this$streamId == null ? other$streamId != null : !this$streamId.equals(other$streamId)) return false;
            final Object this$quality = this.getQuality();
            final Object other$quality = other.getQuality();
            if (this$quality == null ? other$quality != null : !this$quality.equals(other$quality)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $appId = this.getAppId();
            result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
            final Object $timestamp = this.getTimestamp();
            result = result * PRIME + ($timestamp == null ? 43 : $timestamp.hashCode());
            final Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            final Object $clientType = this.getClientType();
            result = result * PRIME + ($clientType == null ? 43 : $clientType.hashCode());
            final Object $rtcType = this.getRtcType();
            result = result * PRIME + ($rtcType == null ? 43 : $rtcType.hashCode());
            final Object $appRoomId = this.getAppRoomId();
            result = result * PRIME + ($appRoomId == null ? 43 : $appRoomId.hashCode());
            final Object $appUserId = this.getAppUserId();
            result = result * PRIME + ($appUserId == null ? 43 : $appUserId.hashCode());
            final Object $appUserName = this.getAppUserName();
            result = result * PRIME + ($appUserName == null ? 43 : $appUserName.hashCode());
            final Object $cId = this.getCId();
            result = result * PRIME + ($cId == null ? 43 : $cId.hashCode());
            final Object $roomId = this.getRoomId();
            result = result * PRIME + ($roomId == null ? 43 : $roomId.hashCode());
            final Object $userId = this.getUserId();
            result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
            final Object $streamId = this.getStreamId();
            result = result * PRIME + ($streamId == null ? 43 : $streamId.hashCode());
            final Object $quality = this.getQuality();
            result = result * PRIME + ($quality == null ? 43 : $quality.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Used for logging. quality appears through its own toString().
            return "XRTCHttpClient.QualityData(type=" + this.getType()
                    + ", clientType=" + this.getClientType()
                    + ", rtcType=" + this.getRtcType()
                    + ", appId=" + this.getAppId()
                    + ", appRoomId=" + this.getAppRoomId()
                    + ", appUserId=" + this.getAppUserId()
                    + ", appUserName=" + this.getAppUserName()
                    + ", cId=" + this.getCId()
                    + ", roomId=" + this.getRoomId()
                    + ", userId=" + this.getUserId()
                    + ", streamId=" + this.getStreamId()
                    + ", quality=" + this.getQuality()
                    + ", timestamp=" + this.getTimestamp()
                    + ")";
        }
    }

    /**
     * Only SUCCESS is declared. Gson maps the JSON string "SUCCESS" to it and reads any other code
     * name as null, so callers that compare against SUCCESS treat every other server code as a
     * failure.
     */
    enum ResultCode {
        SUCCESS
    }

    /**
     * Envelope for every Single call. Retrofit passes the full generic return type to Gson, so
     * data is parsed directly as JoinData, a List of StreamInfoData, and so on.
     */
    class Result<T> implements Serializable {
        private ResultCode code;
        private String message;
        private T data;

        public ResultCode getCode() {
            return code;
        }

        public Result<T> setCode(ResultCode code) {
            this.code = code;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public Result<T> setMessage(String message) {
            this.message = message;
            return this;
        }

        public T getData() {
            return data;
        }

        public Result<T> setData(T data) {
            this.data = data;
            return this;
        }

        /**
         * Because of type erasure, this accepts a Result of any T, so two Results with different
         * declared data types can still be equal if their fields match.
         */
        protected boolean canEqual(Object other) {
            return other instanceof Result;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Result)) return false;
            final Result<?> other = (Result<?>) o;
            if (!other.canEqual(this)) return false;
            final Object this$code = this.getCode();
            final Object other$code = other.getCode();
            if (this$code == null ? other$code != null : !this$code.equals(other$code)) return false;
            final Object this$message = this.getMessage();
            final Object other$message = other.getMessage();
            if (this$message == null ? other$message != null : !this$message.equals(other$message)) return false;
            final Object this$data = this.getData();
            final Object other$data = other.getData();
            if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $code = this.getCode();
            result = result * PRIME + ($code == null ? 43 : $code.hashCode());
            final Object $message = this.getMessage();
            result = result * PRIME + ($message == null ? 43 : $message.hashCode());
            final Object $data = this.getData();
            result = result * PRIME + ($data == null ? 43 : $data.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "XRTCHttpClient.Result(code=" + this.getCode() + ", message=" + this.getMessage() + ", data=" + this.getData() + ")";
        }
    }

    /**
     * One stream entry returned by queryStreamInfo, and as a list by logRoomEnter. equals and
     * hashCode cover all five fields.
     */
    class StreamInfoData implements Serializable {
        /**
         * 房间内用户id
         */
        private String appUserId;
        /**
         * 房间内用户名称
         */
        private String appUserName;
        /**
         * xrtc 在平台中的 userId
         */
        private String userId;
        /**
         * xrtc streamId
         */
        private String streamId;
        /**
         * 额外信息
         */
        private String extraInfo;

        public String getAppUserId() {
            return appUserId;
        }

        public StreamInfoData setAppUserId(String appUserId) {
            this.appUserId = appUserId;
            return this;
        }

        public String getAppUserName() {
            return appUserName;
        }

        public StreamInfoData setAppUserName(String appUserName) {
            this.appUserName = appUserName;
            return this;
        }

        public String getUserId() {
            return userId;
        }

        public StreamInfoData setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public String getStreamId() {
            return streamId;
        }

        public StreamInfoData setStreamId(String streamId) {
            this.streamId = streamId;
            return this;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public StreamInfoData setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        protected boolean canEqual(Object other) {
            return other instanceof StreamInfoData;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof StreamInfoData)) return false;
            final StreamInfoData other = (StreamInfoData) o;
            if (!other.canEqual(this)) return false;
            final Object this$appUserId = this.getAppUserId();
            final Object other$appUserId = other.getAppUserId();
            if (this$appUserId == null ? other$appUserId != null : !this$appUserId.equals(other$appUserId)) return false;
            final Object this$appUserName = this.getAppUserName();
            final Object other$appUserName = other.getAppUserName();
            if (this$appUserName == null ? other$appUserName != null : !this$appUserName.equals(other$appUserName)) return false;
            final Object this$userId = this.getUserId();
            final Object other$userId = other.getUserId();
            if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
            final Object this$streamId = this.getStreamId();
            final Object other$streamId = other.getStreamId();
            if (this$streamId == null ? other$streamId != null : !this$streamId.equals(other$streamId)) return false;
            final Object this$extraInfo = this.getExtraInfo();
            final Object other$extraInfo = other.getExtraInfo();
            if (this$extraInfo == null ? other$extraInfo != null : !this$extraInfo.equals(other$extraInfo)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $appUserId = this.getAppUserId();
            result = result * PRIME + ($appUserId == null ? 43 : $appUserId.hashCode());
            final Object $appUserName = this.getAppUserName();
            result = result * PRIME + ($appUserName == null ? 43 : $appUserName.hashCode());
            final Object $userId = this.getUserId();
            result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
            final Object $streamId = this.getStreamId();
            result = result * PRIME + ($streamId == null ? 43 : $streamId.hashCode());
            final Object $extraInfo = this.getExtraInfo();
            result = result * PRIME + ($extraInfo == null ? 43 : $extraInfo.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "XRTCHttpClient.StreamInfoData(appUserId=" + this.getAppUserId() + ", appUserName=" + this.getAppUserName() + ", userId=" + this.getUserId() + ", streamId=" + this.getStreamId() + ", extraInfo=" + this.getExtraInfo() + ")";
        }
    }

    /**
     * Data returned by join, accept and invite. rtcProperties stays a Gson JsonObject tree, so its
     * keys are not bound to any class here and are read by whoever uses it, while rtcType and
     * rtcConfig are bound to typed models.
     */
    class JoinData implements Serializable {
        private RtcType rtcType;
        private JsonObject rtcProperties;
        private RtcConfig rtcConfig;


        public RtcType getRtcType() {
            return rtcType;
        }

        public JoinData setRtcType(RtcType rtcType) {
            this.rtcType = rtcType;
            return this;
        }

        public JsonObject getRtcProperties() {
            return rtcProperties;
        }

        public JoinData setRtcProperties(JsonObject rtcProperties) {
            this.rtcProperties = rtcProperties;
            return this;
        }

        public RtcConfig getRtcConfig() {
            return rtcConfig;
        }

        public JoinData setRtcConfig(RtcConfig rtcConfig) {
            this.rtcConfig = rtcConfig;
            return this;
        }

        protected boolean canEqual(Object other) {
            return other instanceof JoinData;
        }

        /**
         * rtcProperties is compared through JsonObject.equals, which compares the parsed members
         * and not any raw text.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof JoinData)) return false;
            final JoinData other = (JoinData) o;
            if (!other.canEqual(this)) return false;
            final Object this$rtcType = this.getRtcType();
            final Object other$rtcType = other.getRtcType();
            if (this$rtcType == null ? other$rtcType != null : !this$rtcType.equals(other$rtcType)) return false;
            final Object this$rtcProperties = this.getRtcProperties();
            final Object other$rtcProperties = other.getRtcProperties();
            if (this$rtcProperties == null ? other$rtcProperties != null : !this$rtcProperties.equals(other$rtcProperties))
                return false;
            final Object this$rtcConfig = this.getRtcConfig();
            final Object other$rtcConfig = other.getRtcConfig();
            if (this$rtcConfig == null ? other$rtcConfig != null : !this$rtcConfig.equals(other$rtcConfig))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $rtcType = this.getRtcType();
            result = result * PRIME + ($rtcType == null ? 43 : $rtcType.hashCode());
            final Object $rtcProperties = this.getRtcProperties();
            result = result * PRIME + ($rtcProperties == null ? 43 : $rtcProperties.hashCode());
            final Object $rtcConfig = this.getRtcConfig();
            result = result * PRIME + ($rtcConfig == null ? 43 : $rtcConfig.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "XRTCHttpClient.JoinData(rtcType=" + this.getRtcType() + ", rtcProperties=" + this.getRtcProperties() + ", rtcConfig=" + this.getRtcConfig() + ")";
        }
    }

    /**
     * Data returned by register. imProperties stays an unbound JsonObject, while imType is parsed
     * into its enum.
     */
    class RegisterData implements Serializable {
        private ImType imType;
        private JsonObject imProperties;

        public ImType getImType() {
            return imType;
        }

        public RegisterData setImType(ImType imType) {
            this.imType = imType;
            return this;
        }

        public JsonObject getImProperties() {
            return imProperties;
        }

        public RegisterData setImProperties(JsonObject imProperties) {
            this.imProperties = imProperties;
            return this;
        }

        protected boolean canEqual(Object other) {
            return other instanceof RegisterData;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof RegisterData)) return false;
            final RegisterData other = (RegisterData) o;
            if (!other.canEqual(this)) return false;
            final Object this$imType = this.getImType();
            final Object other$imType = other.getImType();
            if (this$imType == null ? other$imType != null : !this$imType.equals(other$imType)) return false;
            final Object this$imProperties = this.getImProperties();
            final Object other$imProperties = other.getImProperties();
            if (this$imProperties == null ? other$imProperties != null : !this$imProperties.equals(other$imProperties))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $imType = this.getImType();
            result = result * PRIME + ($imType == null ? 43 : $imType.hashCode());
            final Object $imProperties = this.getImProperties();
            result = result * PRIME + ($imProperties == null ? 43 : $imProperties.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "XRTCHttpClient.RegisterData(imType=" + this.getImType() + ", imProperties=" + this.getImProperties() + ")";
        }
    }
}
