/*
 * Connects AttendanceActivity's annotated fields to views in its window and routes clicks on the
 * close area to closeActivity. unbind reverses this and may be called only once.
 */
package net.quavator.chamathnotice.attendance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.quavator.chamathnotice.R;

public class AttendanceActivity_ViewBinding implements Unbinder {
  private AttendanceActivity target;

  private View view7f0800f2;

  public AttendanceActivity_ViewBinding(AttendanceActivity target) {
    // Uses the decor view so lookups cover the whole window content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public AttendanceActivity_ViewBinding(final AttendanceActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view makes the lookup throw, with the field and method named in
    // the message.
    view = Utils.findRequiredView(source, R.id.llClose, "field 'llClose' and method 'closeActivity'");
    target.llClose = Utils.castView(view, R.id.llClose, "field 'llClose'", LinearLayout.class);
    view7f0800f2 = view;
    // The debouncing listener drops a click that arrives right after another, so one double tap
    // does not run closeActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeActivity();
      }
    });
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvContinueDay = Utils.findRequiredViewAsType(source, R.id.tvContinueDay, "field 'tvContinueDay'", TextView.class);
  }

  @Override
  public void unbind() {
    AttendanceActivity target = this.target;
    // Because target is cleared right after this check, a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llClose = null;
    target.tvDate = null;
    target.tvContinueDay = null;

    view7f0800f2.setOnClickListener(null);
    view7f0800f2 = null;
  }
}
