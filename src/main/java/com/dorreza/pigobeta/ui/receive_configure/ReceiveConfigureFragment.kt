/*
 * Lets the user scan for Netcast transmitters, pick one from a list and save its MAC through
 * ReceiveConfigureVM. States from scanFlow drive the progress indicator, the list and the empty
 * text. Every save result on saveFlow posts a fragment result under REQUEST_KEY, then navigates up
 * on success or shows the error. The selected transmitter and the isSaving flag together decide
 * which buttons are enabled, so updateSaveButton must run after either one changes.
 */
package com.dorreza.pigobeta.ui.receive_configure

import android.graphics.drawable.ColorDrawable
import androidx.fragment.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.databinding.FragmentReceiveConfigureBinding
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.DeviceErrorFormatter
import com.dorreza.pigobeta.service.device.transport.NetcastTransmitter
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class ReceiveConfigureFragment : Hilt_ReceiveConfigureFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentReceiveConfigureBinding? = null
    private val binding: FragmentReceiveConfigureBinding
        get() = _binding!!

    private val receiveConfigureVM: ReceiveConfigureVM by viewModels()
    /**
     * Stays null until a row is tapped, so Save stays disabled until then.
     */
    private var selectedTransmitter: NetcastTransmitter? = null
    /**
     * Kept as a field so the scan observer can see it and avoid re-enabling Scan while a save is
     * pending.
     */
    private var isSaving = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentReceiveConfigureBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = NetcastTransmitterAdapter().apply {
            // A tap only records the choice and refreshes the Save button; nothing is sent until
            // Save is pressed.
            onItemClick = { transmitter ->
                selectedTransmitter = transmitter
                updateSaveButton()
            }
        }

        binding.rvReceiveConfigureTransmitters.apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        binding.btnReceiveConfigureScan.setOnClickListener {
            // Clears the selection before rescanning, so a MAC from the old list cannot be saved
            // once the list is replaced.
            selectedTransmitter = null
            updateSaveButton()
            receiveConfigureVM.scan()
        }

        binding.btnReceiveConfigureCancel.setOnClickListener {
            findNavController().navigateUp()
        }

        binding.btnReceiveConfigureSave.setOnClickListener {
            // Does nothing when no row is selected.
            selectedTransmitter?.let {
                setSaving(true)
                receiveConfigureVM.save(it.mac)
            }
        }

        receiveConfigureVM.scanFlow.asLiveData().observe(viewLifecycleOwner) { state ->
            binding.piReceiveConfigureScan.isVisible = state.isLoading
            // Scan is enabled only when neither a scan nor a save is running.
            binding.btnReceiveConfigureScan.isEnabled = !state.isLoading && !isSaving

            when (val result = state.result) {
                is CommandResult.Success -> {
                    adapter.updateItems(result.data)
                    // The empty text appears only after loading ends with no items; while loading
                    // with an empty list, neither the text nor the list shows.
                    binding.tvReceiveConfigureEmpty.isVisible = !state.isLoading && result.data.isEmpty()
                    binding.rvReceiveConfigureTransmitters.isVisible = result.data.isNotEmpty()
                }
                is CommandResult.Error -> {
                    adapter.updateItems(emptyList())
                    binding.tvReceiveConfigureEmpty.isVisible = false
                    binding.rvReceiveConfigureTransmitters.isVisible = false
                    showCommandError(result)
                }
                // No scan result yet, so the list is shown, still without items, and the empty
                // text stays hidden.
                null -> {
                    binding.tvReceiveConfigureEmpty.isVisible = false
                    binding.rvReceiveConfigureTransmitters.isVisible = true
                }
            }
        }

        receiveConfigureVM.saveFlow.asLiveData().observe(viewLifecycleOwner) { result ->
            setSaving(false)
            // Posted for errors as well as successes, so the listener is told on every save
            // attempt that reaches this observer.
            parentFragmentManager.setFragmentResult(
                REQUEST_KEY,
                bundleOf(UPDATED_KEY to true)
            )
            when (result) {
                is CommandResult.Success -> findNavController().navigateUp()
                is CommandResult.Error -> showCommandError(result)
            }
        }
    }

    override fun onDestroyView() {
        // Dropped here because the fragment can outlive its view, and a stale binding would hold
        // the destroyed views.
        _binding = null
        super.onDestroyView()
    }

    private fun setSaving(saving: Boolean) {
        isSaving = saving
        binding.btnReceiveConfigureScan.isEnabled = !saving
        binding.btnReceiveConfigureCancel.isEnabled = !saving
        updateSaveButton()
    }

    private fun updateSaveButton() {
        binding.btnReceiveConfigureSave.isEnabled = selectedTransmitter != null && !isSaving
        // Shows SAVING while a save is pending and SAVE otherwise.
        binding.btnReceiveConfigureSave.text = if (isSaving) "SAVING" else "SAVE"
    }

    private fun formatCommandError(error: CommandResult.Error): String =
        DeviceErrorFormatter.format(error)

    private fun showCommandError(error: CommandResult.Error) {
        // Errors with a known message get a modal dialog; any other error gets a short snackbar
        // with the formatted text.
        val message = DeviceErrorFormatter.knownMessage(error)
        if (message != null) {
            val dialog = MaterialAlertDialogBuilder(requireContext())
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
            // The colours are set after show(), because the window and the message and button
            // views are reached only through the shown dialog.
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            )
            dialog.findViewById<TextView>(android.R.id.message)
                ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blackColor))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.yellowColor))
        } else {
            Snackbar.make(binding.root, formatCommandError(error), Snackbar.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val REQUEST_KEY = "receive_configure_result"
        const val UPDATED_KEY = "updated"
    }
}
