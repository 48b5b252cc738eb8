/*
 * Lets the user pick one of four fixed rates (1, 2, 5, 50) and returns the pick to the calling
 * screen. Each row click passes its rate to StaticRateVM.setup, which emits it on staticRateFlow,
 * and the observer here redraws the radio buttons from that value. Save makes the view model emit
 * the stored rate on saveRateFlow; that observer publishes it as a fragment result and closes the
 * dialog. The binding exists only between onCreateView and onDestroyView.
 */
package com.dorreza.pigobeta.ui.main_device.settings.static_rate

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
import com.dorreza.pigobeta.databinding.DialogStaticRateBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(DialogFragment::class)
class StaticRateDialog : Hilt_StaticRateDialog() {

    /**
     * A caller listens for the result under STATIC_RATE_REQUEST_KEY and reads the chosen rate as
     * an Int under STATIC_RATE_KEY.
     */
    companion object {
        const val STATIC_RATE_KEY = "STATIC_RATE_KEY"
        const val STATIC_RATE_REQUEST_KEY = "STATIC_RATE_REQUEST_KEY"
    }

    private var _binding: DialogStaticRateBinding? = null
    /**
     * Non-null access to _binding; it throws if read before onCreateView or after onDestroyView.
     */
    private val binding: DialogStaticRateBinding get() = _binding!!
    private val staticRateVM: StaticRateVM by viewModels()

    /**
     * The fallback 1 applies only when the dialog has no arguments at all; a Bundle without
     * "static_rate" makes getInt return 0, which matches no branch of the observer, so no button
     * is checked.
     */
    private val currentStaticRate: Int by lazy {
        arguments?.getInt("static_rate") ?: 1
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume: the transparent background lets the layout's own shape show, and
        // the window spans the full width with its height fitting the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogStaticRateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            llStaticRate1.setOnClickListener { staticRateVM.setup(1) }
            llStaticRate2.setOnClickListener { staticRateVM.setup(2) }
            llStaticRate5.setOnClickListener { staticRateVM.setup(5) }
            llStaticRate50.setOnClickListener { staticRateVM.setup(50) }

            btnStaticRateSave.setOnClickListener { staticRateVM.save() }
            btnStaticRateCancel.setOnClickListener { dismiss() }
        }

        // Checks exactly one button per value, e.g. 5 checks rbStaticRate5 and clears the other
        // three; any value outside 1, 2, 5 and 50 leaves all buttons as they were.
        staticRateVM.staticRateFlow.asLiveData().observe(viewLifecycleOwner) {
            when(it) {
                1 -> {
                    binding.rbStaticRate1.isChecked = true
                    binding.rbStaticRate2.isChecked = false
                    binding.rbStaticRate5.isChecked = false
                    binding.rbStaticRate50.isChecked = false
                }
                2 -> {
                    binding.rbStaticRate1.isChecked = false
                    binding.rbStaticRate2.isChecked = true
                    binding.rbStaticRate5.isChecked = false
                    binding.rbStaticRate50.isChecked = false
                }
                5 -> {
                    binding.rbStaticRate1.isChecked = false
                    binding.rbStaticRate2.isChecked = false
                    binding.rbStaticRate5.isChecked = true
                    binding.rbStaticRate50.isChecked = false
                }
                50 -> {
                    binding.rbStaticRate1.isChecked = false
                    binding.rbStaticRate2.isChecked = false
                    binding.rbStaticRate5.isChecked = false
                    binding.rbStaticRate50.isChecked = true
                }
            }
        }

        // The rate is sent back before dismiss, so the caller receives it even though the dialog
        // closes straight after.
        staticRateVM.saveRateFlow.asLiveData().observe(viewLifecycleOwner) {
            setFragmentResult(STATIC_RATE_REQUEST_KEY, bundleOf(STATIC_RATE_KEY to it))
            dismiss()
        }

        // Seeds the selection only after both observers are registered, so the first value reaches
        // the radio buttons.
        staticRateVM.setup(currentStaticRate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held while the fragment instance lives
        // on.
        _binding = null
    }
}
