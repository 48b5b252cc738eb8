/*
 * Binds the views of the item_scan layout, rooted at a MaterialCardView, into one object: a
 * ConstraintLayout and three text views. inflate creates the tree from R.layout.item_scan and
 * hands the root to bind. bind finds each child by id in a fixed order and throws a
 * NullPointerException naming the first one that is absent. Every reference is final and is set in
 * the private constructor.
 */
package com.dorreza.pigobeta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dorreza.pigobeta.R;

public final class ItemScanBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ConstraintLayout clItemScan;

  @NonNull
  public final TextView tvItemScanAddress;

  @NonNull
  public final TextView tvItemScanName;

  @NonNull
  public final TextView tvItemScanRssi;

  private ItemScanBinding(@NonNull MaterialCardView rootView,
      @NonNull ConstraintLayout clItemScan, @NonNull TextView tvItemScanAddress,
      @NonNull TextView tvItemScanName, @NonNull TextView tvItemScanRssi) {
    this.rootView = rootView;
    this.clItemScan = clItemScan;
    this.tvItemScanAddress = tvItemScanAddress;
    this.tvItemScanName = tvItemScanName;
    this.tvItemScanRssi = tvItemScanRssi;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. Attaching happens separately below, so bind always receives
    // the card itself and not the parent.
    View root = inflater.inflate(R.layout.item_scan, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent makes this line throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScanBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its id is reported below.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing only the earliest appears in
      // the exception. For example, tv_item_scan_address is reported before tv_item_scan_name.
      id = R.id.cl_item_scan;
      ConstraintLayout clItemScan = ViewBindings.findChildViewById(rootView, id);
      if (clItemScan == null) {
        break missingId;
      }

      id = R.id.tv_item_scan_address;
      TextView tvItemScanAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvItemScanAddress == null) {
        break missingId;
      }

      id = R.id.tv_item_scan_name;
      TextView tvItemScanName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemScanName == null) {
        break missingId;
      }

      id = R.id.tv_item_scan_rssi;
      TextView tvItemScanRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvItemScanRssi == null) {
        break missingId;
      }

      // The root must be a MaterialCardView. Any other root type makes bind throw
      // ClassCastException after all four lookups succeed.
      return new ItemScanBinding((MaterialCardView) rootView, clItemScan, tvItemScanAddress,
          tvItemScanName, tvItemScanRssi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
