/*
 * A thread's messages as a plain list of public-field entries; each ListBean carries the same
 * device details that a sent message does.
 */
package com.ixlerio.app.entity.feedback;

import java.util.List;

/**
 * The messages of one feedback thread.
 */
public class FeedbackMsgInfo {
    // Newest first.
    public List<ListBean> list;

    /**
     * One message in the list: msg is the text, or the path of an image when type is 1; time in
     * seconds.
     */
    public static class ListBean {
        public int id;
        public int fid;
        public int uid;
        public String deviceUUID;
        public String msg;
        public int time;
        public int type;
        public int status;
        public String brand;
        public String model;
        public String osVersion;
        public String appVersion;

        /**
         * id comes before fid here, the reverse of FeedbackMsgEntity's constructor.
         */
        public ListBean(int id, int fid, int uid, String deviceUUID, String msg, int time, int type, int status, String brand, String model, String osVersion, String appVersion) {
            this.id = id;
            this.fid = fid;
            this.uid = uid;
            this.deviceUUID = deviceUUID;
            this.msg = msg;
            this.time = time;
            this.type = type;
            this.status = status;
            this.brand = brand;
            this.model = model;
            this.osVersion = osVersion;
            this.appVersion = appVersion;
        }
    }
}
