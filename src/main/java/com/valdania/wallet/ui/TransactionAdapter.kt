/*
 * Shows a list of TransactionRecord items, one item_transaction row each. DiffUtil matches rows by
 * txHash and rebinds a row when its record is no longer equal. onBindViewHolder derives every
 * field from whether the type is SENT: the other party, colours, icon, label and sign. Any other
 * type is drawn as received. The other party appears by contact name from the app preferences if
 * one exists, otherwise as a shortened address.
 */
package com.valdania.wallet.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.valdania.wallet.R
import com.valdania.wallet.RMOZWalletApp
import com.valdania.wallet.data.model.TransactionRecord
import com.valdania.wallet.data.model.TransactionType
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Transaction list adapter.
 */
class TransactionAdapter : ListAdapter<TransactionRecord, TransactionAdapter.ViewHolder>(
    object : DiffUtil.ItemCallback<TransactionRecord>() {
        /**
         * Identity is the hash, so a record with the same hash but changed fields updates its row
         * in place rather than being removed and inserted.
         */
        override fun areItemsTheSame(old: TransactionRecord, new: TransactionRecord) =
            old.txHash == new.txHash
        /**
         * Relies on TransactionRecord's equals to decide whether the row must be rebound.
         */
        override fun areContentsTheSame(old: TransactionRecord, new: TransactionRecord) =
            old == new
    }
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_transaction, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tx = getItem(position)
        val ctx = holder.itemView.context

        val isSent = tx.type == TransactionType.SENT
        // For a sent transaction the other party is the recipient; for any other type it is the
        // sender.
        val address = if (isSent) tx.toAddress else tx.fromAddress

        // Icon background
        holder.avatarBg.setBackgroundResource(
            if (isSent) R.drawable.bg_avatar_sent else R.drawable.bg_avatar_received
        )

        // Icon
        holder.ivIcon.setImageResource(
            if (isSent) android.R.drawable.ic_menu_send
            else android.R.drawable.ic_menu_save
        )
        holder.ivIcon.setColorFilter(
            ctx.getColor(if (isSent) R.color.avatar_sent_icon else R.color.avatar_received_icon)
        )

        // Name (contact resolution)
        val app = ctx.applicationContext as RMOZWalletApp
        val contactName = app.preferences.getContactName(address)
        // Without a contact name, shows the first 10 and last 6 characters around "..."; for
        // addresses under 16 characters the parts overlap, so "abc" shows as "abc...abc".
        holder.tvName.text = contactName ?: "${address.take(10)}...${address.takeLast(6)}"

        // Type label
        holder.tvType.text = if (isSent) "Transfer" else "Received"

        // Amount
        val fmt = NumberFormat.getNumberInstance(Locale.US).apply {
            // Locale.US fixes the separators and exactly two decimals are shown, so 1234.5 becomes
            // "1,234.50" on any device.
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }
        // The prefix depends only on the type: an amount of 5.0 shows as "-5.00" when sent and
        // "+5.00" otherwise.
        val sign = if (isSent) "-" else "+"
        holder.tvAmount.text = "$sign${fmt.format(tx.amount)}"
        holder.tvAmount.setTextColor(
            ctx.getColor(if (isSent) R.color.error else R.color.success)
        )

        // Time
        val sdf = SimpleDateFormat("HH:mm", Locale.US)
        // The timestamp is read as milliseconds since the epoch and shown as 24-hour hours and
        // minutes in the device's default time zone, without the date.
        holder.tvTime.text = sdf.format(Date(tx.timestamp))
    }

    // Looks up each child view once when the holder is created, so rebinding a recycled row does
    // not repeat findViewById.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarBg: View = itemView.findViewById(R.id.avatarBg)
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvType: TextView = itemView.findViewById(R.id.tvType)
        val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
    }
}
