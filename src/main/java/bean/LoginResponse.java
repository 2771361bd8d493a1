/*
 * Plain Serializable data: two ids and a nested user record, all read through public fields.
 */
package bean;

import java.io.Serializable;

/**
 * The server's answer to a login.
 */
public class LoginResponse implements Serializable {
    /**
     * Kept at 1, so a copy serialized before a compatible field change still reads back.
     */
    private static final long serialVersionUID = 1L;

    // The user's id and the session id that signing out and uploads send back.
    public int uid;
    public String sid;
    public UserInfo userInfo;

    /**
     * The logged-in user, saved in the preferences and passed between screens as an extra.
     * avatar may be a URL or a local file path.
     */
    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String avatar;
        public String avatarUrl;
        public String nickname;
    }
}
