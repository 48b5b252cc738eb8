/*
 * Holds the views of the dialog_kinematic_rate layout: two buttons, five linear layouts and four
 * radio buttons, each as a public final field. inflate creates the layout without attaching it,
 * optionally adds it to a parent, and delegates to bind, the single place where instances are
 * built. bind resolves eleven ids one by one in declaration order; the first that cannot be found
 * aborts with an exception naming it, so a binding that is returned has every field filled.
 */
package com.dorreza.pigobeta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dorreza.pigobeta.R;

public final class DialogKinematicRateBinding implements ViewBinding {
  /**
   * Private so that the root is reached through getRoot, which returns it with its
   * ConstraintLayout type rather than the plain View declared by ViewBinding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnStaticRateCancel;

  @NonNull
  public final MaterialButton btnStaticRateSave;

  @NonNull
  public final LinearLayout llStaticRate;

  @NonNull
  public final LinearLayout llStaticRate1;

  @NonNull
  public final LinearLayout llStaticRate10;

  @NonNull
  public final LinearLayout llStaticRate2;

  @NonNull
  public final LinearLayout llStaticRate5;

  @NonNull
  public final RadioButton rbStaticRate1;

  @NonNull
  public final RadioButton rbStaticRate10;

  @NonNull
  public final RadioButton rbStaticRate2;

  @NonNull
  public final RadioButton rbStaticRate5;

  private DialogKinematicRateBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnStaticRateCancel, @NonNull MaterialButton btnStaticRateSave,
      @NonNull LinearLayout llStaticRate, @NonNull LinearLayout llStaticRate1,
      @NonNull LinearLayout llStaticRate10, @NonNull LinearLayout llStaticRate2,
      @NonNull LinearLayout llStaticRate5, @NonNull RadioButton rbStaticRate1,
      @NonNull RadioButton rbStaticRate10, @NonNull RadioButton rbStaticRate2,
      @NonNull RadioButton rbStaticRate5) {
    this.rootView = rootView;
    this.btnStaticRateCancel = btnStaticRateCancel;
    this.btnStaticRateSave = btnStaticRateSave;
    this.llStaticRate = llStaticRate;
    this.llStaticRate1 = llStaticRate1;
    this.llStaticRate10 = llStaticRate10;
    this.llStaticRate2 = llStaticRate2;
    this.llStaticRate5 = llStaticRate5;
    this.rbStaticRate1 = rbStaticRate1;
    this.rbStaticRate10 = rbStaticRate10;
    this.rbStaticRate2 = rbStaticRate2;
    this.rbStaticRate5 = rbStaticRate5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKinematicRateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent LayoutInflater cannot build layout params for the root, so its layout_
    // attributes in the XML are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKinematicRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root itself; any attaching happens on
    // the next line under the caller's control.
    View root = inflater.inflate(R.layout.dialog_kinematic_rate, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKinematicRateBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup so that, after a break, it holds the id that was not found.
    int id;
    missingId: {
      // Lookups run in constructor-argument order and stop at the first miss, so if several views
      // are absent only the first is reported.
      id = R.id.btn_static_rate_cancel;
      MaterialButton btnStaticRateCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnStaticRateCancel == null) {
        break missingId;
      }

      id = R.id.btn_static_rate_save;
      MaterialButton btnStaticRateSave = ViewBindings.findChildViewById(rootView, id);
      if (btnStaticRateSave == null) {
        break missingId;
      }

      id = R.id.ll_static_rate;
      LinearLayout llStaticRate = ViewBindings.findChildViewById(rootView, id);
      if (llStaticRate == null) {
        break missingId;
      }

      id = R.id.ll_static_rate1;
      LinearLayout llStaticRate1 = ViewBindings.findChildViewById(rootView, id);
      if (llStaticRate1 == null) {
        break missingId;
      }

      id = R.id.ll_static_rate10;
      LinearLayout llStaticRate10 = ViewBindings.findChildViewById(rootView, id);
      if (llStaticRate10 == null) {
        break missingId;
      }

      id = R.id.ll_static_rate2;
      LinearLayout llStaticRate2 = ViewBindings.findChildViewById(rootView, id);
      if (llStaticRate2 == null) {
        break missingId;
      }

      id = R.id.ll_static_rate5;
      LinearLayout llStaticRate5 = ViewBindings.findChildViewById(rootView, id);
      if (llStaticRate5 == null) {
        break missingId;
      }

      id = R.id.rb_static_rate1;
      RadioButton rbStaticRate1 = ViewBindings.findChildViewById(rootView, id);
      if (rbStaticRate1 == null) {
        break missingId;
      }

      id = R.id.rb_static_rate10;
      RadioButton rbStaticRate10 = ViewBindings.findChildViewById(rootView, id);
      if (rbStaticRate10 == null) {
        break missingId;
      }

      id = R.id.rb_static_rate2;
      RadioButton rbStaticRate2 = ViewBindings.findChildViewById(rootView, id);
      if (rbStaticRate2 == null) {
        break missingId;
      }

      id = R.id.rb_static_rate5;
      RadioButton rbStaticRate5 = ViewBindings.findChildViewById(rootView, id);
      if (rbStaticRate5 == null) {
        break missingId;
      }

      // The root is cast without a check; a root that is not a ConstraintLayout throws
      // ClassCastException here, after every lookup has succeeded.
      return new DialogKinematicRateBinding((ConstraintLayout) rootView, btnStaticRateCancel,
          btnStaticRateSave, llStaticRate, llStaticRate1, llStaticRate10, llStaticRate2,
          llStaticRate5, rbStaticRate1, rbStaticRate10, rbStaticRate2, rbStaticRate5);
    }
    // For example, if rb_static_rate10 is missing the break leaves id at R.id.rb_static_rate10 and
    // the message ends in com.dorreza.pigobeta:id/rb_static_rate10.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
