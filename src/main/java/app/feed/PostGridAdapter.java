/*
 * Binds Post records to grid cells from listview_item_grid, each showing the HTML-parsed title, an
 * image loaded by Picasso and a lock icon for locked posts. A click on a cell is reported to the
 * ItemClickListener as the cell's adapter position, and the listener resolves the post from that
 * index. Each holder keeps the listener only through a WeakReference.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gripxtech.prohacker.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import models.Post;
import webui.AppUtils;
import webui.ItemClickListener;

public class PostGridAdapter extends RecyclerView.Adapter<PostGridAdapter.PostGridViewHolder> {

    private List<Post> posts;
    private final ItemClickListener listener;

    public PostGridAdapter(Context context, List<Post> posts, ItemClickListener listener) {
        this.posts = posts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public void onBindViewHolder(PostGridViewHolder holder, int position) {
        // The Context passed to the constructor is never stored; binding uses the holder's own
        // views.
        Post post = posts.get(position);
        holder.titleView.setText(AppUtils.fromHtml(post.getTitle()));
        Picasso.get().load(post.getImageUrl()).into(holder.imageView);
        // The lock icon is set on every bind, in both states, so a recycled cell never keeps the
        // icon from a previously locked post.
        holder.lockIcon.setVisibility(post.isLocked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public PostGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item_grid, parent, false);
        return new PostGridViewHolder(view, listener);
    }

    public static class PostGridViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public TextView titleView;
        public ImageView imageView;
        public ImageView lockIcon;
        /**
         * Holds the listener weakly, so once it is collected get() returns null.
         */
        private WeakReference<ItemClickListener> listenerRef;

        public PostGridViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            this.titleView = itemView.findViewById(R.id.post_name);
            this.imageView = itemView.findViewById(R.id.post_image);
            this.lockIcon = itemView.findViewById(R.id.icon_lock);
            itemView.setClickable(true);
            // Only a click listener is registered on the cell.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Passes getAdapterPosition, which is RecyclerView.NO_POSITION (-1) if the holder is
            // not bound to a valid position when the click arrives.
            listenerRef.get().onItemClick(getAdapterPosition());

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

}
