package com.dorreza.pigobeta.ui.main_device

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.service.device.transport.BootModeSetting
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlin.math.abs

@AndroidEntryPoint
class MainDeviceFragment : Fragment() {

    companion object {
        /**
         * Values match booleanOptionValue: true maps to 1 and false to 0.
         */
        private val BOOLEAN_OPTIONS = listOf(
            SettingOption(1, "ON"),
            SettingOption(0, "OFF")
        )

        private val PIMU_OPTIONS = listOf(
            SettingOption(0, "OFF"),
            SettingOption(1, "RMS")
        )

        private val WIFI_POWER_OPTIONS = emptyList<SettingOption>()

        private val BOOT_MODE_OPTIONS = emptyList<SettingOption>()
    }

    private fun showStringInputDialog(
        title: String,
        currentValue: String,
        isPassword: Boolean,
        maxLength: Int?,
        errorMessage: String,
        onSave: (String) -> Unit
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title)
        val input = createSettingsInput().apply {
            inputType = if (isPassword) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT
            }
            setText(currentValue)
        }
        root.addView(input)
        addDialogButtons(
            root = root,
            dialog = dialog,
            saveButton = createDialogButton("Save"),
            onSave = {
                val value = input.text.toString()
                if (value.isBlank() || maxLength != null && value.length > maxLength) {
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
                    // Returning false keeps the dialog open so the user can correct the input.
                    false
                } else {
                    onSave(value)
                    true
                }
            }
        )
        showSettingsDialog(dialog, root)
    }

    private fun showIntInputDialog(
        title: String,
        currentValue: Int?,
        min: Int,
        max: Int,
        errorMessage: String,
        onSave: (Int) -> Unit
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title)
        val input = createSettingsInput().apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            // A missing value is prefilled with min, so the default always passes the range check.
            setText((currentValue ?: min).toString())
        }
        root.addView(input)
        addDialogButtons(
            root = root,
            dialog = dialog,
            saveButton = createDialogButton("Save"),
            onSave = {
                val value = input.text.toString().trim().toIntOrNull()
                if (value == null || value !in min..max) {
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
                    false
                } else {
                    onSave(value)
                    true
                }
            }
        )
        showSettingsDialog(dialog, root)
    }

    private fun showDoubleInputDialog(
        title: String,
        currentValue: Double?,
        min: Double,
        max: Double,
        errorMessage: String,
        onSave: (Double) -> Unit
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title)
        val input = createSettingsInput().apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                InputType.TYPE_NUMBER_FLAG_SIGNED
            // A missing value shows "0", even when 0 lies outside min..max; Save still validates
            // it.
            setText(currentValue?.let { formatDoubleInput(it) } ?: "0")
        }
        root.addView(input)
        addDialogButtons(
            root = root,
            dialog = dialog,
            saveButton = createDialogButton("Save"),
            onSave = {
                val value = parseDoubleInput(input)
                if (value == null || value !in min..max) {
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
                    false
                } else {
                    onSave(value)
                    true
                }
            }
        )
        showSettingsDialog(dialog, root)
    }

    private fun createLabeledDoubleInput(root: LinearLayout, label: String): EditText {
        val labelView = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), dp(4), dp(24), 0)
            }
            text = label
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            textSize = 14f
        }
        // The label is added before the input so it sits directly above it. The returned EditText
        // is already attached to root.
        root.addView(labelView)

        return createSettingsInput().apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                InputType.TYPE_NUMBER_FLAG_SIGNED
            root.addView(this)
        }
    }

    private fun parseDoubleInput(input: EditText): Double? {
        // The comma becomes a dot so "1,5" parses as 1.5. Blank or malformed text gives null,
        // which callers reject.
        val value = input.text.toString().trim().replace(',', '.')
        return value.toDoubleOrNull()
    }

    private fun createSettingsInput(): EditText {
        return EditText(requireContext()).apply {
            val horizontal = dp(8)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), dp(8), dp(24), dp(8))
            }
            // Selecting all on focus lets typing replace the prefilled value.
            selectAllOnFocus = true
            setPadding(horizontal, horizontal / 2, horizontal, horizontal / 2)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            setHintTextColor(ContextCompat.getColor(requireContext(), R.color.grayColor))
            backgroundTintList = android.content.res.ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), R.color.yellowColor)
            )
        }
    }

    private fun createSettingsDialogRoot(title: String): LinearLayout {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.backgroundColor))
            setPadding(dp(16), dp(16), dp(16), dp(8))
            addView(
                TextView(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(dp(24), 0, dp(24), dp(12))
                    }
                    text = title
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
                    textSize = 18f
                }
            )
        }
    }

    private fun createSettingsOptionRow(): LinearLayout {
        return LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(12))
            }
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
        }
    }

    private fun createDialogOptionText(label: String): TextView {
        return TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = label
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            textSize = 16f
        }
    }

    private fun createDialogButton(textValue: String): MaterialButton {
        return MaterialButton(requireContext()).apply {
            text = textValue
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.TRANSPARENT)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.yellowColor))
        }
    }

    // The dialog is closed after saving only when onSave reports success.
    private fun addDialogButtons(
        root: LinearLayout,
        dialog: Dialog,
        saveButton: MaterialButton,
        onSave: () -> Boolean
    ) {
        root.addView(
            LinearLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.END
                orientation = LinearLayout.HORIZONTAL
                // Cancel is added first, so with END gravity Save sits at the far right.
                addView(
                    createDialogButton("Cancel").apply {
                        setOnClickListener { dialog.dismiss() }
                    }
                )
                saveButton.setOnClickListener {
                    if (onSave()) {
                        dialog.dismiss()
                    }
                }
                addView(saveButton)
            }
        )
    }

    private fun showSettingsDialog(dialog: Dialog, root: View) {
        dialog.setContentView(root)
        // A transparent window background leaves only the root's own color visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        // Sized after show() so the window spans the full width instead of the dialog's default
        // size.
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    private fun selectedConstellationMask(checked: BooleanArray): Int {
        // The index of each checked entry selects the matching CONSTELLATION_OPTIONS bit, so the
        // array must not be longer than that list or indexing throws.
        return checked.foldIndexed(0) { index, mask, isEnabled ->
            if (isEnabled) mask or CONSTELLATION_OPTIONS[index].bit else mask
        }
    }

    private fun formatConstellations(mask: Int): String {
        // These two checks run before the bit filter, so 0xFF reads "All enabled" even if the
        // options cover fewer bits.
        if (mask == 0) return "None"
        if (mask == 0xFF) return "All enabled"

        val enabled = CONSTELLATION_OPTIONS
            .filter { mask and it.bit != 0 }
            .joinToString { it.label }

        // A non-zero mask with no known bits joins to an empty string and is shown with its raw
        // number.
        return enabled.ifBlank { "Unknown ($mask)" }
    }

    private fun labelFor(options: List<SettingOption>, value: Int): String {
        // The first option with a matching value wins. No match shows the raw value.
        return options.firstOrNull { it.value == value }?.label ?: "Unknown ($value)"
    }

    private fun formatBootMode(value: Int): String {
        // NAV_ROVER is matched by code before the options list, so it gets a label even though
        // BOOT_MODE_OPTIONS has no entries.
        return if (BootModeSetting.fromCode(value) == BootModeSetting.NAV_ROVER) {
            "NAV ROVER"
        } else {
            labelFor(BOOT_MODE_OPTIONS, value)
        }
    }

    // Without an exact match, picks the closest device value, ignoring the first entry.
    private fun volumeLevelForDeviceVolume(deviceVolume: Int): Int {
        val exactIndex = MainDeviceVM.VOLUME_DEVICE_VALUES.indexOf(deviceVolume)
        // indexOf gives -1 when absent and 0 for the first entry; both fall through to the
        // nearest-value search, so level 0 is never returned.
        if (exactIndex >= 1) return exactIndex

        // drop(1) shifts indices down by one, hence plus(1). Ties keep the earlier entry, and an
        // empty remainder yields 1.
        return MainDeviceVM.VOLUME_DEVICE_VALUES
            .drop(1)
            .withIndex()
            .minByOrNull { (_, candidate) -> abs(candidate - deviceVolume) }
            ?.index
            ?.plus(1)
            ?: 1
    }

    private fun formatVolumeLevel(deviceVolume: Int): String {
        return formatVolumeLevelText(volumeLevelForDeviceVolume(deviceVolume))
    }

    fun formatVolumeLevelText(level: Int): String {
        // Locale.US keeps ASCII digits whatever the device locale, so 7 gives "7/20".
        return String.format(Locale.US, "%d/20", level)
    }

    private fun formatWifiPower(value: Int): String {
        return labelFor(WIFI_POWER_OPTIONS, wifiPowerOptionValue(value))
    }

    private fun wifiPowerOptionValue(value: Int): Int {
        return when {
            // Buckets any raw power into 8, 48 or 72 before the label lookup: for example 5 gives
            // 8, 9 and 30 give 48, and 100 gives 72.
            value <= 8 -> 8
            value <= 48 -> 48
            else -> 72
        }
    }

    private fun booleanOptionValue(value: Boolean): Int {
        return if (value) 1 else 0
    }

    private fun formatBooleanOption(value: Boolean): String {
        return labelFor(BOOLEAN_OPTIONS, booleanOptionValue(value))
    }

    private fun isSupportedPimuMode(value: Int): Boolean {
        return value == 0 || value == 1
    }

    private fun formatPimuMode(value: Int): String {
        // Values other than 0 and 1 read "Unsupported" rather than the generic "Unknown" from
        // labelFor.
        return if (isSupportedPimuMode(value)) labelFor(PIMU_OPTIONS, value) else "Unsupported ($value)"
    }

    private fun formatMicroseconds(value: Long): String {
        // Locale.US fixes the digit form, so 1500 gives "1500 us".
        return String.format(Locale.US, "%d us", value)
    }

}
