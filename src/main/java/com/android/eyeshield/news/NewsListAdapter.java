/*
 * Feeds a RecyclerView with NewsItem rows from a list the caller owns; each row is inflated from
 * news_list_item and either hosts an ad view or shows the story text and a thumbnail. Thumbnails
 * are loaded with Glide at their original size, and the image view is then resized to the item
 * width, keeping the bitmap's aspect ratio. Clicks on story rows go to the listener set by
 * setOnItemClickListener, which may be null.
 */
package com.android.eyeshield.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.eyeshield.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.valbevio.eyeshield.R;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {

    private List<NewsItem> items;
    private Context context;
    private OnItemClickListener listener;
    private int itemWidth = 0;
    private boolean adsEnabled = true;

    public NewsListAdapter(Context context, List<NewsItem> items) {
        this.context = context;
        this.items = items;
        // Computed once: the screen width minus twice the padding_15 dimension, so a 1080-pixel
        // screen with a 45-pixel padding gives 990.
        itemWidth = AppUtils.getScreenWidth(context) -
                (int) (this.context.getResources().getDimension(R.dimen.padding_15) * 2);
    }

    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        ViewGroup layout;
        ViewGroup adLayout;
        ViewGroup contentLayout;
        ImageView newsImage;
        TextView newsTitle;
        TextView newsName;
        TextView newsTime;

        public NewsViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            adLayout = itemView.findViewById(R.id.ad_layout);
            contentLayout = itemView.findViewById(R.id.content_layout);
            newsImage = itemView.findViewById(R.id.news_image);
            newsTitle = itemView.findViewById(R.id.news_title);
            newsName = itemView.findViewById(R.id.news_name);
            newsTime = itemView.findViewById(R.id.news_time);
        }
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        bindNewsItem(holder, position);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    public void bindNewsItem(final NewsViewHolder holder, final int position) {
        // Holders are recycled, so an ad view added by an earlier binding is removed before this
        // item is shown.
        holder.adLayout.removeAllViews();
        if (items.get(position).getView() != null) {
            holder.adLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            // An ad row returns early, so no texts, click listener or image load are set up for
            // it.
            holder.adLayout.addView(items.get(position).getView());
            return;
        } else {
            holder.adLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
        }
        holder.newsName.setText(items.get(position).getName());
        holder.newsTitle.setText(items.get(position).getTitle());
        holder.newsTime.setText(items.get(position).getTime());
        // The position is captured at bind time, so a click reports the item that sat at that
        // position when the row was bound.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(items.get(position), position);
                }
            }
        });
        // The thumbnail path is relative and is appended to the service base address. The target
        // is tied to the image view, so a rebind cancels the load still running for it.
        Glide.with(context).load(AppUtils.serverUrl("https://www.newsfeed.example/pay-service/") + items.get(position).getThumbUrl()).asBitmap().into(new BitmapImageViewTarget(holder.newsImage) {

            @Override
            public void getSize(SizeReadyCallback cb) {
                // Requesting SIZE_ORIGINAL makes Glide decode the full bitmap rather than one
                // scaled to the view, so its real aspect ratio is available below.
                cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // The cast requires the image view's parent in the row layout to be a
                // LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.newsImage.getLayoutParams();
                lp.width = itemWidth;
                // Integer arithmetic: an itemWidth of 990 and a 600x400 bitmap give a height of
                // 990*400/600 = 660 pixels.
                lp.height = itemWidth * bitmapHeight / bitmapWidth;
                holder.newsImage.setLayoutParams(lp);
                holder.newsImage.setImageBitmap(bitmap);
            }
        });
    }

    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
        NewsViewHolder viewHolder = new NewsViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The base class returns RecyclerView.NO_ID, so items have no stable IDs.
        return super.getItemId(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * The callback receives the NewsItem itself along with its adapter position.
         */
        public void onItemClick(NewsItem itemView, int position);
    }
}
