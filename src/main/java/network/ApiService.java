/*
 * The Retrofit interface of every request, each a POST that returns an RxJava 1 Observable.
 * Form-encoded calls send @Field values, and multipart calls take a body the caller builds. No
 * request is sent until the Observable is subscribed, and each new subscription sends it again.
 */
package network;

import bean.LoginResponse;

import com.ixlerio.app.entity.feedback.FeedbackMsgInfo;
import com.ixlerio.app.entity.node.NodeMetaEntity;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Every call the app makes to its server (and, for uploadNodeAvatar, to a node's server). The
 * short field names are the ones the app's forms use: di device id, b brand, m model, o Android
 * release, v app version, w network type (the text in feedback), u the list-settings digits,
 * n the number of local games. A refused call answers with an HTTP error status.
 */
public interface ApiService {
    // Multipart: di, b, m, o, v, w, u, n and the log as file[].
    @POST("app/v2/crash")
    Observable<ResponseBody> uploadCrashLog(@Body MultipartBody body);

    // Multipart: i thread id, fi, ti user id, st time, di, b, m, o, v, w the WebView version, u, n
    // and img[] images; answers the thread's messages.
    @POST("app/v2/feedback")
    Observable<FeedbackMsgInfo> uploadFeedback(@Body MultipartBody body);

    /**
     * A text reply to an existing thread, sent as a form: w holds the message and wv the WebView
     * version. n is a number here, unlike the text n of the game calls.
     */
    @FormUrlEncoded
    @POST("app/v2/feedback/msg")
    Observable<FeedbackMsgInfo> sendFeedbackMessage(@Field("i") int feedbackId, @Field("fi") int replyId,
            @Field("ti") int uid, @Field("st") int time, @Field("di") String deviceUuid,
            @Field("w") String msg, @Field("b") String brand, @Field("m") String model,
            @Field("o") String osVersion, @Field("v") String appVersion, @Field("wv") String webViewVersion,
            @Field("u") String settings, @Field("n") long gameCount);

    // The messages of thread i, newest first.
    @FormUrlEncoded
    @POST("app/v2/feedback/list")
    Observable<FeedbackMsgInfo> loadFeedbackMessages(@Field("i") int feedbackId);

    /**
     * Sends the node's settings under their full names and answers the node's metadata.
     */
    @FormUrlEncoded
    @POST("app/v2/node")
    Observable<NodeMetaEntity> submitNode(@Field("editInterval") int editInterval, @Field("pageSize") int pageSize,
            @Field("rootUrl") String rootUrl, @Field("name") String name, @Field("ver") String ver);

    // type: 1 signed in on the login screen, 2 the automatic sign-in.
    @FormUrlEncoded
    @POST("app/v2/user/login")
    Observable<LoginResponse> login(@Field("username") String username, @Field("password") String password,
            @Field("di") String deviceUuid, @Field("type") int type);

    /**
     * Ends session sid of user uid; the answer is a raw ResponseBody.
     */
    @FormUrlEncoded
    @POST("app/v2/user/logout")
    Observable<ResponseBody> logout(@Field("uid") int uid, @Field("sid") String sid);

    // The signed-in user's new nickname; answers the user.
    @FormUrlEncoded
    @POST("app/v2/user/nickname")
    Observable<LoginResponse.UserInfo> changeNickname(@Field("uid") int uid, @Field("sid") String sid,
            @Field("nickname") String nickname);

    // The current and the new password as digests, as login sends them.
    @FormUrlEncoded
    @POST("app/v2/user/password")
    Observable<ResponseBody> changePassword(@Field("uid") int uid, @Field("sid") String sid,
            @Field("old") String oldPassword, @Field("new") String newPassword);

    /**
     * gid, pkg, title and icon describe the game. The remaining fields are the same device report
     * the crash upload sends, with n passed as text.
     */
    @FormUrlEncoded
    @POST("app/v2/game")
    Observable<ResponseBody> submitLocalGame(@Field("gid") int id, @Field("pkg") String packageName,
            @Field("title") String title, @Field("icon") String iconUrl, @Field("di") String deviceUuid,
            @Field("b") String brand, @Field("m") String model, @Field("o") String osVersion,
            @Field("v") String appVersion, @Field("w") String networkType, @Field("u") String settings,
            @Field("n") String gameCount);

    // A game taken off the local game list: gid as submitted, and the number of games left.
    @FormUrlEncoded
    @POST("app/v2/game/remove")
    Observable<ResponseBody> removeLocalGame(@Field("gid") int id, @Field("di") String deviceUuid,
            @Field("n") String gameCount);

    // Multipart: u user id, s session id, a the image; answers the user with the new avatarUrl.
    @POST("app/v2/user/avatar")
    Observable<LoginResponse.UserInfo> uploadAvatar(@Body MultipartBody body);

    // On a node's server, ver being its API version. Multipart: uid, sid, avatar and hash (the
    // image's SHA-256).
    @POST("api/{ver}/avatar")
    Observable<LoginResponse.UserInfo> uploadNodeAvatar(@Path("ver") String ver, @Body MultipartBody body);
}
