package com.dorreza.pigobeta.ui.main_device

import android.app.Dialog
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import com.google.android.material.snackbar.Snackbar
import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.CommandResult
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainDeviceFragment : Hilt_MainDeviceFragment() {

    private fun hideAllSettingsRows() {
        with(binding) {
            llMainDeviceStaticRate.visibility = View.GONE
            llMainDeviceRtcmRate.visibility = View.GONE
            llMainDeviceRtcmFormat.visibility = View.GONE
            llMainDeviceKinematicRate.visibility = View.GONE
            llMainDeviceGnssConstellations.visibility = View.GONE

            llMainDeviceWifiChannel.visibility = View.GONE
            llMainDeviceWifiPower.visibility = View.GONE
            llMainDeviceWifiStaSsid.visibility = View.GONE
            llMainDeviceWifiStaPsk.visibility = View.GONE
            llWifiPageChannel.visibility = View.GONE
            llWifiPagePower.visibility = View.GONE
            llWifiPageStaSsid.visibility = View.GONE
            llWifiPageStaPsk.visibility = View.GONE

            llMainDeviceK803Compat.visibility = View.GONE
            llMainDevicePimu.visibility = View.GONE
            llMainDeviceSilentMode.visibility = View.GONE
            llMainDeviceVolume.visibility = View.GONE
            llMainDeviceStartupMode.visibility = View.GONE

            llMainDeviceStaticFix.visibility = View.GONE
            llMainDeviceFixedCoords.visibility = View.GONE
            llMainDeviceStaticAntH.visibility = View.GONE

            llMainDeviceSerialFunction.visibility = View.GONE
            llMainDeviceNmeaInterface.visibility = View.GONE
            llMainDeviceNmeaBaudRate.visibility = View.GONE
            llMainDeviceNmeaOutputRate.visibility = View.GONE

            llMainDeviceEvaFunction.visibility = View.GONE
            llMainDeviceEvaPolarity.visibility = View.GONE
            llMainDeviceEvaDebounce.visibility = View.GONE
            llMainDeviceEvbFunction.visibility = View.GONE
            llMainDeviceEvbPolarity.visibility = View.GONE
            llMainDeviceEvbDebounce.visibility = View.GONE
            llMainDeviceEvbPulsePeriod.visibility = View.GONE
        }
    }

    /**
     * Each entry in CONSTELLATION_OPTIONS owns one bit. A row is checked when its bit is set in
     * currentMask; for example, with bits 1 and 4 and a mask of 5, both rows start checked.
     */
    private fun showConstellationsDialog(currentMask: Int) {
        // The checked array matches CONSTELLATION_OPTIONS index for index and holds the state
        // until Save is pressed.
        val checked = CONSTELLATION_OPTIONS.map { (currentMask and it.bit) != 0 }.toBooleanArray()
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot("GNSS constellations")
        val saveButton = createDialogButton("Save")

        CONSTELLATION_OPTIONS.forEachIndexed { index, option ->
            val row = createSettingsOptionRow()
            val checkbox = CheckBox(requireContext()).apply {
                isChecked = checked[index]
                // The row's click listener is the only thing that toggles the box, so each tap
                // flips the state exactly once.
                isClickable = false
                buttonTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    com.dorreza.pigobeta.R.color.radio_tint_color
                )
            }
            row.addView(checkbox)
            row.addView(createDialogOptionText(option.label))
            row.setOnClickListener {
                checked[index] = !checked[index]
                checkbox.isChecked = checked[index]
                // Save stays disabled while no constellation is selected, because an empty mask is
                // never sent.
                saveButton.isEnabled = selectedConstellationMask(checked) != 0
            }
            root.addView(row)
        }

        saveButton.isEnabled = selectedConstellationMask(checked) != 0
        // The mask is checked again here, and the callback returns false without sending when no
        // bit is set.
        addDialogButtons(root, dialog, saveButton) {
            val mask = selectedConstellationMask(checked)
            if (mask == 0) {
                Snackbar.make(
                    binding.root,
                    "Select at least one constellation",
                    Snackbar.LENGTH_SHORT
                ).show()
                false
            } else {
                mainDeviceVM.setGnssConstellations(mask)
                true
            }
        }
        showSettingsDialog(dialog, root)
    }

    /**
     * The controls stay disabled and selectedLevel stays null until the device reports its current
     * volume.
     */
    private fun showVolumeDialog() {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot("Volume")
        var selectedLevel: Int? = null
        val saveButton = createDialogButton("Save").apply {
            isEnabled = false
        }
        val valueText = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(4))
            }
            gravity = Gravity.CENTER
            text = "1/20"
            setTextColor(ContextCompat.getColor(requireContext(), com.dorreza.pigobeta.R.color.whiteColor))
            textSize = 16f
        }
        val seekBar = SeekBar(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(12))
            }
            // The seek bar's progress is an index into VOLUME_DEVICE_VALUES starting at 1, so
            // index 0 can't be chosen.
            min = 1
            max = MainDeviceVM.VOLUME_DEVICE_VALUES.lastIndex
            isEnabled = false
            progressTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), com.dorreza.pigobeta.R.color.yellowColor)
            )
            thumbTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), com.dorreza.pigobeta.R.color.yellowColor)
            )
            progressBackgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), com.dorreza.pigobeta.R.color.grayColor)
            )
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // This also fires for the programmatic progress set when the volume loads, since
                // fromUser is ignored, so selectedLevel always follows the bar.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    selectedLevel = progress
                    valueText.text = "$progress/20"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
            })
        }
        root.addView(valueText)
        root.addView(seekBar)
        val volumeLiveData = mainDeviceVM.volumeFlow.asLiveData()
        val volumeObserver = Observer<CommandResult> { result ->
            when (result) {
                is CommandResult.Success -> {
                    // A Success result here is cast to AllSettings. A null volume shows a message
                    // and leaves Save and the bar disabled.
                    val deviceVolume = (result.data as AllSettings).volume
                    if (deviceVolume == null) {
                        Snackbar.make(
                            binding.root,
                            "Device returned incomplete volume",
                            Snackbar.LENGTH_SHORT
                        ).show()
                    } else {
                        selectedLevel = volumeLevelForDeviceVolume(deviceVolume)
                        // If the device value maps to no level, the bar falls back to 1.
                        seekBar.progress = selectedLevel ?: 1
                        seekBar.isEnabled = true
                        saveButton.isEnabled = true
                    }
                }

                is CommandResult.Error -> showCommandError(result)

                else -> Unit
            }
        }
        // The observer is tied to viewLifecycleOwner and is also removed when the dialog is
        // dismissed. Later volume results then never update this dialog's views.
        volumeLiveData.observe(viewLifecycleOwner, volumeObserver)
        dialog.setOnDismissListener {
            volumeLiveData.removeObserver(volumeObserver)
        }

        addDialogButtons(root, dialog, saveButton) {
            val level = selectedLevel
            if (level == null) {
                Snackbar.make(binding.root, "Volume is still loading", Snackbar.LENGTH_SHORT).show()
                false
            } else {
                mainDeviceVM.setVolume(level)
                true
            }
        }
        showSettingsDialog(dialog, root)
        // The volume is requested only after the observer is attached and the dialog is shown.
        mainDeviceVM.loadVolume()
    }

}
