package com.dorreza.pigobeta.ui.receive_configure

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.databinding.ItemScanBinding
import com.dorreza.pigobeta.service.device.transport.NetcastTransmitter
import java.util.Locale

class NetcastTransmitterAdapter : RecyclerView.Adapter<NetcastTransmitterAdapter.ItemViewHolder>() {
    private var items: List<NetcastTransmitter> = listOf()
    private var selectedMac: String? = null
    var onItemClick: ((NetcastTransmitter) -> Unit)? = null

    inner class ItemViewHolder(val binding: ItemScanBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }

    //    This method should instantiate the ViewHolder class.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        val binding = ItemScanBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)

    }

//    This method should set the details of a particular item on the
//    corresponding view holder's views based on the position of that item
//    in the model data list.
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]

        // update views (not static values)
        with (holder.binding) {

            tvItemScanName.text = item.name
            // Locale.US keeps the RSSI in Western digits whatever the device locale, e.g. -67.
            tvItemScanRssi.text = String.format(Locale.US,"%d", item.rssi)
            tvItemScanAddress.text = item.mac

            // Selection is keyed by MAC rather than position, so it follows the device when
            // updateItems reorders or replaces the list.
            root.setStrokeColor(ContextCompat.getColor(root.context, if (item.mac == selectedMac) R.color.yellowColor else R.color.cardStrokeColor))

            root.setOnClickListener {
                selectedMac = item.mac
                // Rebinding every row is what clears the stroke on the previously selected card.
                // Notifying only this position would leave two cards highlighted.
                notifyDataSetChanged()

                // The callback runs after the highlight is updated and receives the item captured
                // when this row was bound.
                onItemClick?.invoke(item)
            }
        }


    }

    //    Return the count of the total number of items in the list so that
//    the recycler view knows how many items to display.
    override fun getItemCount(): Int {
        return items.size
    }

    // replace the list and drop the selection if its device is no longer present
    fun updateItems(list: List<NetcastTransmitter>) {
        items = list

        selectedMac?.let { mac ->
            val stillThere = items.any { it.mac == mac }
            if (!stillThere) selectedMac = null
        }

        notifyDataSetChanged()
    }

}
