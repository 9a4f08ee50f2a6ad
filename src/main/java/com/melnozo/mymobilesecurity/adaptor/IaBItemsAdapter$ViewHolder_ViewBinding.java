/*
 * Binds the radio button and price text of an IaBItemsAdapter.ViewHolder from its item view and
 * later clears them. The constructor fills both fields through ButterKnife's required lookup,
 * which fails if a view is missing or of the wrong type. unbind nulls the fields and may run only
 * once; a second call throws IllegalStateException because the target is already cleared.
 */
package com.melnozo.mymobilesecurity.adaptor;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnozo.mymobilesecurity.R;

public class IaBItemsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public IaBItemsAdapter.ViewHolder target;

  @UiThread
  public IaBItemsAdapter$ViewHolder_ViewBinding(IaBItemsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mBtnRadio = Utils.findRequiredViewAsType(source, R.id.product_radio_button, "field 'mBtnRadio'", RadioButton.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'mTvPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IaBItemsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnRadio = null;
    target.mTvPrice = null;
  }
}
