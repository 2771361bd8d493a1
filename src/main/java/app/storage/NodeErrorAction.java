/*
 * An Action1<Throwable>, the shape RxJava uses for an error callback, which updates the avatar
 * screen when a node request fails.
 */
package app.storage;

import com.ixlerio.app.R;
import com.ixlerio.app.module.user.UserEditorAvatarActivity;

import rx.functions.Action1;

/**
 * A node's server refused or failed a request. Kind 3, the avatar upload: the avatar screen gives
 * the button back and names the node and the failure.
 */
public class NodeErrorAction implements Action1<Throwable> {
    public final int kind;
    public final UserEditorAvatarActivity activity;
    public final String rootUrl;

    public NodeErrorAction(int kind, UserEditorAvatarActivity activity, String rootUrl) {
        this.kind = kind;
        this.activity = activity;
        this.rootUrl = rootUrl;
    }

    @Override
    public void call(Throwable error) {
        // The submit button comes back before the error shows, so the user can try again.
        activity.resetSubmitButton();
        // The string resource is formatted with the node's root URL and the error's own message as
        // its two arguments.
        activity.showError(activity.getString(R.string.node_request_failed, rootUrl, error.getMessage()));
    }
}
