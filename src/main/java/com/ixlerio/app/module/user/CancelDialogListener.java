package com.ixlerio.app.module.user;

import handlers.DismissClickListener;

/** Cancel on the avatar screen's storage-permission rationale: closes it, asks nothing again. */
public class CancelDialogListener extends DismissClickListener {
}
