/*
 * Fills a RecyclerView from one list that mixes section headers with driver rating rows.
 * getItemViewType marks each position as header or content, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Rating rows get a running rank that skips
 * headers. The row whose call sign equals the login saved in preferences is highlighted. setData
 * replaces the contents of the list given to the constructor.
 */
package com.cynorio.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.json.DriverRating;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;

import java.util.List;
import java.util.Locale;

public class DriverRatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_ITEM = 0;
    private static final int TYPE_CONTENT_ITEM = 1;

    /**
     * The caller's list object is kept and changed in place by setData, so the caller sees those
     * changes too.
     */
    private final List<ListItem> list;
    /**
     * Login read once at construction and used to pick the highlighted row.
     */
    private final String callSign;

    public DriverRatingAdapter(App app, List<ListItem> driverRatingList) {
        this.list = driverRatingList;
        this.callSign = app.getPreferences().getLogin();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The view type comes from getItemViewType: 0 for a Header, 1 for everything else.
        if (viewType == TYPE_HEADER_ITEM) {
            view = inflater.inflate(R.layout.list_header, parent, false);
            return new HeaderViewHolder(view);
        }
        view = inflater.inflate(R.layout.list_item_driver_rating, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {

            // This cast holds because header holders are created only for positions whose item is
            // a Header.
            Header header = (Header) list.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            headerViewHolder.headerTextView.setText(header.getHeader());

        } else if (holder instanceof ItemViewHolder) {

            DriverRating driverRating = (DriverRating) list.get(position);

            // Headers before this position take no rank
            int headers = 0;
            // Walks every earlier item on each bind, so binding costs grow with the position.
            for (ListItem item : list.subList(0, position)) {
                if (item instanceof Header) {
                    headers++;
                }
            }
            // Rank is the position counted from 1 minus the headers above it. In [Header, A, B,
            // Header, C], C sits at position 4 with 2 headers, so 4 + 1 - 2 gives rank 3.
            int itemPosition = position + 1 - headers;

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            itemViewHolder.positionTextView.setText(String.format(Locale.ENGLISH, "%d", itemPosition));
            itemViewHolder.callSignTextView.setText(driverRating.callSign);
            // Formatted as text because setText with a bare int would treat it as a resource id.
            itemViewHolder.valueTextView.setText(String.format(Locale.ENGLISH, "%d", driverRating.rating));

            // An exact, case-sensitive match with the login gives green. Every other row is set
            // back to transparent, so a recycled holder does not keep an old highlight.
            int bcgColor = driverRating.callSign.equals(callSign) ?
                Color.parseColor("#81C784") : Color.TRANSPARENT;
            itemViewHolder.itemView.setBackgroundColor(bcgColor);

            itemViewHolder.itemView.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTextView;

        public HeaderViewHolder(View headerView) {
            super(headerView);

            headerTextView = headerView.findViewById(R.id.header_textView);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView positionTextView;
        TextView callSignTextView;
        TextView valueTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            positionTextView = itemView.findViewById(R.id.driver_rating_textView_position);
            callSignTextView = itemView.findViewById(R.id.driver_rating_textView_call_sign);
            valueTextView = itemView.findViewById(R.id.driver_rating_textView_value);
        }
    }

    private boolean isPositionHeader(int position) {
        return list.get(position) instanceof Header;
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
