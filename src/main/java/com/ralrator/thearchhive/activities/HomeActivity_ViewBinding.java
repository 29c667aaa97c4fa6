/*
 * Connects HomeActivity's view fields and click methods to the views under a root view, and undoes
 * this in unbind. The single-argument constructor uses the activity window's decor view as the
 * root. Each required view is looked up by id, and its description string names the field and
 * method for the error raised when the view is absent. Each clickable view is kept in its own
 * field so that unbind can remove its listener later.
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

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private HomeActivity target;

  private View view2131361835;

  private View view2131361839;

  private View view2131361838;

  private View view2131361848;

  /**
   * The bulletin board button has no field in HomeActivity, so this reference exists only to clear
   * its listener in unbind.
   */
  private View view2131361836;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnBuildingProfile, "field 'btnBuildingProfile' and method 'buildingProfilePressed'");
    target.btnBuildingProfile = Utils.castView(view, R.id.btnBuildingProfile, "field 'btnBuildingProfile'", Button.class);
    view2131361835 = view;
    // Clicks go through DebouncingOnClickListener before reaching the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.buildingProfilePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDocuments, "field 'btnDocuments' and method 'documentsPressed'");
    target.btnDocuments = Utils.castView(view, R.id.btnDocuments, "field 'btnDocuments'", Button.class);
    view2131361839 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.documentsPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContacts, "field 'btnContacts' and method 'contactsPressed'");
    target.btnContacts = Utils.castView(view, R.id.btnContacts, "field 'btnContacts'", Button.class);
    view2131361838 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.contactsPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSchedule, "field 'btnSchedule' and method 'schedulePressed'");
    target.btnSchedule = Utils.castView(view, R.id.btnSchedule, "field 'btnSchedule'", Button.class);
    view2131361848 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.schedulePressed();
      }
    });
    // notiCount is bound as a field only, with no click handler, so no view reference is kept for
    // it.
    target.notiCount = Utils.findRequiredViewAsType(source, R.id.notiCount, "field 'notiCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBulletinBoard, "method 'openBulletinBoard'");
    view2131361836 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openBulletinBoard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBuildingProfile = null;
    target.btnDocuments = null;
    target.btnContacts = null;
    target.btnSchedule = null;
    target.notiCount = null;

    view2131361835.setOnClickListener(null);
    view2131361835 = null;
    view2131361839.setOnClickListener(null);
    view2131361839 = null;
    view2131361838.setOnClickListener(null);
    view2131361838 = null;
    view2131361848.setOnClickListener(null);
    view2131361848 = null;
    view2131361836.setOnClickListener(null);
    view2131361836 = null;
  }
}
