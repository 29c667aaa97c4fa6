/*
 * Connects SettingsActivity's annotated view fields to the views in its layout and routes clicks
 * on its five buttons to the matching handler methods. The constructor looks up each view, casts
 * it, stores it in the activity field and keeps a private reference to each clickable view. unbind
 * later clears the activity fields and detaches those listeners. Calls must follow that order:
 * unbind only after construction, and never twice.
 */
package com.ralrator.thearchhive.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrator.thearchhive.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null; a null target marks the bindings as already cleared.
   */
  private SettingsActivity target;

  /**
   * These view references are kept only so unbind can remove the click listeners added here.
   */
  private View btnMngCommunityView;
  private View btnEditProfileView;
  private View btnLogoutView;
  private View btnChangePasswordView;
  private View btnRemindersView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // The window's decor view is the search root, so the layout must already be set, as onCreate
    // does before calling bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout or the view has a different type. The
    // description string names the field and method involved in that error.
    target.txt_communityTitle = Utils.findRequiredViewAsType(source, R.id.txt_communityTitle, "field 'txt_communityTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSelectCommunity, "field 'btnMngCommunity' and method 'manageCommunityPressed'");
    target.btnMngCommunity = Utils.castView(view, R.id.btnSelectCommunity, "field 'btnMngCommunity'", Button.class);
    btnMngCommunityView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not open the same screen or dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageCommunityPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditProfile, "field 'btnEditProfile' and method 'editProfilePressed'");
    target.btnEditProfile = Utils.castView(view, R.id.btnEditProfile, "field 'btnEditProfile'", Button.class);
    btnEditProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editProfilePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogout, "field 'btnLogout' and method 'logoutPressed'");
    target.btnLogout = Utils.castView(view, R.id.btnLogout, "field 'btnLogout'", Button.class);
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnChangePassword, "field 'btnChangePassword' and method 'changePasswordPressed'");
    target.btnChangePassword = Utils.castView(view, R.id.btnChangePassword, "field 'btnChangePassword'", Button.class);
    btnChangePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePasswordPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReminders, "field 'btnReminders' and method 'remindersPressed'");
    target.btnReminders = Utils.castView(view, R.id.btnReminders, "field 'btnReminders'", Button.class);
    btnRemindersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remindersPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // Guards against a second unbind. target is cleared before anything else, so any later call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_communityTitle = null;
    target.btnMngCommunity = null;
    target.btnEditProfile = null;
    target.btnLogout = null;
    target.btnChangePassword = null;
    target.btnReminders = null;

    // Removing the listeners drops their captured reference to the activity, so these views no
    // longer keep it reachable.
    btnMngCommunityView.setOnClickListener(null);
    btnMngCommunityView = null;
    btnEditProfileView.setOnClickListener(null);
    btnEditProfileView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
    btnChangePasswordView.setOnClickListener(null);
    btnChangePasswordView = null;
    btnRemindersView.setOnClickListener(null);
    btnRemindersView = null;
  }
}
