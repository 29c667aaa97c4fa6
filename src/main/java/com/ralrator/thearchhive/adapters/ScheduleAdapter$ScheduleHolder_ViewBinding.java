/*
 * Fills the five TextView fields of a schedule row holder by resource id when constructed, and
 * sets them back to null in unbind. Each lookup throws if the view is missing or has another type.
 * unbind may run only once per binding.
 */
package com.ralrator.thearchhive.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrator.thearchhive.R;

public class ScheduleAdapter$ScheduleHolder_ViewBinding implements Unbinder {
  private ScheduleAdapter.ScheduleHolder target;

  @UiThread
  public ScheduleAdapter$ScheduleHolder_ViewBinding(ScheduleAdapter.ScheduleHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType uses the quoted field description in its exception message when the
    // id is missing from source.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_frequency = Utils.findRequiredViewAsType(source, R.id.tv_frequency, "field 'tv_frequency'", TextView.class);
    target.tv_nextReminder = Utils.findRequiredViewAsType(source, R.id.tv_nextReminder, "field 'tv_nextReminder'", TextView.class);
    target.tv_lastReminder = Utils.findRequiredViewAsType(source, R.id.tv_lastReminder, "field 'tv_lastReminder'", TextView.class);
    target.tv_sharedWith = Utils.findRequiredViewAsType(source, R.id.tv_sharedWith, "field 'tv_sharedWith'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAdapter.ScheduleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind call see null and throw
    // IllegalStateException.
    this.target = null;

    target.tv_title = null;
    target.tv_frequency = null;
    target.tv_nextReminder = null;
    target.tv_lastReminder = null;
    target.tv_sharedWith = null;
  }
}
