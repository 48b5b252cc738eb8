/*
 * Holds typed references to the views of the fragment_receive_configure layout: three buttons, a
 * card, a row layout, a linear progress indicator, a RecyclerView and two texts. Both inflate
 * overloads build the layout and give its root to bind. bind finds the nine child views by id and
 * passes them to the private constructor, or throws a NullPointerException that names the first
 * absent view. The root must be a ConstraintLayout, which bind casts it to, and getRoot returns
 * that same object.
 */
package com.dorreza.pigobeta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dorreza.pigobeta.R;

/**
 * All fields are final and set once by the private constructor, which only bind calls.
 */
public final class FragmentReceiveConfigureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three MaterialButton fields share a type, so the constructor would accept them in any
   * order; bind passes them as cancel, save, scan to match the parameter order.
   */
  @NonNull
  public final MaterialButton btnReceiveConfigureCancel;

  @NonNull
  public final MaterialButton btnReceiveConfigureSave;

  @NonNull
  public final MaterialButton btnReceiveConfigureScan;

  @NonNull
  public final MaterialCardView cvReceiveConfigure;

  @NonNull
  public final LinearLayout llReceiveConfigureButtons;

  @NonNull
  public final LinearProgressIndicator piReceiveConfigureScan;

  /**
   * This class sets no adapter on the RecyclerView, so any items it shows come from code that uses
   * this field.
   */
  @NonNull
  public final RecyclerView rvReceiveConfigureTransmitters;

  @NonNull
  public final TextView tvReceiveConfigureEmpty;

  @NonNull
  public final TextView tvReceiveConfigureTitle;

  /**
   * Parameters follow the alphabetical order in which bind finds the views; the two TextViews are
   * adjacent and share a type, so swapping them would compile but mix up empty text and title.
   */
  private FragmentReceiveConfigureBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnReceiveConfigureCancel,
      @NonNull MaterialButton btnReceiveConfigureSave,
      @NonNull MaterialButton btnReceiveConfigureScan, @NonNull MaterialCardView cvReceiveConfigure,
      @NonNull LinearLayout llReceiveConfigureButtons,
      @NonNull LinearProgressIndicator piReceiveConfigureScan,
      @NonNull RecyclerView rvReceiveConfigureTransmitters,
      @NonNull TextView tvReceiveConfigureEmpty, @NonNull TextView tvReceiveConfigureTitle) {
    this.rootView = rootView;
    this.btnReceiveConfigureCancel = btnReceiveConfigureCancel;
    this.btnReceiveConfigureSave = btnReceiveConfigureSave;
    this.btnReceiveConfigureScan = btnReceiveConfigureScan;
    this.cvReceiveConfigure = cvReceiveConfigure;
    this.llReceiveConfigureButtons = llReceiveConfigureButtons;
    this.piReceiveConfigureScan = piReceiveConfigureScan;
    this.rvReceiveConfigureTransmitters = rvReceiveConfigureTransmitters;
    this.tvReceiveConfigureEmpty = tvReceiveConfigureEmpty;
    this.tvReceiveConfigureTitle = tvReceiveConfigureTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that bind received, so the tree a caller attaches is the one the
    // fields point into.
    return rootView;
  }

  @NonNull
  public static FragmentReceiveConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's layout params come only from the
    // layout file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiveConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation; attaching happens in addView below, and
    // bind then runs after the root is already added.
    View root = inflater.inflate(R.layout.fragment_receive_configure, parent, false);
    // With attachToParent true a non-null parent is required, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceiveConfigureBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A full pass returns from inside this labeled block; the code after it runs only after a
    // break, with id still set to the lookup that failed.
    missingId: {
      id = R.id.btn_receive_configure_cancel;
      MaterialButton btnReceiveConfigureCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnReceiveConfigureCancel == null) {
        break missingId;
      }

      id = R.id.btn_receive_configure_save;
      MaterialButton btnReceiveConfigureSave = ViewBindings.findChildViewById(rootView, id);
      if (btnReceiveConfigureSave == null) {
        break missingId;
      }

      id = R.id.btn_receive_configure_scan;
      MaterialButton btnReceiveConfigureScan = ViewBindings.findChildViewById(rootView, id);
      if (btnReceiveConfigureScan == null) {
        break missingId;
      }

      id = R.id.cv_receive_configure;
      MaterialCardView cvReceiveConfigure = ViewBindings.findChildViewById(rootView, id);
      if (cvReceiveConfigure == null) {
        break missingId;
      }

      id = R.id.ll_receive_configure_buttons;
      LinearLayout llReceiveConfigureButtons = ViewBindings.findChildViewById(rootView, id);
      if (llReceiveConfigureButtons == null) {
        break missingId;
      }

      id = R.id.pi_receive_configure_scan;
      LinearProgressIndicator piReceiveConfigureScan = ViewBindings.findChildViewById(rootView, id);
      if (piReceiveConfigureScan == null) {
        break missingId;
      }

      id = R.id.rv_receive_configure_transmitters;
      // Declared as RecyclerView, so the view under this id must be a RecyclerView or a subclass
      // of it, or the inferred cast throws ClassCastException here.
      RecyclerView rvReceiveConfigureTransmitters = ViewBindings.findChildViewById(rootView, id);
      if (rvReceiveConfigureTransmitters == null) {
        break missingId;
      }

      id = R.id.tv_receive_configure_empty;
      TextView tvReceiveConfigureEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiveConfigureEmpty == null) {
        break missingId;
      }

      id = R.id.tv_receive_configure_title;
      TextView tvReceiveConfigureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiveConfigureTitle == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast then throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new FragmentReceiveConfigureBinding((ConstraintLayout) rootView,
          btnReceiveConfigureCancel, btnReceiveConfigureSave, btnReceiveConfigureScan,
          cvReceiveConfigure, llReceiveConfigureButtons, piReceiveConfigureScan,
          rvReceiveConfigureTransmitters, tvReceiveConfigureEmpty, tvReceiveConfigureTitle);
    }
    // Full resource name, such as
    // com.dorreza.pigobeta:id/rv_receive_configure_transmitters, so the message names the
    // view and not an int.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked and not caught here, so the exception reaches whoever called inflate or bind
    // without any throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
