/*
 * Assigns BuildingProfileActivity's view fields and clears them again, implementing ButterKnife's
 * Unbinder. The two-argument constructor finds each of the fourteen views by id inside the given
 * source view and stores it in the matching field. The one-argument form uses the window's decor
 * view as the source, so it only works after the activity's layout is set. unbind nulls those
 * fields and the stored target, and it may be called only once.
 */
package com.ralrator.thearchhive.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrator.thearchhive.R;

public class BuildingProfileActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; set to null by unbind, which marks the bindings as cleared.
   */
  private BuildingProfileActivity target;

  @UiThread
  public BuildingProfileActivity_ViewBinding(BuildingProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuildingProfileActivity_ViewBinding(BuildingProfileActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has another type,
    // and the quoted text names the field in that error.
    target.layout_container = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layout_container'", LinearLayout.class);
    target.txt_projectName = Utils.findRequiredViewAsType(source, R.id.txt_projectName, "field 'txt_projectName'", TextView.class);
    target.txt_address = Utils.findRequiredViewAsType(source, R.id.txt_address, "field 'txt_address'", TextView.class);
    target.txt_erfNumber = Utils.findRequiredViewAsType(source, R.id.txt_erfNumber, "field 'txt_erfNumber'", TextView.class);
    target.txt_practicalCompletion = Utils.findRequiredViewAsType(source, R.id.txt_practicalCompletion, "field 'txt_practicalCompletion'", TextView.class);
    // Views are matched by resource id, not field name: the id txt_patentDetectExpiry fills the
    // field txt_patentDefectExpiry, and the latent pair does the same.
    target.txt_patentDefectExpiry = Utils.findRequiredViewAsType(source, R.id.txt_patentDetectExpiry, "field 'txt_patentDefectExpiry'", TextView.class);
    target.txt_latentDefectExpiry = Utils.findRequiredViewAsType(source, R.id.txt_latentDetectExpiry, "field 'txt_latentDefectExpiry'", TextView.class);
    target.txt_leaseCommencement = Utils.findRequiredViewAsType(source, R.id.txt_leaseCommencement, "field 'txt_leaseCommencement'", TextView.class);
    target.txt_leaseAnniversary = Utils.findRequiredViewAsType(source, R.id.txt_leaseAnniversary, "field 'txt_leaseAnniversary'", TextView.class);
    target.txt_leaseTermination = Utils.findRequiredViewAsType(source, R.id.txt_leaseTermination, "field 'txt_leaseTermination'", TextView.class);
    target.txt_buildingType = Utils.findRequiredViewAsType(source, R.id.txt_buildingType, "field 'txt_buildingType'", TextView.class);
    target.txt_buildingZoning = Utils.findRequiredViewAsType(source, R.id.txt_buildingZoning, "field 'txt_buildingZoning'", TextView.class);
    target.txt_siteArea = Utils.findRequiredViewAsType(source, R.id.txt_siteArea, "field 'txt_siteArea'", TextView.class);
    target.txt_grossLettbleArea = Utils.findRequiredViewAsType(source, R.id.txt_grossLettbleArea, "field 'txt_grossLettbleArea'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuildingProfileActivity target = this.target;
    // A second call finds target already null and throws, so bindings cannot be cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views once bindings are cleared.
    target.layout_container = null;
    target.txt_projectName = null;
    target.txt_address = null;
    target.txt_erfNumber = null;
    target.txt_practicalCompletion = null;
    target.txt_patentDefectExpiry = null;
    target.txt_latentDefectExpiry = null;
    target.txt_leaseCommencement = null;
    target.txt_leaseAnniversary = null;
    target.txt_leaseTermination = null;
    target.txt_buildingType = null;
    target.txt_buildingZoning = null;
    target.txt_siteArea = null;
    target.txt_grossLettbleArea = null;
  }
}
