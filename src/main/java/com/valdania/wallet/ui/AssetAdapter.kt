/*
 * Displays added assets in a RecyclerView, one row per asset showing a badge, name, symbol,
 * balance and contract address, and passes a row's asset to onRemove when its remove button is
 * tapped. submitList swaps in a whole new list and redraws every row.
 */
package com.valdania.wallet.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdania.wallet.R
import com.valdania.wallet.data.local.AddedAsset

class AssetAdapter(
    private val onRemove: (AddedAsset) -> Unit,
) : RecyclerView.Adapter<AssetAdapter.ViewHolder>() {

    /**
     * Replaced wholesale by submitList and never edited in place; getItemCount and
     * onBindViewHolder both read it.
     */
    private var items = listOf<AddedAsset>()

    fun submitList(list: List<AddedAsset>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_asset, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val asset = items[position]
        // The badge is the first four characters of the symbol in upper case, so "usdc" shows
        // "USDC" and "wrapped" shows "WRAP".
        holder.tvSymbolBadge.text = asset.symbol.take(4).uppercase()
        holder.tvName.text = asset.name
        holder.tvSymbol.text = asset.symbol
        holder.tvBalance.text = "${asset.balance} ${asset.symbol}"
        holder.tvContract.text = asset.contractAddress
        // The listener is set again on every bind, so a recycled holder reports the asset it now
        // shows rather than an earlier one.
        holder.btnRemove.setOnClickListener { onRemove(asset) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSymbolBadge: TextView = itemView.findViewById(R.id.tvAssetSymbolBadge)
        val tvName        : TextView = itemView.findViewById(R.id.tvAssetName)
        val tvSymbol      : TextView = itemView.findViewById(R.id.tvAssetSymbol)
        val tvBalance     : TextView = itemView.findViewById(R.id.tvAssetBalance)
        val tvContract    : TextView = itemView.findViewById(R.id.tvAssetContract)
        val btnRemove     : ImageButton = itemView.findViewById(R.id.btnRemoveAsset)
    }
}
