/*
 * Binds contacts, given as address and name pairs, into rows that reuse the transaction item
 * layout. submitList replaces the whole list and redraws every row. Each bound row shows the name,
 * a shortened address and a fixed icon, blanks the amount and time fields, and reports a long
 * press through onDelete with that row's address.
 */
package com.valdania.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdania.wallet.R

class ContactsAdapter(private val onDelete: (String) -> Unit) :
    RecyclerView.Adapter<ContactsAdapter.ViewHolder>() {

    private var items: List<Pair<String, String>> = emptyList()

    fun submitList(list: List<Pair<String, String>>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_transaction, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each pair is destructured with first as the address and second as the name.
        val (address, name) = items[position]
        val ctx = holder.itemView.context

        holder.tvName.text = name
        // A 40-character address shows its first 12 characters, then "...", then its last 6.
        holder.tvAddress.text = "${address.take(12)}...${address.takeLast(6)}"

        // Use generic icon
        val avatarBg = holder.itemView.findViewById<View>(R.id.avatarBg)
        val ivIcon = holder.itemView.findViewById<ImageView>(R.id.ivIcon)
        avatarBg.setBackgroundResource(R.drawable.bg_action_button)
        ivIcon.setImageResource(android.R.drawable.ic_menu_my_calendar)
        ivIcon.setColorFilter(ctx.getColor(R.color.rmoz_green))

        // Hide amount/time for contacts
        holder.itemView.findViewById<TextView>(R.id.tvAmount).text = ""
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = ""

        holder.itemView.setOnLongClickListener {
            onDelete(address)
            // Returning true consumes the long press, so no normal click follows it.
            true
        }
    }

    override fun getItemCount() = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvAddress: TextView = itemView.findViewById(R.id.tvType)
    }
}
