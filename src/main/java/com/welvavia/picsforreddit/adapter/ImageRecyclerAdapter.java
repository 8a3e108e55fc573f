/*
 * Binds thumbnails from the GalleryImages singleton list into RecyclerView rows that hold Fresco
 * views. Each bind loads the image's link with true, reports the final row to the listener, and
 * sets a click handler that starts ViewerActivity with the full link, title, position, subreddit
 * and current mode. The list is read on every call, so update() must follow any change to it.
 */
package com.welvavia.picsforreddit.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvavia.picsforreddit.R;
import com.welvavia.picsforreddit.ViewerActivity;
import com.welvavia.picsforreddit.listener.OnLastPictureReachedListener;
import com.welvavia.picsforreddit.model.GalleryImage;
import com.welvavia.picsforreddit.model.GalleryImages;

public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ViewHolder> {

    private final String LOG_TAG = getClass().getName();
    private Context mContext;
    private OnLastPictureReachedListener mListener;
    /**
     * Read inside the click handler when the click happens, so updateMode takes effect for rows
     * already bound without rebinding them.
     */
    private String mMode;

    public ImageRecyclerAdapter(Context context, String mode, OnLastPictureReachedListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mMode = mode;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = (SimpleDraweeView) view.findViewById(R.id.image);
        }
    }

    @Override
    public ImageRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageRecyclerAdapter.ViewHolder holder, final int position) {
        final GalleryImage image = GalleryImages.getInstance().getImages().get(position);
        Uri uri = Uri.parse(image.getLink(true));
        holder.imageView.setImageURI(uri);

        // Runs on every bind of the final row, so scrolling away from it and back fires the
        // listener again.
        if (position == GalleryImages.getInstance().getImages().size() - 1) {
            if (mListener != null) {
                mListener.onLastPictureReached();
            }
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ViewerActivity.class);
                // The extras carry the full-size link (false), unlike the thumbnail loaded above.
                // The position is the bind-time value, captured as final.
                intent.putExtra("INTENT_URL",
                        image.getLink(false));
                intent.putExtra("INTENT_TITLE",
                        image.getTitle());
                intent.putExtra("INTENT_POS",
                        position);
                intent.putExtra("INTENT_SUBREDDIT",
                        image.getSubreddit());
                intent.putExtra("INTENT_MODE",
                        mMode);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return GalleryImages.getInstance().getImages().size();
    }

    /**
     * Rebinds all visible rows against the shared list, which can fire the last-row listener
     * again.
     */
    public void update() {
        notifyDataSetChanged();
    }

    public void updateMode(String mode) {
        this.mMode = mode;
    }
}
