/*
 * Shows scanned devices in a RecyclerView, reading each one's name, address and signal strength
 * from its Bluetooth device and reporting taps through onItemClick. updateItems replaces the whole
 * list with a sorted copy and redraws every row, so callers pass the full scan result each time.
 */
package com.dorreza.pigobeta.ui.scan

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorreza.pigobeta.databinding.ItemScanBinding
import com.dorreza.pigobeta.service.device.transport.AbstractDevice
import com.dorreza.pigobeta.service.device.transport.BleDevice
import java.util.Locale

class ScanAdapter: RecyclerView.Adapter<ScanAdapter.ItemScanViewHolder>() {

    var onItemClick: ((AbstractDevice) -> Unit)? = null
    private var items = mutableListOf<AbstractDevice>()

    inner class ItemScanViewHolder(val binding: ItemScanBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemScanViewHolder {
        return ItemScanViewHolder(
            ItemScanBinding.inflate(
            LayoutInflater.from(parent.context), parent,false)
        )
    }

    override fun onBindViewHolder(holder: ItemScanViewHolder, position: Int) = with(holder.binding) {
        val item = items[position]
        val bleItem = item as BleDevice

        val address = bleItem.bluetoothDevice?.address
        val name = bleItem.bluetoothDevice?.name
        val rssi = bleItem.rssi

        // A blank or missing name falls back to a generic label, so the row never shows empty
        // text.
        tvItemScanName.text = name?.takeIf { it.isNotBlank() } ?: "PiGO device"
        tvItemScanAddress.text = address ?: "Unknown address"
        tvItemScanRssi.text = String.format(Locale.US, "%d", rssi)

        root.setOnClickListener {
            // Passes the item captured at bind time, so a click reports the device shown in that
            // row.
            onItemClick?.invoke(item)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(list: List<AbstractDevice>) {
        // Puts PiGO-named devices first (false orders before true), then stronger signal first.
        // For example, "PiGO-1" at -80, "Phone" at -40 and "pigo" at -60 order as pigo, PiGO-1,
        // Phone.
        items = list.sortedWith(
            compareBy<AbstractDevice> { !isPigoDevice(it) }.thenByDescending { it.rssi() }
        ).toMutableList()
        notifyDataSetChanged()
    }

    private fun isPigoDevice(device: AbstractDevice): Boolean {
        val name = (device as? BleDevice)?.bluetoothDevice?.name
        // The match ignores case, and a null name counts as not PiGO.
        return name?.contains("PiGO", ignoreCase = true) == true
    }

    /**
     * A non-BLE device gets Int.MIN_VALUE, so it sorts after every BLE device in its group.
     */
    private fun AbstractDevice.rssi(): Int = (this as? BleDevice)?.rssi ?: Int.MIN_VALUE

}
