/*
 * Shows a dialog where the user picks one of four rates (1, 2, 5 or 10) and hands the choice back
 * to the calling fragment as a fragment result. The starting rate comes from the arguments and is
 * passed to KinematicRateVM.setup, as is each row click. The dialog observes kinematicRateFlow and
 * checks the matching radio button. Save makes the view model emit on saveRateFlow, which posts
 * the result and dismisses. Cancel dismisses without posting anything.
 */
package com.dorreza.pigobeta.ui.main_device.settings.kinematic_rate

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import com.dorreza.pigobeta.databinding.DialogKinematicRateBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(DialogFragment::class)
class KinematicRateDialog : Hilt_KinematicRateDialog() {

  /**
   * The caller listens under KINEMATIC_RATE_REQUEST_KEY and reads the chosen Int under
   * KINEMATIC_RATE_KEY.
   */
  companion object {
    const val KINEMATIC_RATE_REQUEST_KEY = "KINEMATIC_RATE_REQUEST_KEY"
    const val KINEMATIC_RATE_KEY = "KINEMATIC_RATE_KEY"
  }

  /**
   * Non-null only between onCreateView and onDestroyView; reading binding outside that span
   * throws.
   */
  private var _binding: DialogKinematicRateBinding? = null
  private val binding: DialogKinematicRateBinding
    get() = _binding!!

  /**
   * Read once. With no arguments it is 1, but with arguments lacking "static_rate" getInt gives 0,
   * which matches no branch below, so no button starts checked.
   */
  private val currentKinematicRate: Int by lazy { arguments?.getInt("static_rate") ?: 1 }

  private val kinematicRateVM by viewModels<KinematicRateVM>()

  override fun onResume() {
    super.onResume()

    // The transparent window background lets the layout's own background show; the width fills the
    // screen and the height wraps the content.
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog?.window?.setLayout(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = DialogKinematicRateBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    binding.llStaticRate1.setOnClickListener {
      kinematicRateVM.setup(1)
    }
    binding.llStaticRate2.setOnClickListener {
      kinematicRateVM.setup(2)
    }
    binding.llStaticRate5.setOnClickListener {
      kinematicRateVM.setup(5)
    }
    binding.llStaticRate10.setOnClickListener {
      kinematicRateVM.setup(10)
    }

    binding.btnStaticRateSave.setOnClickListener {
      kinematicRateVM.save()
    }

    binding.btnStaticRateCancel.setOnClickListener {
      dismiss()
    }

    // Each accepted value checks exactly one of the four buttons and clears the rest; any other
    // value leaves them as they were.
    kinematicRateVM.kinematicRateFlow.asLiveData().observe(viewLifecycleOwner) {
      when (it) {
        1 -> {
          binding.rbStaticRate1.isChecked = true
          binding.rbStaticRate2.isChecked = false
          binding.rbStaticRate5.isChecked = false
          binding.rbStaticRate10.isChecked = false
        }
        2 -> {
          binding.rbStaticRate1.isChecked = false
          binding.rbStaticRate2.isChecked = true
          binding.rbStaticRate5.isChecked = false
          binding.rbStaticRate10.isChecked = false
        }
        5 -> {
          binding.rbStaticRate1.isChecked = false
          binding.rbStaticRate2.isChecked = false
          binding.rbStaticRate5.isChecked = true
          binding.rbStaticRate10.isChecked = false
        }
        10 -> {
          binding.rbStaticRate1.isChecked = false
          binding.rbStaticRate2.isChecked = false
          binding.rbStaticRate5.isChecked = false
          binding.rbStaticRate10.isChecked = true
        }
      }
    }

    // For example, tapping the row for 5 and then Save posts a bundle with KINEMATIC_RATE_KEY = 5
    // before closing.
    kinematicRateVM.saveRateFlow.asLiveData().observe(viewLifecycleOwner) {
      setFragmentResult(KINEMATIC_RATE_REQUEST_KEY, bundleOf(KINEMATIC_RATE_KEY to it))
      dismiss()
    }

    // Runs on every view creation, so a recreated view starts again from the argument value rather
    // than the last click.
    kinematicRateVM.setup(currentKinematicRate)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }
}
