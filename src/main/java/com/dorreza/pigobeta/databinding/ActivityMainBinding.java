/*
 * Wraps the activity_main layout in an object whose final fields point straight at its views. The
 * inflate overloads inflate it detached, add it to a parent only on request and pass it to bind,
 * which resolves each required child by id and either builds the binding or throws naming the
 * first id not found. The root serves both as getRoot's value and as the main field.
 */
package com.dorreza.pigobeta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorreza.pigobeta.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView fcvMain;

  @NonNull
  public final FrameLayout flMainVersionBar;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView tvMainVersion;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView fcvMain, @NonNull FrameLayout flMainVersionBar,
      @NonNull ConstraintLayout main, @NonNull TextView tvMainVersion) {
    this.rootView = rootView;
    this.fcvMain = fcvMain;
    this.flMainVersionBar = flMainVersionBar;
    this.main = main;
    this.tvMainVersion = tvMainVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, since parent is dereferenced
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup writes its id here before searching, so after a break id names the view that was
    // absent.
    int id;
    missingId: {
      id = R.id.fcv_main;
      FragmentContainerView fcvMain = ViewBindings.findChildViewById(rootView, id);
      if (fcvMain == null) {
        break missingId;
      }

      id = R.id.fl_main_version_bar;
      FrameLayout flMainVersionBar = ViewBindings.findChildViewById(rootView, id);
      if (flMainVersionBar == null) {
        break missingId;
      }

      // main is not searched for: the root itself is cast, so a root of another type fails with
      // ClassCastException instead of the missing-view error.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tv_main_version;
      TextView tvMainVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvMainVersion == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, fcvMain, flMainVersionBar, main,
          tvMainVersion);
    }
    // getResourceName gives the full package:type/entry form, for example
    // com.dorreza.pigobeta:id/fl_main_version_bar if that view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
