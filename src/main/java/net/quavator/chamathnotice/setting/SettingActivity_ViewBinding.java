/*
 * Connects SettingActivity's annotated fields and handlers to its layout. The constructor finds
 * each view by id in the given root, stores it in the activity's field and attaches a listener
 * that forwards events to the matching activity method. It keeps its own reference to each view
 * that has a listener, so unbind can detach those listeners and null the activity's fields. unbind
 * may run only once.
 */
package net.quavator.chamathnotice.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.quavator.chamathnotice.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * Each of these view fields holds one view with an attached listener and is kept so unbind can
   * remove that listener.
   */
  private View view2131230981;

  private View view2131230989;

  private View view2131230799;

  private View view2131230907;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Without an explicit root, views are searched in the activity window's decor view, which
    // contains the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws, and the quoted description names the field
    // in the error message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llLogout, "field 'llLogout' and method 'logoutButtonClick'");
    target.llLogout = Utils.castView(view, R.id.llLogout, "field 'llLogout'", LinearLayout.class);
    view2131230981 = view;
    // The debouncing listener drops rapid repeated clicks, so a quick double tap does not run
    // logoutButtonClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llPolicy, "field 'llPolicy' and method 'policyButtonClick'");
    target.llPolicy = Utils.castView(view, R.id.llPolicy, "field 'llPolicy'", LinearLayout.class);
    view2131230989 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.policyButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cbPush, "field 'cbPush' and method 'onPush'");
    target.cbPush = Utils.castView(view, R.id.cbPush, "field 'cbPush'", CheckBox.class);
    view2131230799 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPush();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibBack, "field 'ibBack' and method 'backButtonClick'");
    target.ibBack = Utils.castView(view, R.id.ibBack, "field 'ibBack'", ImageButton.class);
    view2131230907 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvVersion = null;
    target.llLogout = null;
    target.llPolicy = null;
    target.cbPush = null;
    target.ibBack = null;

    // The listeners capture target, so removing them keeps the views from holding the activity
    // after unbinding.
    view2131230981.setOnClickListener(null);
    view2131230981 = null;
    view2131230989.setOnClickListener(null);
    view2131230989 = null;
    ((CompoundButton) view2131230799).setOnCheckedChangeListener(null);
    view2131230799 = null;
    view2131230907.setOnClickListener(null);
    view2131230907 = null;
  }
}
