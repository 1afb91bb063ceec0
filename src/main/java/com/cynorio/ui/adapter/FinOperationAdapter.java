/*
 * Fills a RecyclerView from one list of section headers and financial operations. A Header item
 * gets the header layout and any other item is cast to FinOperation. Each operation row shows its
 * sum with the currency saved in preferences, the operation time, an optional comment, and the
 * balance after a translated label. setData refills the caller's list in place and redraws
 * everything.
 */
package com.cynorio.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.json.FinOperation;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class FinOperationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_ITEM = 0;
    private static final int TYPE_CONTENT_ITEM = 1;

    /**
     * Same list object the caller passed in. setData clears and refills it rather than swapping in
     * a new one.
     */
    private List<ListItem> list;
    private App app;

    private final String currency;

    /**
     * One formatter, created with the adapter, is reused for every row's operation time.
     */
    private final DateFormat timeFormat =
        TimeUtils.getTimeFormat();

    public FinOperationAdapter(App app, List<ListItem> dataList) {
        this.list = dataList;
        this.app = app;
        // Currency is read once, so a currency change in preferences shows only in a newly built
        // adapter.
        this.currency = app.getPreferences().getCurrency();
    }

    private boolean isPositionHeader(int position) {
        return list.get(position) instanceof Header;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The view type comes from getItemViewType: 0 for a Header, 1 for everything else.
        if (viewType == TYPE_HEADER_ITEM) {
            view = inflater.inflate(R.layout.list_header, parent, false);
            return new FinOperationHeaderViewHolder(view);
        }
        view = inflater.inflate(R.layout.list_item_fin_operation, parent, false);
        return new FinOperationItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FinOperationHeaderViewHolder) {
            Header header = (Header) list.get(position);
            FinOperationHeaderViewHolder headerViewHolder = (FinOperationHeaderViewHolder) holder;

            headerViewHolder.headerTextView.setText(header.getHeader());

        } else if (holder instanceof FinOperationItemViewHolder) {

            // Any item that is not a Header must be a FinOperation, or this cast throws.
            FinOperation finOperation = (FinOperation) list.get(position);
            FinOperationItemViewHolder finOperationViewHolder = (FinOperationItemViewHolder) holder;

            // The sum is formatted with the currency. The balance further down uses the overload
            // without it.
            finOperationViewHolder.sumTextView.setText(Format.formatDouble(finOperation.getSum(), currency));

            finOperationViewHolder.timeTextView.setText(timeFormat.format(finOperation.operationDate));

            // Visibility is set on every bind because holders are recycled. A row without a
            // comment may reuse a holder that was showing one.
            finOperationViewHolder.commentTextView.setVisibility(TextUtils.isEmpty(finOperation.comment) ? View.GONE : View.VISIBLE);
            finOperationViewHolder.commentTextView.setText(finOperation.comment);

            // Locale.ENGLISH fixes only the "%s: %s" joining. The label text still comes from the
            // app's resources.
            finOperationViewHolder.balanceTextView.setText(
                String.format(Locale.ENGLISH, "%s: %s", app.getString(R.string.balance),
                    Format.formatDouble(finOperation.getBalance())));

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private static class FinOperationHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTextView;

        public FinOperationHeaderViewHolder(View headerView) {
            super(headerView);

            headerTextView = headerView.findViewById(R.id.header_textView);
        }
    }

    private static class FinOperationItemViewHolder extends RecyclerView.ViewHolder {

        TextView timeTextView;
        TextView sumTextView;
        TextView balanceTextView;
        TextView commentTextView;

        public FinOperationItemViewHolder(View itemView) {
            super(itemView);

            timeTextView = itemView.findViewById(R.id.fin_operation_textView_time);
            sumTextView = itemView.findViewById(R.id.fin_operation_textView_sum);
            balanceTextView = itemView.findViewById(R.id.fin_operation_textView_balance);
            commentTextView = itemView.findViewById(R.id.fin_operation_textView_comment);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER_ITEM : TYPE_CONTENT_ITEM;
    }

    /**
     * Clears before copying, so passing this adapter's own list leaves it empty.
     */
    public void setData(List<ListItem> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

}
