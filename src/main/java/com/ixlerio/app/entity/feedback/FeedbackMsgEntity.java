/*
 * One outgoing message that holds the thread, the sender's ids, the device details and the text;
 * only the text has a getter.
 */
package com.ixlerio.app.entity.feedback;

/**
 * A feedback message as it is sent: fid is the feedback thread, msg the text, time in seconds.
 */
public class FeedbackMsgEntity {
    private int fid;
    private int id;
    private int uid;
    private String deviceUUID;
    private int time;
    private String msg;
    private int msgType;
    private int status;
    private int replyId;
    private String nickname;
    private String avatar;
    private String brand;
    private String model;
    private String osVersion;
    private String appVersion;

    /**
     * fid comes first and id second, the reverse of FeedbackMsgInfo.ListBean, so arguments must be
     * matched by name, not copied across in order.
     */
    public FeedbackMsgEntity(int fid, int id, int uid, String deviceUUID, int time, String msg, int msgType, int status, int replyId, String nickname, String avatar, String brand, String model, String osVersion, String appVersion) {
        this.fid = fid;
        this.id = id;
        this.uid = uid;
        this.deviceUUID = deviceUUID;
        this.time = time;
        this.msg = msg;
        this.msgType = msgType;
        this.status = status;
        this.replyId = replyId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.brand = brand;
        this.model = model;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
    }

    public String getMsg() {
        return msg;
    }
}
