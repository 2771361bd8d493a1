/*
 * Stores one node's settings as an ObjectBox entity that screens can copy and edit. The copy
 * constructor takes every field, the setters change the display, paging and avatar fields, and the
 * object travels between screens as a serialized extra, so every field it holds must stay
 * serializable.
 */
package com.ixlerio.app.entity.node;

import java.io.Serializable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A node (a game site) the user added; rootUrl is prefixed to the cover and icon paths. Times are
 * in seconds; timestamp orders the node list. Passed between screens as an extra.
 */
@Entity
public class NodeMetaEntity implements Serializable {
    /**
     * Fixed so that an object read back from an extra does not depend on a class hash computed
     * from the current class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ObjectBox treats an id of 0 as a new object and assigns the id on the first put; a non-zero
     * id makes put replace the stored object with that id.
     */
    @Id
    private long id;
    private String name;
    private String rootUrl;
    private String cover;
    private String icon;
    private String ver;
    private int pageSize;
    private int editInterval;
    private String sid;
    private int uid;
    private String avatarLocal;
    private int avatarUptm;
    private long timestamp;

    public NodeMetaEntity() {
    }

    /**
     * Copies every field, id included, so putting the copy replaces the original's record rather
     * than adding a second node; the strings are shared, as Java strings cannot change.
     */
    public NodeMetaEntity(NodeMetaEntity other) {
        this.id = other.id;
        this.name = other.name;
        this.rootUrl = other.rootUrl;
        this.cover = other.cover;
        this.icon = other.icon;
        this.ver = other.ver;
        this.pageSize = other.pageSize;
        this.editInterval = other.editInterval;
        this.sid = other.sid;
        this.uid = other.uid;
        this.avatarLocal = other.avatarLocal;
        this.avatarUptm = other.avatarUptm;
        this.timestamp = other.timestamp;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public String getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public String getVer() {
        return ver;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getEditInterval() {
        return editInterval;
    }

    public String getSid() {
        return sid;
    }

    public int getUid() {
        return uid;
    }

    public String getAvatarLocal() {
        return avatarLocal;
    }

    public int getAvatarUptm() {
        return avatarUptm;
    }

    public void setAvatarLocal(String avatarLocal) {
        this.avatarLocal = avatarLocal;
    }

    public void setAvatarUptm(int avatarUptm) {
        this.avatarUptm = avatarUptm;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setEditInterval(int editInterval) {
        this.editInterval = editInterval;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
