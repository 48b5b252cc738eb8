/*
 * Lists Wi-Fi scan results in a RecyclerView, one row per result showing its SSID and RSSI. A tap
 * on a row passes that row's result to onItemClick. updateItems replaces the whole backing list
 * and then redraws every row.
 */
package com.dorreza.pigobeta.ui.device

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorreza.pigobeta.databinding.ItemScanBinding
import com.dorreza.pigobeta.service.device.transport.WifiScanResult
import java.util.Locale

class DeviceAdapter :
    RecyclerView.Adapter<DeviceAdapter.ItemDeviceViewHolder>() {

    private var items: MutableList<WifiScanResult> = mutableListOf()

    /**
     * When this is null, taps do nothing. It is read at click time, so a handler set after the
     * rows are bound still receives taps.
     */
    var onItemClick: ((WifiScanResult) -> Unit)? = null

    inner class ItemDeviceViewHolder(val binding: ItemScanBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemDeviceViewHolder {
        val binding = ItemScanBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ItemDeviceViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ItemDeviceViewHolder,
        position: Int
    ) {
        val data = items[position]

        with(holder.binding) {
            tvItemScanName.text = data.ssid
            // Locale.US keeps the number in ASCII digits whatever the device locale, so an RSSI of
            // -67 shows as "-67".
            tvItemScanRssi.text =
                String.format(
                    Locale.US,
                    "%d",
                    data.rssi
                )

            root.setOnClickListener {
                onItemClick?.invoke(data)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateItems(list: List<WifiScanResult>) {
        // Copying the list means later changes to the caller's list do not reach the adapter until
        // updateItems is called again.
        items = list.toMutableList()
        notifyDataSetChanged()
    }
}
