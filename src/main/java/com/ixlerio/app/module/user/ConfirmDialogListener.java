package com.ixlerio.app.module.user;

import handlers.DismissClickListener;

/** OK on the avatar screen's "permission denied" notice: closes it. */
public class ConfirmDialogListener extends DismissClickListener {
}
