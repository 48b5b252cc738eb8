/*
 * Holds typed references to the views of the fragment_pimu_test layout. The inflate overloads
 * build the layout and pass its root to bind. bind finds six child views by id, one of them the
 * custom PimuAttitudeSceneView, and hands them to the private constructor. A missing view makes
 * bind throw a NullPointerException that names it, and a root that is not a ConstraintLayout fails
 * the cast when the binding is built.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dorreza.pigobeta.R;
import com.dorreza.pigobeta.ui.pimu_test.PimuAttitudeSceneView;

public final class FragmentPimuTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnPimuTestBack;

  @NonNull
  public final MaterialCardView cvPimuTest;

  @NonNull
  public final TextView tvPimuTestStatus;

  @NonNull
  public final TextView tvPimuTestTitle;

  @NonNull
  public final View vPimuTestDivider;

  /**
   * Typed as PimuAttitudeSceneView, so the layout must declare that class under
   * view_pimu_test_scene; any other class there fails the inferred cast in bind with
   * ClassCastException.
   */
  @NonNull
  public final PimuAttitudeSceneView viewPimuTestScene;

  private FragmentPimuTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnPimuTestBack, @NonNull MaterialCardView cvPimuTest,
      @NonNull TextView tvPimuTestStatus, @NonNull TextView tvPimuTestTitle,
      @NonNull View vPimuTestDivider, @NonNull PimuAttitudeSceneView viewPimuTestScene) {
    this.rootView = rootView;
    this.btnPimuTestBack = btnPimuTestBack;
    this.cvPimuTest = cvPimuTest;
    this.tvPimuTestStatus = tvPimuTestStatus;
    this.tvPimuTestTitle = tvPimuTestTitle;
    this.vPimuTestDivider = vPimuTestDivider;
    this.viewPimuTestScene = viewPimuTestScene;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPimuTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPimuTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives layout params that fit parent; addView
    // below attaches only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_pimu_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPimuTestBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups go in alphabetical order (btn, cv, tv, tv, v, view), and a full pass returns from
    // inside the block, so the code after it runs only after a break.
    missingId: {
      id = R.id.btn_pimu_test_back;
      ImageButton btnPimuTestBack = ViewBindings.findChildViewById(rootView, id);
      if (btnPimuTestBack == null) {
        break missingId;
      }

      id = R.id.cv_pimu_test;
      MaterialCardView cvPimuTest = ViewBindings.findChildViewById(rootView, id);
      if (cvPimuTest == null) {
        break missingId;
      }

      id = R.id.tv_pimu_test_status;
      TextView tvPimuTestStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPimuTestStatus == null) {
        break missingId;
      }

      id = R.id.tv_pimu_test_title;
      TextView tvPimuTestTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPimuTestTitle == null) {
        break missingId;
      }

      id = R.id.v_pimu_test_divider;
      View vPimuTestDivider = ViewBindings.findChildViewById(rootView, id);
      if (vPimuTestDivider == null) {
        break missingId;
      }

      id = R.id.view_pimu_test_scene;
      PimuAttitudeSceneView viewPimuTestScene = ViewBindings.findChildViewById(rootView, id);
      if (viewPimuTestScene == null) {
        break missingId;
      }

      // Reached only after all six views were found; the ConstraintLayout cast is the last check
      // and throws ClassCastException for any other root.
      return new FragmentPimuTestBinding((ConstraintLayout) rootView, btnPimuTestBack, cvPimuTest,
          tvPimuTestStatus, tvPimuTestTitle, vPimuTestDivider, viewPimuTestScene);
    }
    // A layout without view_pimu_test_scene reports
    // com.dorreza.pigobeta:id/view_pimu_test_scene.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
