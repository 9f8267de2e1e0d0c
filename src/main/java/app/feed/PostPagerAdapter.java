/*
 * Builds ViewPager pages, one per Post, each showing the title, category, image, author byline,
 * publish time and lock state, and opening the post when tapped. instantiateItem inflates and
 * fills a page, adds it to the container and returns the view itself as the page key, which
 * isViewFromObject and destroyItem rely on.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import models.Post;
import webui.AppUtils;

import com.app.blogpress.activities.PostViewActivity;
import com.gripxtech.prohacker.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PostPagerAdapter extends PagerAdapter {

    List<Post> posts;
    Context context;

    public PostPagerAdapter(Context context, List<Post> posts) {
        this.posts = posts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Any exception while building the page is printed, and the method then returns null
        // without adding a view.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rootView = inflater.inflate(R.layout.viewpager_item, container, false);

            final Post post = posts.get(position);

            TextView name = rootView.findViewById(R.id.name);
            name.setText(AppUtils.fromHtml(post.getTitle()));

            TextView category = rootView.findViewById(R.id.category);
            category.setText(AppUtils.fromHtml(post.getCategory()));

            ImageView postImage = rootView.findViewById(R.id.post_image);
            Picasso.get().load(post.getImageUrl()).into(postImage);

            TextView postAuthor = rootView.findViewById(R.id.post_author);
            // post_by is used as a format string and filled with the HTML-converted author.
            String text = String.format(context.getString(R.string.post_by), AppUtils.fromHtml(post.getAuthor()));
            postAuthor.setText(text);

            // The timestamp must parse as epoch milliseconds; no abbreviation flag is passed here,
            // unlike the list rows, and the result is placed into the publish_on format.
            CharSequence timestamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(post.getTimestamp()), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            TextView timestampText = rootView.findViewById(R.id.timestamp);
            text = String.format(context.getString(R.string.publish_on), timestamp);
            timestampText.setText(text);

            ImageView lockIcon = rootView.findViewById(R.id.icon_lock);

            if (post.isLocked()) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }

            // The listener captures this page's Post rather than its position.
            rootView.setOnClickListener(v -> openPost(post, v));

            container.addView(rootView);

            return rootView;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the post id with a P prefix, so id 42 becomes P42; a locked post hands the intent and
     * its password to the dialog helper instead of starting PostViewActivity directly.
     */
    private void openPost(Post post, View v) {
        Intent intent = new Intent(context, PostViewActivity.class);
        intent.putExtra("post_id", "P" + post.getId());
        intent.putExtra("post_title", post.getTitle());

        if(post.isLocked()) {
            AppUtils.showPasswordDialog(context, post.getPassword(), intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned, so it is removed directly.
        container.removeView((View) object);
    }
}
