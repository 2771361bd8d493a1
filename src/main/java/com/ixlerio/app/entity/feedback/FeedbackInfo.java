/*
 * Only a holder for the Bean type: one feedback thread that the app sends between screens by
 * writing it into a Parcel and reading it back through CREATOR.
 */
package com.ixlerio.app.entity.feedback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Feedback threads of this device.
 */
public class FeedbackInfo {

    /**
     * One feedback thread; handed to the message screen as a Parcelable extra. status 3 or more
     * means the thread is closed.
     */
    public static class Bean implements Parcelable {
        /**
         * Only some fields have getters; the rest travel through the Parcel untouched.
         */
        private int id;
        private int uid;
        private String deviceUUID;
        private String contact;
        private String subject;
        private String content;
        private String lastMsg;
        private int status;
        private int createTime;
        private int updateTime;
        private String brand;
        private String model;
        private String osVersion;
        private String appVersion;

        /**
         * The arguments follow the field order, which is also the order the Parcel uses.
         */
        public Bean(int id, int uid, String deviceUUID, String contact, String subject, String content, String lastMsg, int status, int createTime, int updateTime, String brand, String model, String osVersion, String appVersion) {
            this.id = id;
            this.uid = uid;
            this.deviceUUID = deviceUUID;
            this.contact = contact;
            this.subject = subject;
            this.content = content;
            this.lastMsg = lastMsg;
            this.status = status;
            this.createTime = createTime;
            this.updateTime = updateTime;
            this.brand = brand;
            this.model = model;
            this.osVersion = osVersion;
            this.appVersion = appVersion;
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them, ints and strings mixed,
         * from id to appVersion. Adding or moving a field means changing both methods the same
         * way, or every later value is read from the wrong slot.
         */
        protected Bean(Parcel in) {
            id = in.readInt();
            uid = in.readInt();
            deviceUUID = in.readString();
            contact = in.readString();
            subject = in.readString();
            content = in.readString();
            lastMsg = in.readString();
            status = in.readInt();
            createTime = in.readInt();
            updateTime = in.readInt();
            brand = in.readString();
            model = in.readString();
            osVersion = in.readString();
            appVersion = in.readString();
        }

        /**
         * The system looks this field up by the name CREATOR to rebuild a Bean from a Parcel;
         * newArray returns an array of nulls of the asked size.
         */
        public static final Creator<Bean> CREATOR = new Creator<Bean>() {
            @Override
            public Bean createFromParcel(Parcel in) {
                return new Bean(in);
            }

            @Override
            public Bean[] newArray(int size) {
                return new Bean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any string may be null, and writeString and readString carry the null through.
            dest.writeInt(id);
            dest.writeInt(uid);
            dest.writeString(deviceUUID);
            dest.writeString(contact);
            dest.writeString(subject);
            dest.writeString(content);
            dest.writeString(lastMsg);
            dest.writeInt(status);
            dest.writeInt(createTime);
            dest.writeInt(updateTime);
            dest.writeString(brand);
            dest.writeString(model);
            dest.writeString(osVersion);
            dest.writeString(appVersion);
        }

        /**
         * 0 because a Bean holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public int getId() {
            return id;
        }

        public int getUid() {
            return uid;
        }

        public String getDeviceUUID() {
            return deviceUUID;
        }

        public String getSubject() {
            return subject;
        }

        public String getContent() {
            return content;
        }

        public int getStatus() {
            return status;
        }
    }
}
