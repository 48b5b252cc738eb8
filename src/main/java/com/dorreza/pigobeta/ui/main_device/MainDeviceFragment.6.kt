package com.dorreza.pigobeta.ui.main_device

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.CommandResult
import dagger.hilt.android.AndroidEntryPoint

// This file shows part of the class MainDeviceFragment: the option, fixed-coordinate
// and numeric input dialogs, plus the parser for pasted clipboard coordinates.
// Members used here and declared in other parts of the class:
//   val binding: FragmentMainDeviceBinding
//   val mainDeviceVM: MainDeviceVM
//   private fun showCommandError(error: CommandResult.Error)
//   private fun createLabeledDoubleInput(root: LinearLayout, label: String): EditText
//   private fun parseDoubleInput(input: EditText): Double?
//   private fun createSettingsInput(): EditText
//   private fun createSettingsDialogRoot(title: String): LinearLayout
//   private fun createSettingsOptionRow(): LinearLayout
//   private fun createDialogOptionText(label: String): TextView
//   private fun createDialogButton(textValue: String): MaterialButton
//   private fun addDialogButtons(root: LinearLayout, dialog: Dialog, saveButton: MaterialButton, onSave: () -> Boolean)
//   private fun showSettingsDialog(dialog: Dialog, root: View)
//   private fun formatDoubleInput(value: Double): String
//   private fun dp(value: Int): Int
//   private class FixedCoords
//   private class SettingOption
@AndroidEntryPoint
class MainDeviceFragment : Hilt_MainDeviceFragment() {

    private fun showOptionDialog(
        title: String,
        currentValue: Int?,
        options: List<SettingOption>,
        onSelected: (Int?) -> Unit,
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title)
        val radioButtons = mutableListOf<RadioButton>()
        // Keep the current value only if it is one of the options; default to the first option.
        var selectedValue: Int? = if (currentValue == null) {
            options.firstOrNull()?.value
        } else if (options.any { it.value == currentValue }) {
            currentValue
        } else {
            null
        }
        val saveButton = createDialogButton("Save").apply {
            isEnabled = selectedValue != null
        }

