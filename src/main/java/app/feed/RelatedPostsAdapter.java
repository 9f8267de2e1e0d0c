/*
 * Shows related posts as a RecyclerView list with a single row kind, filling each row with the
 * post's title, image, lock state, category and relative time. getItemViewType always returns 1
 * and onCreateViewHolder always builds a RelatedPostHolder from one layout, which makes the cast
 * in onBindViewHolder hold.
 */
package app.feed;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import models.Post;
import webui.AppUtils;

import com.gripxtech.prohacker.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RelatedPostsAdapter extends RecyclerView.Adapter<RelatedPostsAdapter.RelatedBaseHolder> {
    /**
     * Held by reference as passed in; each position indexes it directly.
     */
    private final List<Post> posts;

    public RelatedPostsAdapter(List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public void onBindViewHolder(RelatedBaseHolder holder, int position) {
        Post post = posts.get(position);

        RelatedPostHolder item = (RelatedPostHolder) holder;

        item.nameText.setText(AppUtils.fromHtml(post.getTitle()));
        // Visibility is set in both branches because holders are recycled: a row that hid its
        // image for one post must show it again for the next.
        if (post.getImageUrl() != null) {
            item.postImage.setVisibility(View.VISIBLE);
            Picasso.get().load(post.getImageUrl()).into(item.postImage);
        } else {
            item.postImage.setVisibility(View.GONE);
        }

        if (post.isLocked()) {
            item.lockIcon.setVisibility(View.VISIBLE);
        } else {
            item.lockIcon.setVisibility(View.GONE);
        }

        item.categoryText.setText(AppUtils.fromHtml(post.getCategory()));

        // The timestamp must be decimal epoch milliseconds; a null or non-numeric value throws
        // NumberFormatException and the bind fails. The result is abbreviated with one-second
        // resolution.
        long time = Long.parseLong(post.getTimestamp());
        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
        item.timestampText.setText(timeAgo);

    }

    @Override
    public RelatedBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelatedPostHolder item;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item_related, parent, false);

        item = new RelatedPostHolder(itemView);
        return item;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when items are inserted or removed before them.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Base type with an empty click handler; RelatedPostHolder registers itself as the row's click
     * listener but also handles nothing.
     */
    public static class RelatedBaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelatedBaseHolder(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public static class RelatedPostHolder extends RelatedBaseHolder {
        TextView nameText, categoryText, timestampText;
        ImageView postImage;
        ImageView lockIcon;

        public RelatedPostHolder(View v) {
            super(v);

            v.setClickable(true);
            v.setOnClickListener(this);

            nameText = v.findViewById(R.id.name);
            categoryText = v.findViewById(R.id.category);
            timestampText = v.findViewById(R.id.timestamp);
            postImage = v.findViewById(R.id.post_image);
            lockIcon = v.findViewById(R.id.icon_lock);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
