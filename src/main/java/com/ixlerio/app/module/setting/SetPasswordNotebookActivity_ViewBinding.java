/*
 * Connects the password notebook activity to its layout: the constructor looks up the toolbar and
 * list views by id and stores them in the activity's fields, and unbind sets them back to null. A
 * required lookup throws if a view is missing or has another type, and unbind may run only once
 * per binding.
 */
package com.ixlerio.app.module.setting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlerio.app.R;

public class SetPasswordNotebookActivity_ViewBinding implements Unbinder {
  public SetPasswordNotebookActivity target;

  @UiThread
  public SetPasswordNotebookActivity_ViewBinding(SetPasswordNotebookActivity target) {
    // Without an explicit root, views are searched from the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetPasswordNotebookActivity_ViewBinding(SetPasswordNotebookActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.title_type, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.record_voice_btn, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public final void unbind() {
    SetPasswordNotebookActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerView = null;
  }
}
