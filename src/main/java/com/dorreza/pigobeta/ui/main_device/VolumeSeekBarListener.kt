/*
 * Keeps the seek bar's progress in a shared Ref and shows it, formatted by the fragment, in
 * valueText.
 */
package com.dorreza.pigobeta.ui.main_device

import android.widget.SeekBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

class VolumeSeekBarListener(
    private val selectedLevel: Ref.ObjectRef<Int?>,
    private val valueText: TextView,
    private val fragment: MainDeviceFragment
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Stored whether or not the change came from the user, so a programmatic setProgress also
        // counts as a selection.
        selectedLevel.element = progress
        valueText.text = fragment.formatVolumeLevelText(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
}
