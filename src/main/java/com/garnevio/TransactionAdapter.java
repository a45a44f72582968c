/*
 * Binds a list of Transaction objects to rows inflated from item_transaction, one row per list
 * entry, in list order. setTransactionTypeList swaps in a new list and redraws every row. Until it
 * is called, the list is null and getItemCount reports 0, so no row is bound before that.
 */
package com.garnevio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

/**
 * Passbook list: one row per transaction with its amount, text and time.
 */
class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    private List<Transaction> transactionList;

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TransactionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        Transaction transaction = transactionList.get(position);
        // Locale.ENGLISH fixes the decimal point and the digits whatever the device locale, so 250
        // shows as "₹ 250.00" and -250 as "₹ -250.00".
        holder.amount.setText(String.format(Locale.ENGLISH, "\u20b9 %.2f", transaction.getAmt()));
        holder.text.setText(transaction.getText());
        // The timestamp string is shown as given; no date parsing happens here.
        holder.time.setText(transaction.getTimestamp());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data
        // arrives.
        return (transactionList == null) ? 0 : transactionList.size();
    }

    void setTransactionTypeList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
        // The list is kept by reference and every row is rebound, since no per-item change is
        // computed.
        notifyDataSetChanged();
    }

    static class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView amount, text, time;

        TransactionViewHolder(@NonNull View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.transAmount);
            text = itemView.findViewById(R.id.transText);
            time = itemView.findViewById(R.id.transTime);
        }
    }
}
