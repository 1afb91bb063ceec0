/*
 * Fills a RecyclerView from one list of section headers and rating entries. Header items get the
 * header layout and every other item is cast to Rating. Each rating row shows its rule text,
 * charge time, point value and expiry. setData refills the caller's list in place and redraws
 * every row.
 */
package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.json.Rating;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_ITEM = 0;
    private static final int TYPE_CONTENT_ITEM = 1;

    /**
     * The caller's list object, changed in place by setData.
     */
    private List<ListItem> list;

    /**
     * Both formatters are created once per adapter and reused on every bind. The charge date uses
     * the first and the expiry the second.
     */
    private final DateFormat timeFormat = TimeUtils.getTimeFormat();
    private final DateFormat dateTimeFormat = TimeUtils.getDateTimeFormat();

    public RatingAdapter(List<ListItem> dataList) {
        this.list = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The view type comes from getItemViewType: 0 for a Header, 1 for everything else.
        if (viewType == TYPE_HEADER_ITEM) {
            view = inflater.inflate(R.layout.list_header, parent, false);
            return new RatingHeaderViewHolder(view);
        }
        view = inflater.inflate(R.layout.list_item_rating, parent, false);
        return new RatingItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RatingHeaderViewHolder) {

            Header header = (Header) list.get(position);
            RatingHeaderViewHolder headerViewHolder = (RatingHeaderViewHolder) holder;

            headerViewHolder.headerTextView.setText(header.getHeader());

        } else if (holder instanceof RatingItemViewHolder) {

            // Any item that is not a Header must be a Rating, or this cast throws.
            Rating rating = (Rating) list.get(position);
            RatingItemViewHolder ratingViewHolder = (RatingItemViewHolder) holder;

            ratingViewHolder.eventTextView.setText(rating.rule);
            ratingViewHolder.timeTextView.setText(timeFormat.format(rating.chargeDate));
            // String.valueOf is needed because setText with a bare int would look up a resource
            // id.
            ratingViewHolder.pointsTextView.setText(String.valueOf(rating.value));
            ratingViewHolder.expire.setText(dateTimeFormat.format(rating.expireDate));

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private static class RatingHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTextView;

        public RatingHeaderViewHolder(View headerView) {
            super(headerView);

            headerTextView = headerView.findViewById(R.id.header_textView);
        }
    }

    private static class RatingItemViewHolder extends RecyclerView.ViewHolder {

        TextView eventTextView;
        TextView timeTextView;
        TextView pointsTextView;
        TextView expire;

        public RatingItemViewHolder(View itemView) {
            super(itemView);

            eventTextView = itemView.findViewById(R.id.rating_textView_event);
            timeTextView = itemView.findViewById(R.id.rating_textView_time);
            pointsTextView = itemView.findViewById(R.id.rating_textView_points);
            expire = itemView.findViewById(R.id.rating_textView_expire);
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
