/*
 * Displays live attitude readings in a scene view, with a back button that navigates up.
 * onCreateView inflates the binding, onViewCreated observes the view model's attitude flow and
 * passes each non-null value to renderAttitude, and onDestroyView drops the binding. The binding
 * is therefore only usable between those two callbacks.
 */
package com.dorreza.pigobeta.ui.pimu_test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import com.dorreza.pigobeta.databinding.FragmentPimuTestBinding
import com.dorreza.pigobeta.service.device.transport.PimuAttitude
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class PimuTestFragment : Hilt_PimuTestFragment() {

    private var _binding: FragmentPimuTestBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private val pimuTestVM: PimuTestVM by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPimuTestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnPimuTestBack.setOnClickListener {
            findNavController().navigateUp()
        }
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so
        // renderAttitude does not touch a cleared binding.
        pimuTestVM.attitudeFlow.asLiveData().observe(viewLifecycleOwner) { attitude ->
            if (attitude != null) renderAttitude(attitude)
        }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private fun renderAttitude(attitude: PimuAttitude) {
        binding.viewPimuTestScene.setAttitude(attitude)
    }
}
