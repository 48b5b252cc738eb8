/*
 * Holds the views of the dialog_rtcm_rate layout: a cancel and a save button, four linear layouts
 * and three radio buttons, exposed as public final fields. Instances come only from bind, reached
 * directly or through inflate, which inflates the layout detached and optionally adds it to the
 * given parent first. bind resolves nine ids in turn and throws at the first one missing, naming
 * it, so every field of a returned binding is set.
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

public final class DialogRtcmRateBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot typed as ConstraintLayout, which narrows ViewBinding's
   * View return type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnRtcmRateCancel;

  @NonNull
  public final MaterialButton btnRtcmRateSave;

  @NonNull
  public final LinearLayout llRtcmRate;

  @NonNull
  public final LinearLayout llRtcmRate1;

  @NonNull
  public final LinearLayout llRtcmRate2;

  @NonNull
  public final LinearLayout llRtcmRate4;

  @NonNull
  public final RadioButton rbRtcmRate1;

  @NonNull
  public final RadioButton rbRtcmRate2;

  @NonNull
  public final RadioButton rbRtcmRate4;

  /**
   * Reachable only from bind, which has null-checked each view before calling it.
   */
  private DialogRtcmRateBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnRtcmRateCancel, @NonNull MaterialButton btnRtcmRateSave,
      @NonNull LinearLayout llRtcmRate, @NonNull LinearLayout llRtcmRate1,
      @NonNull LinearLayout llRtcmRate2, @NonNull LinearLayout llRtcmRate4,
      @NonNull RadioButton rbRtcmRate1, @NonNull RadioButton rbRtcmRate2,
      @NonNull RadioButton rbRtcmRate4) {
    this.rootView = rootView;
    this.btnRtcmRateCancel = btnRtcmRateCancel;
    this.btnRtcmRateSave = btnRtcmRateSave;
    this.llRtcmRate = llRtcmRate;
    this.llRtcmRate1 = llRtcmRate1;
    this.llRtcmRate2 = llRtcmRate2;
    this.llRtcmRate4 = llRtcmRate4;
    this.rbRtcmRate1 = rbRtcmRate1;
    this.rbRtcmRate2 = rbRtcmRate2;
    this.rbRtcmRate4 = rbRtcmRate4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRtcmRateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root's layout_ attributes are not applied and the view
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRtcmRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root, the view bind must
    // receive; a non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_rtcm_rate, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRtcmRateBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the failure path below can report which view was absent.
    int id;
    missingId: {
      // Same order as the constructor parameters; a miss at any step skips every later lookup.
      id = R.id.btn_rtcm_rate_cancel;
      MaterialButton btnRtcmRateCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnRtcmRateCancel == null) {
        break missingId;
      }

      id = R.id.btn_rtcm_rate_save;
      MaterialButton btnRtcmRateSave = ViewBindings.findChildViewById(rootView, id);
      if (btnRtcmRateSave == null) {
        break missingId;
      }

      id = R.id.ll_rtcm_rate;
      LinearLayout llRtcmRate = ViewBindings.findChildViewById(rootView, id);
      if (llRtcmRate == null) {
        break missingId;
      }

      id = R.id.ll_rtcm_rate1;
      LinearLayout llRtcmRate1 = ViewBindings.findChildViewById(rootView, id);
      if (llRtcmRate1 == null) {
        break missingId;
      }

      id = R.id.ll_rtcm_rate2;
      LinearLayout llRtcmRate2 = ViewBindings.findChildViewById(rootView, id);
      if (llRtcmRate2 == null) {
        break missingId;
      }

      id = R.id.ll_rtcm_rate4;
      LinearLayout llRtcmRate4 = ViewBindings.findChildViewById(rootView, id);
      if (llRtcmRate4 == null) {
        break missingId;
      }

      id = R.id.rb_rtcm_rate1;
      RadioButton rbRtcmRate1 = ViewBindings.findChildViewById(rootView, id);
      if (rbRtcmRate1 == null) {
        break missingId;
      }

      id = R.id.rb_rtcm_rate2;
      RadioButton rbRtcmRate2 = ViewBindings.findChildViewById(rootView, id);
      if (rbRtcmRate2 == null) {
        break missingId;
      }

      id = R.id.rb_rtcm_rate4;
      RadioButton rbRtcmRate4 = ViewBindings.findChildViewById(rootView, id);
      if (rbRtcmRate4 == null) {
        break missingId;
      }

      // rootView is cast unchecked, so a root of another view type fails here with
      // ClassCastException rather than a missing-view error.
      return new DialogRtcmRateBinding((ConstraintLayout) rootView, btnRtcmRateCancel,
          btnRtcmRateSave, llRtcmRate, llRtcmRate1, llRtcmRate2, llRtcmRate4, rbRtcmRate1,
          rbRtcmRate2, rbRtcmRate4);
    }
    // If ll_rtcm_rate4 were absent, id would still be R.id.ll_rtcm_rate4 and the message would end
    // in com.dorreza.pigobeta:id/ll_rtcm_rate4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
