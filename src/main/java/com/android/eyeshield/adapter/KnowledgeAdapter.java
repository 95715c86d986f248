/*
 * Shows a list of DownloadItem titles in a RecyclerView. onCreateViewHolder inflates
 * knowledge_list_item into a KnowledgeViewHolder, and onBindViewHolder fills in the title and
 * attaches a click handler. That handler forwards the item and its position to the
 * OnItemClickListener set through setOnItemClickListener.
 */
package com.android.eyeshield.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.eyeshield.model.DownloadItem;
import com.android.eyeshield.util.AppUtils;
import com.valbevio.eyeshield.R;

import java.util.List;

public class KnowledgeAdapter extends RecyclerView.Adapter {

    private List<DownloadItem> items;
    private int itemWidth = 0;
    private Context context;
    private boolean enabled = true;
    private OnItemClickListener listener;

    public KnowledgeAdapter(Context context, List<DownloadItem> items) {
        this.context = context;
        // Keeps the caller's list reference, so getItemCount and binding read its current
        // contents.
        this.items = items;
        // Screen width minus the padding_15 dimension on both sides, truncated to int, for example
        // 1080 - (int) (45.0 * 2) = 990.
        itemWidth = AppUtils.getScreenWidth(context) - (int) (this.context.getResources().getDimension(R.dimen.padding_15) * 2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItem.
        bindItem((KnowledgeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    public void bindItem(KnowledgeViewHolder viewHolder, final int position) {
        viewHolder.titleView.setText(items.get(position).getTitle());
        // The position is captured at bind time, while the listener field is read at click time,
        // so a listener set after binding still receives clicks.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(items.get(position), position);
                }
            }
        });
    }

    public KnowledgeViewHolder createItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.knowledge_list_item, parent, false);
        KnowledgeViewHolder holder = new KnowledgeViewHolder(v);
        return holder;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the base adapter's id, which is RecyclerView.NO_ID because stable ids are not
        // provided.
        return super.getItemId(position);
    }


    /**
     * Looks up the clickable container and the title view once per inflated row.
     */
    class KnowledgeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ViewGroup layout;

        public KnowledgeViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            titleView = itemView.findViewById(R.id.knowledge_item_title);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(final DownloadItem item, final int position);
    }

}
