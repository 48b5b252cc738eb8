/*
 * Holds typed references to the views of the fragment_scan layout so callers reach them without
 * repeated lookups. The inflate methods build the view tree from R.layout.fragment_scan and pass
 * its root to bind. bind looks up each required child by id and either returns a binding holding
 * all eight or throws, naming the first id it could not find. bind casts the root to
 * ConstraintLayout, so it expects a view of that type. Every field is set once in the private
 * constructor and never reassigned.
 */
package com.dorreza.pigobeta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorreza.pigobeta.R;

public final class FragmentScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnScanRefresh;

  @NonNull
  public final ConstraintLayout clScanContent;

  @NonNull
  public final RecyclerView rvScan;

  @NonNull
  public final TextView tvScanCount;

  @NonNull
  public final TextView tvScanEmpty;

  @NonNull
  public final TextView tvScanStatus;

  @NonNull
  public final TextView tvScanTitle;

  @NonNull
  public final View vScanDivider;

  private FragmentScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnScanRefresh, @NonNull ConstraintLayout clScanContent,
      @NonNull RecyclerView rvScan, @NonNull TextView tvScanCount, @NonNull TextView tvScanEmpty,
      @NonNull TextView tvScanStatus, @NonNull TextView tvScanTitle, @NonNull View vScanDivider) {
    this.rootView = rootView;
    this.btnScanRefresh = btnScanRefresh;
    this.clScanContent = clScanContent;
    this.rvScan = rvScan;
    this.tvScanCount = tvScanCount;
    this.tvScanEmpty = tvScanEmpty;
    this.tvScanStatus = tvScanStatus;
    this.tvScanTitle = tvScanTitle;
    this.vScanDivider = vScanDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's own layout_ attributes have no container to be resolved
    // against and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachToParent is true. The parent only
    // supplies layout params here. Attaching is done by hand below, so the root handed to bind is
    // the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.fragment_scan, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its id is reported below.
    int id;
    missingId: {
      // id is updated before each lookup so that, after a break, it still holds the id that
      // failed. For example, if rv_scan is absent, the first two lookups succeed, id ends as
      // R.id.rv_scan, and the message names that resource.
      id = R.id.btn_scan_refresh;
      ImageButton btnScanRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnScanRefresh == null) {
        break missingId;
      }

      id = R.id.cl_scan_content;
      ConstraintLayout clScanContent = ViewBindings.findChildViewById(rootView, id);
      if (clScanContent == null) {
        break missingId;
      }

      id = R.id.rv_scan;
      RecyclerView rvScan = ViewBindings.findChildViewById(rootView, id);
      if (rvScan == null) {
        break missingId;
      }

      id = R.id.tv_scan_count;
      TextView tvScanCount = ViewBindings.findChildViewById(rootView, id);
      if (tvScanCount == null) {
        break missingId;
      }

      id = R.id.tv_scan_empty;
      TextView tvScanEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvScanEmpty == null) {
        break missingId;
      }

      id = R.id.tv_scan_status;
      TextView tvScanStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvScanStatus == null) {
        break missingId;
      }

      id = R.id.tv_scan_title;
      TextView tvScanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvScanTitle == null) {
        break missingId;
      }

      id = R.id.v_scan_divider;
      View vScanDivider = ViewBindings.findChildViewById(rootView, id);
      if (vScanDivider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // eight children were found.
      return new FragmentScanBinding((ConstraintLayout) rootView, btnScanRefresh, clScanContent,
          rvScan, tvScanCount, tvScanEmpty, tvScanStatus, tvScanTitle, vScanDivider);
    }
    // Reached only through a break. It turns the numeric id into its full resource name, in
    // package:type/entry form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, means callers of bind and inflate never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
