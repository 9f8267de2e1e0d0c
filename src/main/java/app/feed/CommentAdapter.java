/*
 * Binds Comment records to rows inflated from commentview_item, showing the HTML-parsed author and
 * content, a relative timestamp and an optional profile picture. The profile picture is loaded
 * with Picasso when an image URL exists and hidden otherwise. The adapter only reads the comment
 * list it receives, and row clicks reach an onClick that does nothing.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gripxtech.prohacker.R;
import com.squareup.picasso.Picasso;

import models.Comment;
import webui.AppUtils;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private Activity activity;
    private List<Comment> comments;

    public CommentAdapter(Activity activity, List<Comment> comments) {
        this.activity = activity;
        this.comments = comments;
    }


    @Override
    public long getItemId(int position) {
        // The position is used as the id, so a comment's id shifts when earlier comments are added
        // or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        final Comment comment = comments.get(position);
        holder.authorView.setText(AppUtils.fromHtml(comment.getAuthor()));
        holder.contentView.setText(AppUtils.fromHtml(comment.getContent()));
        // The timestamp string must parse as epoch milliseconds, or Long.parseLong throws
        // NumberFormatException; for a value 90 seconds before now the text reads roughly "1 min.
        // ago", since resolution is one second and units are abbreviated.
        CharSequence timestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(comment.getTimestamp()),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
        holder.timestampView.setText(timestamp);
        // Visibility is set in both branches because recycled holders keep the state from their
        // previous comment; a comment without an image would otherwise show a stale picture.
        if (comment.getImageUrl() != null) {
            holder.imageView.setVisibility(View.VISIBLE);
            Picasso
                    .get()
                    .load(comment.getImageUrl())
                    .into(holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.commentview_item, parent, false);
        // The view type and activity are passed through to the holder constructor.
        return new CommentViewHolder(view, viewType, activity);
    }


    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView authorView, contentView, timestampView;
        ImageView imageView;

        public CommentViewHolder(View itemView, int viewType, Context context) {
            super(itemView);
            itemView.setClickable(true);
            // Routes row clicks to this holder's onClick.
            itemView.setOnClickListener(this);
            this.authorView = itemView.findViewById(R.id.author);
            this.contentView = itemView.findViewById(R.id.content);
            this.timestampView = itemView.findViewById(R.id.timestamp);
            // The picture view is looked up under R.id.profilePic.
            this.imageView = itemView.findViewById(R.id.profilePic);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
