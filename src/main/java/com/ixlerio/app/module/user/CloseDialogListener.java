package com.ixlerio.app.module.user;

import handlers.DismissClickListener;

/** Cancel on the "permission refused" notice of the avatar screen: closes it. */
public class CloseDialogListener extends DismissClickListener {
}
