/*
 * Connects LandLordActivationActivity to its layout: the constructor fills txt_code and sends
 * btnAuthenticate clicks to authenticate, and unbind undoes both.
 */
package com.ralrator.thearchhive.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrator.thearchhive.R;

public class LandLordActivationActivity_ViewBinding implements Unbinder {
  private LandLordActivationActivity target;

  private View btnAuthenticateView;

  @UiThread
  public LandLordActivationActivity_ViewBinding(LandLordActivationActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LandLordActivationActivity_ViewBinding(final LandLordActivationActivity target,
      View source) {
    this.target = target;

    View view;
    target.txt_code = Utils.findRequiredViewAsType(source, R.id.txt_code, "field 'txt_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnAuthenticate, "method 'authenticate'");
    btnAuthenticateView = view;
    // The debouncing listener ignores rapid repeat clicks, so authenticate is not started twice by
    // a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.authenticate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LandLordActivationActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_code = null;

    btnAuthenticateView.setOnClickListener(null);
    btnAuthenticateView = null;
  }
}
