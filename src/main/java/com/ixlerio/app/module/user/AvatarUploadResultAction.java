/*
 * Three instances, with kinds 0, 1 and 2, serve as the success and failure callbacks of an upload,
 * and the kind decides how result is cast. The node path ignores result, kind 1 needs a
 * LoginResponse.UserInfo, and kind 2 needs a Throwable.
 */
package com.ixlerio.app.module.user;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.node.NodeMetaEntity;

import bean.LoginResponse;

import database.DbManager;

import rx.functions.Action1;

import state.AppState;

import util.PrefsUtils;
import util.TimeUtils;

/**
 * The answer to an avatar upload. Kind 0: a node took it; the node keeps the picked image and the
 * upload time, is stored and handed to the node list. Kind 1: the app's server took it; the user
 * it answers is saved. Both close the screen. Kind 2: the upload failed, shown under the button.
 */
@SuppressWarnings("rawtypes")
public class AvatarUploadResultAction implements Action1 {
    public final UserEditorAvatarActivity activity;
    public final int kind;

    public AvatarUploadResultAction(UserEditorAvatarActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void call(Object result) {
        // Runs first for every kind, so the button is restored even when the screen then closes.
        activity.resetSubmitButton();
        if (kind == 2) {
            activity.showError(activity.getString(R.string.request_failed, ((Throwable) result).getMessage()));
            return;
        }
        if (kind == 0) {
            NodeMetaEntity node = activity.nodeMeta;
            node.setAvatarLocal(activity.selectedAvatarPath);
            // Time in seconds from TimeUtils, stored next to the local image path.
            node.setAvatarUptm(TimeUtils.currentTimeSeconds());
            DbManager.boxStore.boxFor(NodeMetaEntity.class).put(node);
            // The node is published through AppState together with the updated flag.
            AppState.pendingNode = node;
            AppState.pendingNodeUpdated = true;
        } else {
            PrefsUtils.saveUserInfo((LoginResponse.UserInfo) result);
        }
        activity.finish();
    }
}