        options.forEach { option ->
            val row = createSettingsOptionRow()
            val radioButton = RadioButton(requireContext()).apply {
                isChecked = selectedValue == option.value
                // The radio itself ignores taps so the whole row is the single click target. The
                // row listener below keeps the check state in sync.
                isClickable = false
                buttonTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.radio_tint_color,
                )
            }
            radioButtons += radioButton
            row.addView(radioButton)
            row.addView(createDialogOptionText(option.label))
            row.setOnClickListener {
                selectedValue = option.value
                saveButton.isEnabled = true
                // radioButtons is filled in the same order as options, so index i of one matches
                // index i of the other.
                radioButtons.forEachIndexed { index, button ->
                    button.isChecked = selectedValue == options[index].value
                }
            }
            root.addView(row)
        }

        addDialogButtons(root, dialog, saveButton) {
            // Copied into a local so the null check smart-casts. The lambda returns false and
            // skips onSelected when nothing is selected.
            val value = selectedValue
            if (value != null) {
                onSelected(value)
                true
            } else {
                false
            }
        }
        showSettingsDialog(dialog, root)
    }

    private fun showFixedCoordsDialog() {
        val dialog = Dialog(requireContext())
        val (root, pisatelButton) = createFixedCoordsDialogRoot()
        val latInput = createLabeledDoubleInput(root, "Latitude")
        val lonInput = createLabeledDoubleInput(root, "Longitude")
        val hgtInput = createLabeledDoubleInput(root, "Height (m)")
        val saveButton = createDialogButton("Save").apply { isEnabled = false }
        // Set once clipboard values are applied, so a later device response cannot overwrite them
        // in the fields.
        var pastedFromPisatel = false

        // Fields and Save stay disabled until either the device reply or a clipboard paste
        // supplies all three values.
        listOf(latInput, lonInput, hgtInput).forEach { it.isEnabled = false }

        pisatelButton.setOnClickListener {
            val coords = parsePisatelClipboardCoords()
            if (coords == null) {
                Snackbar.make(binding.root, "Неправильный формат!", Snackbar.LENGTH_SHORT).show()
            } else {
                pastedFromPisatel = true
                latInput.setText(formatDoubleInput(coords.lat))
                lonInput.setText(formatDoubleInput(coords.lon))
                hgtInput.setText(formatDoubleInput(coords.hgt))
                listOf(latInput, lonInput, hgtInput).forEach { it.isEnabled = true }
                saveButton.isEnabled = true
            }
        }

        val staticLlhLiveData = mainDeviceVM.staticLlhFlow.asLiveData()
        val staticLlhObserver = Observer<CommandResult<AllSettings>> { result ->
            when (result) {
                is CommandResult.Success -> {
                    val lat = result.data.staticLat
                    val lon = result.data.staticLon
                    val hgt = result.data.staticHgt
                    if (lat != null && lon != null && hgt != null) {
                        // The device reply may arrive after the user has pasted; pasted values
                        // win.
                        if (!pastedFromPisatel) {
                            latInput.setText(formatDoubleInput(lat))
                            lonInput.setText(formatDoubleInput(lon))
                            hgtInput.setText(formatDoubleInput(hgt))
                            listOf(latInput, lonInput, hgtInput).forEach { it.isEnabled = true }
                            saveButton.isEnabled = true
                        }
                    } else {
                        Snackbar.make(
                            binding.root,
                            "Device returned incomplete coordinates",
                            Snackbar.LENGTH_SHORT,
                        ).show()
                    }
                }

                is CommandResult.Error -> showCommandError(result)

                else -> Unit
            }
        }
        // The observer is tied to the fragment's view lifecycle, which outlives the dialog. It is
        // removed on dismiss so it stops writing into a closed dialog's fields.
        staticLlhLiveData.observe(viewLifecycleOwner, staticLlhObserver)
        dialog.setOnDismissListener { staticLlhLiveData.removeObserver(staticLlhObserver) }

        addDialogButtons(root, dialog, saveButton) {
            val lat = parseDoubleInput(latInput)
            val lon = parseDoubleInput(lonInput)
            val hgt = parseDoubleInput(hgtInput)
            // Bounds are inclusive: latitude -90..90, longitude -180..180, height -500..10000 m.
            // An unparsable field gives null and fails its check. Checks run in order, so only the
            // first failing field is reported.
            when {
                lat == null || lat < -90.0 || lat > 90.0 -> {
                    Snackbar.make(binding.root, "Enter a valid latitude value", Snackbar.LENGTH_SHORT).show()
                    false
                }

                lon == null || lon < -180.0 || lon > 180.0 -> {
                    Snackbar.make(binding.root, "Enter a valid longitude value", Snackbar.LENGTH_SHORT).show()
                    false
                }

                hgt == null || hgt < -500.0 || hgt > 10000.0 -> {
                    Snackbar.make(binding.root, "Enter a valid height value", Snackbar.LENGTH_SHORT).show()
                    false
                }

                else -> {
                    mainDeviceVM.setStaticLlh(lat, lon, hgt)
                    true
                }
            }
        }
        showSettingsDialog(dialog, root)
        // Requested after the observer is attached and the dialog is shown, so the reply reaches
        // the fields.
        mainDeviceVM.loadStaticLlh()
    }

    private fun createFixedCoordsDialogRoot(): Pair<LinearLayout, MaterialButton> {
        val pisatelButton = createPisatelPasteButton()
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.backgroundColor))
            setPadding(dp(16), dp(16), dp(16), dp(8))
        }
        val header = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(12))
            }
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
        }
        val title = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f,
            )
            text = "Fixed coords"
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            textSize = 18f
        }

        header.addView(title)
        header.addView(pisatelButton)
        root.addView(header)

        return root to pisatelButton
    }

    private fun createPisatelPasteButton(): MaterialButton =
        MaterialButton(requireContext()).apply {
            text = "from pisatel"
            icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_paste)
            iconTint = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
        }

    private fun parsePisatelClipboardCoords(): FixedCoords? {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the first clip item is read. coerceToText turns a non-text item into text, or
        // returns null.
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount <= 0) return null

        val clipText = clip.getItemAt(0)?.coerceToText(requireContext())?.toString() ?: return null
        // The text must split into exactly 8 comma-separated columns, and columns 4, 5 and 6
        // (zero-based) are latitude, longitude and height. For example, "a,b,c,d,
        // 55.75,37.61,150.0,x" gives 55.75, 37.61 and 150.0, with trim dropping the space. Any
        // other column count, or a non-numeric value in those columns, returns null.
        val columns = clipText.split(",")
        if (columns.size != 8) return null

        val lat = columns[4].trim().toDoubleOrNull() ?: return null
        val lon = columns[5].trim().toDoubleOrNull() ?: return null
        val hgt = columns[6].trim().toDoubleOrNull() ?: return null

        return FixedCoords(
            lat = lat,
            lon = lon,
            hgt = hgt,
        )
    }

    private fun showLongInputDialog(
        title: String,
        currentValue: Long?,
        unit: String = "us",
        min: Long = 0,
        max: Long? = null,
        errorMessage: String = "Enter a valid microsecond value",
        onSave: (Long) -> Unit,
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot("$title ($unit)")
        val input = createSettingsInput().apply {
            // TYPE_CLASS_NUMBER without the signed flag gives a keyboard with no minus sign.
            inputType = InputType.TYPE_CLASS_NUMBER
            // A missing current value is shown as 0.
            setText((currentValue ?: 0L).toString())
        }
        root.addView(input)

        addDialogButtons(root, dialog, createDialogButton("Save")) {
            val value = input.text.toString().trim().toLongOrNull()
            // Bounds are inclusive, and a null max means no upper limit. toLongOrNull returns null
            // for empty text or values past Long's range, which are rejected.
            if (value == null || value < min || (max != null && value > max)) {
                Snackbar.make(binding.root, errorMessage, Snackbar.LENGTH_SHORT).show()
                false
            } else {
                onSave(value)
                true
            }
        }
        showSettingsDialog(dialog, root)
    }
}
