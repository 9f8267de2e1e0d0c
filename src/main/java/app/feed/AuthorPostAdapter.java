/*
 * Binds a list of AuthorPost records to rows inflated from author_item, one row per list entry.
 * Each bind writes the author name and a post count as HTML-parsed text and a relative
 * registration time, then loads the avatar with Picasso or hides the image. The adapter reads the
 * list it was given and never changes it.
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

import models.AuthorPost;
import webui.AppUtils;

import java.util.List;

public class AuthorPostAdapter extends RecyclerView.Adapter<AuthorPostAdapter.AuthorViewHolder> {

    private final List<AuthorPost> authors;
    private final Activity activity;

    public AuthorPostAdapter(Activity activity, List<AuthorPost> authors) {
        this.activity = activity;
        this.authors = authors;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an author's id changes whenever earlier entries are
        // inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return authors.size();
    }

    @Override
    public void onBindViewHolder(AuthorViewHolder holder, int position) {
        AuthorPost author = authors.get(position);
        holder.nameView.setText(AppUtils.fromHtml(author.getAuthor()));
        holder.categoryView
                .setText(AppUtils.fromHtml(author.getNumOfPosts() + " posts"));
        // getRegisterSince must hold epoch milliseconds as a decimal string, because
        // Long.parseLong throws NumberFormatException on anything else; the result is abbreviated
        // relative text with a minimum resolution of one second.
        CharSequence timestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(author.getRegisterSince()),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
        holder.timestampView.setText(timestamp);
        // Holders are recycled, so visibility is set in both branches; without VISIBLE here a row
        // that earlier showed an author with no avatar would stay hidden.
        if (author.getAvatar() != null) {
            holder.imageView.setVisibility(View.VISIBLE);
            Picasso
                    .get()
                    .load(author.getAvatar())
                    .into(holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public AuthorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.author_item, parent, false);
        return new AuthorViewHolder(view, activity);
    }

    public static class AuthorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView, categoryView, timestampView;
        final ImageView imageView;

        public AuthorViewHolder(View itemView, Context context) {
            super(itemView);
            // The row is made clickable and routed to this holder's onClick.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            this.nameView = itemView.findViewById(R.id.name);
            this.categoryView = itemView.findViewById(R.id.category);
            this.timestampView = itemView.findViewById(R.id.timestamp);
            this.imageView = itemView.findViewById(R.id.author_image);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
