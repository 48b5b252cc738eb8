/*
 * Holds the views of the dialog_static_rate layout: two buttons, five linear layouts and four
 * radio buttons as public final fields. inflate inflates the layout detached, attaches it to a
 * parent only when asked, and hands it to bind; bind may also be called on an already inflated
 * view. bind resolves eleven ids in declaration order, breaks out at the first miss and throws
 * with that id's resource name, so a returned binding never holds a null field.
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

public final class DialogStaticRateBinding implements ViewBinding {
  /**
   * Returned by getRoot with the concrete ConstraintLayout type, a narrower return type than
   * ViewBinding declares.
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
  public final LinearLayout llStaticRate2;

  @NonNull
  public final LinearLayout llStaticRate5;

  @NonNull
  public final LinearLayout llStaticRate50;

  @NonNull
  public final RadioButton rbStaticRate1;

  @NonNull
  public final RadioButton rbStaticRate2;

  @NonNull
  public final RadioButton rbStaticRate5;

  @NonNull
  public final RadioButton rbStaticRate50;

  /**
   * Private; bind is its only caller and passes views it has already checked for null.
   */
  private DialogStaticRateBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnStaticRateCancel, @NonNull MaterialButton btnStaticRateSave,
      @NonNull LinearLayout llStaticRate, @NonNull LinearLayout llStaticRate1,
      @NonNull LinearLayout llStaticRate2, @NonNull LinearLayout llStaticRate5,
      @NonNull LinearLayout llStaticRate50, @NonNull RadioButton rbStaticRate1,
      @NonNull RadioButton rbStaticRate2, @NonNull RadioButton rbStaticRate5,
      @NonNull RadioButton rbStaticRate50) {
    this.rootView = rootView;
    this.btnStaticRateCancel = btnStaticRateCancel;
    this.btnStaticRateSave = btnStaticRateSave;
    this.llStaticRate = llStaticRate;
    this.llStaticRate1 = llStaticRate1;
    this.llStaticRate2 = llStaticRate2;
    this.llStaticRate5 = llStaticRate5;
    this.llStaticRate50 = llStaticRate50;
    this.rbStaticRate1 = rbStaticRate1;
    this.rbStaticRate2 = rbStaticRate2;
    this.rbStaticRate5 = rbStaticRate5;
    this.rbStaticRate50 = rbStaticRate50;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStaticRateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent: LayoutInflater then ignores the root's layout_ attributes, and
    // the view comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStaticRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind needs, not the
    // parent; a parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_static_rate, parent, false);
    if (attachToParent) {
      // Dereferences parent, so attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStaticRateBinding bind(@NonNull View rootView) {
    // Updated before each lookup; after a break it still holds the id that was missing.
    int id;
    missingId: {
      // Checks run in constructor order and the first miss skips the rest, so only one absent view
      // is ever reported per call.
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

      id = R.id.ll_static_rate50;
      LinearLayout llStaticRate50 = ViewBindings.findChildViewById(rootView, id);
      if (llStaticRate50 == null) {
        break missingId;
      }

      id = R.id.rb_static_rate1;
      RadioButton rbStaticRate1 = ViewBindings.findChildViewById(rootView, id);
      if (rbStaticRate1 == null) {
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

      id = R.id.rb_static_rate50;
      RadioButton rbStaticRate50 = ViewBindings.findChildViewById(rootView, id);
      if (rbStaticRate50 == null) {
        break missingId;
      }

      // The root is cast without checking its type; a non-ConstraintLayout root throws
      // ClassCastException here once all lookups pass.
      return new DialogStaticRateBinding((ConstraintLayout) rootView, btnStaticRateCancel,
          btnStaticRateSave, llStaticRate, llStaticRate1, llStaticRate2, llStaticRate5,
          llStaticRate50, rbStaticRate1, rbStaticRate2, rbStaticRate5, rbStaticRate50);
    }
    // For example, a missing rb_static_rate50 leaves id at R.id.rb_static_rate50, and the message
    // ends in com.dorreza.pigobeta:id/rb_static_rate50.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
