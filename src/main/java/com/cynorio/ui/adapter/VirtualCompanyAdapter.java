/*
 * Binds a fixed CompanyInfo array to a RecyclerView of single-choice rows and keeps the chosen row
 * in lastSelectedPosition. A tap stores the holder's current position and rebinds every row, so
 * onBindViewHolder checks only that row. getCompanyId and getCompanyLogo read the company at that
 * position.
 */
package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.json.CompanyInfo;

/**
 * The companies as a single-choice list: a tap checks a company and unchecks the previous one.
 */
public class VirtualCompanyAdapter extends RecyclerView.Adapter<VirtualCompanyAdapter.CompanyViewHolder> {

    private final CompanyInfo[] companies;
    /**
     * Stays NO_POSITION until the first tap; the getters test for it before indexing the array.
     */
    private int lastSelectedPosition = RecyclerView.NO_POSITION;

    static class CompanyViewHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView nameView;

        CompanyViewHolder(CheckedTextView nameView) {
            super(nameView);
            this.nameView = nameView;
        }
    }

    public VirtualCompanyAdapter(CompanyInfo[] companies) {
        this.companies = companies;
    }

    @NonNull
    @Override
    public CompanyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckedTextView view = (CheckedTextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        CompanyViewHolder holder = new CompanyViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at creation, because one
            // holder is rebound to many positions. The NO_POSITION check skips a row that is no
            // longer in the adapter.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                lastSelectedPosition = holder.getAdapterPosition();
                // Rebinding all rows is what unchecks the previous row. Tapping the checked row
                // again keeps it checked.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyViewHolder holder, int position) {
        holder.nameView.setText(companies[position].getCompanyName());
        holder.nameView.setChecked(position == lastSelectedPosition);
    }

    @Override
    public int getItemCount() {
        return companies.length;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    /** The chosen company's id, 0 before a choice. */
    public int getCompanyId() {
        return lastSelectedPosition == RecyclerView.NO_POSITION ? 0 : companies[lastSelectedPosition].getCompanyId();
    }

    /** The chosen company's logo URL, null before a choice. */
    public String getCompanyLogo() {
        return lastSelectedPosition == RecyclerView.NO_POSITION ? null : companies[lastSelectedPosition].getCompanyLogo();
    }
}
