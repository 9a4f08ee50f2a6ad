/*
 * Binds the four view fields of UninstallMAPFragment from its inflated layout and clears them
 * again on unbind.
 */
package com.melnozo.mymobilesecurity.uninstall;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnozo.mymobilesecurity.R;

public class UninstallMAPFragment_ViewBinding implements Unbinder {
  public UninstallMAPFragment target;

  @UiThread
  public UninstallMAPFragment_ViewBinding(UninstallMAPFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // has another view type.
    target.mEnterAntiTheftPassword = Utils.findRequiredViewAsType(source, R.id.enter_anti_theft_password, "field 'mEnterAntiTheftPassword'", EditText.class);
    target.mButtonOK = Utils.findRequiredViewAsType(source, R.id.ok_button, "field 'mButtonOK'", Button.class);
    target.mButtonCancel = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'mButtonCancel'", Button.class);
    target.mForgotPassword = Utils.findRequiredViewAsType(source, R.id.forgot_password, "field 'mForgotPassword'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UninstallMAPFragment target = this.target;
    // A second unbind call throws because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment's destroyed views be released.
    target.mEnterAntiTheftPassword = null;
    target.mButtonOK = null;
    target.mButtonCancel = null;
    target.mForgotPassword = null;
  }
}
