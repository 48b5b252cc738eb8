/*
 * Holds typed references to the views of the fragment_firmware layout, so callers use a field for
 * each widget instead of looking it up by id. Either inflate overload builds the layout and passes
 * its root to bind. bind can also be called directly on a root that is already inflated. bind
 * finds twenty-four child views by id and passes them to the private constructor, so no binding
 * exists with a null field. A missing view stops bind with a NullPointerException that names it,
 * and a root that is not a ConstraintLayout fails the cast when the binding is built.
 */
package com.dorreza.pigobeta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dorreza.pigobeta.R;

/**
 * Every field is final and set once by the private constructor, and bind is the only caller of
 * that constructor, so the binding does not change after bind returns it.
 */
public final class FragmentFirmwareBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is typed as ConstraintLayout because bind
   * casts the root it receives to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnFirmwareBack;

  @NonNull
  public final MaterialButton btnFirmwareDownload;

  @NonNull
  public final MaterialButton btnFirmwareUpdate;

  /**
   * The binding keeps only the view objects, so a check box's checked state is read from the view
   * when it is needed and is not cached here.
   */
  @NonNull
  public final MaterialCheckBox cbFirmwareBetaUpdate;

  @NonNull
  public final MaterialCheckBox cbFirmwareSlowUpdate;

  @NonNull
  public final CircularProgressIndicator cpiFirmwareUpdateWaiting;

  @NonNull
  public final MaterialCardView cvFirmware;

  @NonNull
  public final LinearLayout llFirmwareDeviceInfo;

  /**
   * Bound like any other child, so a caller that scrolls this view or reads its scroll position
   * uses the same instance that sits inside the root.
   */
  @NonNull
  public final NestedScrollView nsvFirmwareContent;

  @NonNull
  public final LinearProgressIndicator piFirmware;

  @NonNull
  public final TextView tvFirmwareBadge;

  @NonNull
  public final TextView tvFirmwareCurrentVersion;

  @NonNull
  public final TextView tvFirmwareCurrentVersionLabel;

  @NonNull
  public final TextView tvFirmwareDescription;

  @NonNull
  public final TextView tvFirmwareName;

  @NonNull
  public final TextView tvFirmwareNameLabel;

  @NonNull
  public final TextView tvFirmwarePowerWarning;

  @NonNull
  public final TextView tvFirmwareSerialNumber;

  @NonNull
  public final TextView tvFirmwareSerialNumberLabel;

  @NonNull
  public final TextView tvFirmwareStatus;

  @NonNull
  public final TextView tvFirmwareTitle;

  @NonNull
  public final TextView tvFirmwareTransferProgress;

  @NonNull
  public final TextView tvFirmwareUpdateResult;

  /**
   * Declared as plain View, so any widget class placed under v_firmware_divider satisfies the
   * lookup; only its absence fails.
   */
  @NonNull
  public final View vFirmwareDivider;

  /**
   * Parameters follow the same alphabetical order in which bind finds the views. Several
   * neighbours share a type, such as the two MaterialButtons or the thirteen TextViews, so
   * swapping two of them would still compile but bind the wrong view.
   */
  private FragmentFirmwareBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnFirmwareBack, @NonNull MaterialButton btnFirmwareDownload,
      @NonNull MaterialButton btnFirmwareUpdate, @NonNull MaterialCheckBox cbFirmwareBetaUpdate,
      @NonNull MaterialCheckBox cbFirmwareSlowUpdate,
      @NonNull CircularProgressIndicator cpiFirmwareUpdateWaiting,
      @NonNull MaterialCardView cvFirmware, @NonNull LinearLayout llFirmwareDeviceInfo,
      @NonNull NestedScrollView nsvFirmwareContent, @NonNull LinearProgressIndicator piFirmware,
      @NonNull TextView tvFirmwareBadge, @NonNull TextView tvFirmwareCurrentVersion,
      @NonNull TextView tvFirmwareCurrentVersionLabel, @NonNull TextView tvFirmwareDescription,
      @NonNull TextView tvFirmwareName, @NonNull TextView tvFirmwareNameLabel,
      @NonNull TextView tvFirmwarePowerWarning, @NonNull TextView tvFirmwareSerialNumber,
      @NonNull TextView tvFirmwareSerialNumberLabel, @NonNull TextView tvFirmwareStatus,
      @NonNull TextView tvFirmwareTitle, @NonNull TextView tvFirmwareTransferProgress,
      @NonNull TextView tvFirmwareUpdateResult, @NonNull View vFirmwareDivider) {
    this.rootView = rootView;
    this.btnFirmwareBack = btnFirmwareBack;
    this.btnFirmwareDownload = btnFirmwareDownload;
    this.btnFirmwareUpdate = btnFirmwareUpdate;
    this.cbFirmwareBetaUpdate = cbFirmwareBetaUpdate;
    this.cbFirmwareSlowUpdate = cbFirmwareSlowUpdate;
    this.cpiFirmwareUpdateWaiting = cpiFirmwareUpdateWaiting;
    this.cvFirmware = cvFirmware;
    this.llFirmwareDeviceInfo = llFirmwareDeviceInfo;
    this.nsvFirmwareContent = nsvFirmwareContent;
    this.piFirmware = piFirmware;
    this.tvFirmwareBadge = tvFirmwareBadge;
    this.tvFirmwareCurrentVersion = tvFirmwareCurrentVersion;
    this.tvFirmwareCurrentVersionLabel = tvFirmwareCurrentVersionLabel;
    this.tvFirmwareDescription = tvFirmwareDescription;
    this.tvFirmwareName = tvFirmwareName;
    this.tvFirmwareNameLabel = tvFirmwareNameLabel;
    this.tvFirmwarePowerWarning = tvFirmwarePowerWarning;
    this.tvFirmwareSerialNumber = tvFirmwareSerialNumber;
    this.tvFirmwareSerialNumberLabel = tvFirmwareSerialNumberLabel;
    this.tvFirmwareStatus = tvFirmwareStatus;
    this.tvFirmwareTitle = tvFirmwareTitle;
    this.tvFirmwareTransferProgress = tvFirmwareTransferProgress;
    this.tvFirmwareUpdateResult = tvFirmwareUpdateResult;
    this.vFirmwareDivider = vFirmwareDivider;
  }

  /**
   * Returns the same object that bind received, so the view tree a caller puts on screen is the
   * one whose children the fields point to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout params come only from the layout file and
   * nothing is attached; the caller must add getRoot to a container itself.
   */
  @NonNull
  public static FragmentFirmwareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirmwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that suit that
    // parent, and returns the layout root rather than parent; attaching is left to the addView
    // below.
    View root = inflater.inflate(R.layout.fragment_firmware, parent, false);
    // When attachToParent is true a non-null parent is required, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Lookups run in alphabetical order of id. For example, if both tv_firmware_badge and
   * v_firmware_divider are absent, the break happens at tv_firmware_badge, the later lookups never
   * run, and only that name appears in the message.
   */
  @NonNull
  public static FragmentFirmwareBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A full pass returns from inside this labeled block, so the code after its closing brace runs
    // only after a break.
    missingId: {
      // id is set before each lookup, not after, so after a break it still holds the id that
      // failed.
      id = R.id.btn_firmware_back;
      // The return type is inferred from the declared ImageButton, so a view of another class
      // under this id throws ClassCastException at this assignment instead of reaching the null
      // check.
      ImageButton btnFirmwareBack = ViewBindings.findChildViewById(rootView, id);
      if (btnFirmwareBack == null) {
        break missingId;
      }

      id = R.id.btn_firmware_download;
      MaterialButton btnFirmwareDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnFirmwareDownload == null) {
        break missingId;
      }

      id = R.id.btn_firmware_update;
      MaterialButton btnFirmwareUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnFirmwareUpdate == null) {
        break missingId;
      }

      id = R.id.cb_firmware_beta_update;
      MaterialCheckBox cbFirmwareBetaUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cbFirmwareBetaUpdate == null) {
        break missingId;
      }

      id = R.id.cb_firmware_slow_update;
      MaterialCheckBox cbFirmwareSlowUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cbFirmwareSlowUpdate == null) {
        break missingId;
      }

      id = R.id.cpi_firmware_update_waiting;
      CircularProgressIndicator cpiFirmwareUpdateWaiting = ViewBindings.findChildViewById(rootView, id);
      if (cpiFirmwareUpdateWaiting == null) {
        break missingId;
      }

      id = R.id.cv_firmware;
      MaterialCardView cvFirmware = ViewBindings.findChildViewById(rootView, id);
      if (cvFirmware == null) {
        break missingId;
      }

      id = R.id.ll_firmware_device_info;
      LinearLayout llFirmwareDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (llFirmwareDeviceInfo == null) {
        break missingId;
      }

      id = R.id.nsv_firmware_content;
      NestedScrollView nsvFirmwareContent = ViewBindings.findChildViewById(rootView, id);
      if (nsvFirmwareContent == null) {
        break missingId;
      }

      id = R.id.pi_firmware;
      LinearProgressIndicator piFirmware = ViewBindings.findChildViewById(rootView, id);
      if (piFirmware == null) {
        break missingId;
      }

      // The thirteen TextView lookups from here on share one type, so exchanging two ids among
      // them still compiles and binds a field to the wrong text.
      id = R.id.tv_firmware_badge;
      TextView tvFirmwareBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareBadge == null) {
        break missingId;
      }

      id = R.id.tv_firmware_current_version;
      TextView tvFirmwareCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareCurrentVersion == null) {
        break missingId;
      }

      id = R.id.tv_firmware_current_version_label;
      TextView tvFirmwareCurrentVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareCurrentVersionLabel == null) {
        break missingId;
      }

      id = R.id.tv_firmware_description;
      TextView tvFirmwareDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareDescription == null) {
        break missingId;
      }

      id = R.id.tv_firmware_name;
      TextView tvFirmwareName = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareName == null) {
        break missingId;
      }

      id = R.id.tv_firmware_name_label;
      TextView tvFirmwareNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareNameLabel == null) {
        break missingId;
      }

      id = R.id.tv_firmware_power_warning;
      TextView tvFirmwarePowerWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwarePowerWarning == null) {
        break missingId;
      }

      id = R.id.tv_firmware_serial_number;
      TextView tvFirmwareSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareSerialNumber == null) {
        break missingId;
      }

      id = R.id.tv_firmware_serial_number_label;
      TextView tvFirmwareSerialNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareSerialNumberLabel == null) {
        break missingId;
      }

      id = R.id.tv_firmware_status;
      TextView tvFirmwareStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareStatus == null) {
        break missingId;
      }

      id = R.id.tv_firmware_title;
      TextView tvFirmwareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareTitle == null) {
        break missingId;
      }

      id = R.id.tv_firmware_transfer_progress;
      TextView tvFirmwareTransferProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareTransferProgress == null) {
        break missingId;
      }

      id = R.id.tv_firmware_update_result;
      TextView tvFirmwareUpdateResult = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareUpdateResult == null) {
        break missingId;
      }

      id = R.id.v_firmware_divider;
      View vFirmwareDivider = ViewBindings.findChildViewById(rootView, id);
      if (vFirmwareDivider == null) {
        break missingId;
      }

      // Reached only when all 24 lookups found a view; the cast then throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new FragmentFirmwareBinding((ConstraintLayout) rootView, btnFirmwareBack,
          btnFirmwareDownload, btnFirmwareUpdate, cbFirmwareBetaUpdate, cbFirmwareSlowUpdate,
          cpiFirmwareUpdateWaiting, cvFirmware, llFirmwareDeviceInfo, nsvFirmwareContent,
          piFirmware, tvFirmwareBadge, tvFirmwareCurrentVersion, tvFirmwareCurrentVersionLabel,
          tvFirmwareDescription, tvFirmwareName, tvFirmwareNameLabel, tvFirmwarePowerWarning,
          tvFirmwareSerialNumber, tvFirmwareSerialNumberLabel, tvFirmwareStatus, tvFirmwareTitle,
          tvFirmwareTransferProgress, tvFirmwareUpdateResult, vFirmwareDivider);
    }
    // Turns the int id back into its full name, such as
    // com.dorreza.pigobeta:id/btn_firmware_back, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so neither bind nor the inflate overloads declare it, and
    // nothing here catches it; it reaches whoever called inflate or bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
