/*
 * Shows a rate picker dialog with three choices (1, 2 and 4) and passes the chosen rate back to
 * its caller. Row clicks send the picked value to StaticRateVM through setup, and the radio
 * buttons are checked to match whatever staticRateFlow emits. Save asks the view model to save;
 * when saveRateFlow emits, the dialog posts that rate as a fragment result and closes. The
 * starting rate comes from the "rtcm_rate" argument.
 */
package com.dorreza.pigobeta.ui.main_device.settings.rtcm_rate

import android.graphics.Color
import androidx.fragment.app.DialogFragment
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import com.dorreza.pigobeta.databinding.DialogRtcmRateBinding
import com.dorreza.pigobeta.ui.main_device.settings.static_rate.StaticRateVM
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(DialogFragment::class)
class RtcmRateDialog : Hilt_RtcmRateDialog() {

    private var _binding: DialogRtcmRateBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Falls back to 1 only when there are no arguments; if a bundle exists without the key, getInt
     * returns 0.
     */
    private val currentRtcmRate by lazy { arguments?.getInt("rtcm_rate") ?: 1 }

    private val rtcmRateVM: StaticRateVM by viewModels()

    companion object {
        const val RTCM_RATE_REQUEST_KEY = "RTCM_RATE_REQUEST_KEY"
        const val RTCM_RATE_KEY = "RTCM_RATE_KEY"
    }

    override fun onResume() {
        super.onResume()
        // The window exists once the dialog is shown, so its background and full-width layout are
        // set here.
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
        _binding = DialogRtcmRateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.llRtcmRate1.setOnClickListener { rtcmRateVM.setup(1) }
        binding.llRtcmRate2.setOnClickListener { rtcmRateVM.setup(2) }
        binding.llRtcmRate4.setOnClickListener { rtcmRateVM.setup(4) }

        binding.btnRtcmRateSave.setOnClickListener { rtcmRateVM.save() }

        binding.btnRtcmRateCancel.setOnClickListener { dismiss() }

        // Only 1, 2 and 4 are handled; any other value, such as 0, leaves the radio buttons as
        // they were.
        rtcmRateVM.staticRateFlow.asLiveData().observe(viewLifecycleOwner) { rate ->
            when (rate) {
                1 -> {
                    binding.rbRtcmRate1.isChecked = true
                    binding.rbRtcmRate2.isChecked = false
                    binding.rbRtcmRate4.isChecked = false
                }
                2 -> {
                    binding.rbRtcmRate1.isChecked = false
                    binding.rbRtcmRate2.isChecked = true
                    binding.rbRtcmRate4.isChecked = false
                }
                4 -> {
                    binding.rbRtcmRate1.isChecked = false
                    binding.rbRtcmRate2.isChecked = false
                    binding.rbRtcmRate4.isChecked = true
                }
            }
        }

        // Each emission sends the rate under RTCM_RATE_KEY to whoever listens on
        // RTCM_RATE_REQUEST_KEY, then closes the dialog.
        rtcmRateVM.saveRateFlow.asLiveData().observe(viewLifecycleOwner) { rate ->
            setFragmentResult(RTCM_RATE_REQUEST_KEY, bundleOf(RTCM_RATE_KEY to rate))
            dismiss()
        }

        // Seeds the view model with the passed rate, after both observers are registered.
        rtcmRateVM.setup(currentRtcmRate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so no destroyed view stays referenced.
        _binding = null
    }
}
