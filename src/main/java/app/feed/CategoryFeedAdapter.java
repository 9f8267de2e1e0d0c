/*
 * Builds a vertical feed of PostCategory entries, where each entry becomes either a featured
 * carousel or a titled horizontal row of posts. getItemViewType maps isCarousel to type 1
 * (carousel) or 0 (row), and onCreateViewHolder and onBindViewHolder branch on that same number. A
 * carousel gets a ViewPager of its posts plus a strip of dot indicators that follow page
 * selection. A row gets a nested PostGridAdapter whose clicks open PostViewActivity, first showing
 * a password dialog for locked posts. The row's category button reports its adapter position to
 * the listener passed to the constructor.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.blogpress.activities.PostViewActivity;
import com.gripxtech.prohacker.R;

import java.lang.ref.WeakReference;
import java.util.List;

import models.PostCategory;
import models.Post;
import webui.AppUtils;
import webui.ItemClickListener;

public class CategoryFeedAdapter extends RecyclerView.Adapter<CategoryFeedAdapter.ClickableHolder> {

    private final List<PostCategory> items;
    private final ItemClickListener listener;
    /**
     * Shared between bind steps: onBindViewHolder sets it to the carousel's post count just before
     * bindIndicators reads it, so it holds the count of the most recently bound carousel.
     */
    private int pageCount = 0;
    public Context context;

    public CategoryFeedAdapter(Context context, List<PostCategory> items, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Rebuilds the dot strip from scratch, one inactive-coloured TextView per page, each tagged
     * "pager_indicator_" plus its index; for 3 posts it adds dots tagged _0, _1 and _2.
     */
    private void bindIndicators(Context context, CarouselViewHolder holder) {
        TextView[] textViews = new TextView[pageCount];
        holder.dotsLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            TextView textView = new TextView(context);
            textView.setTag("pager_indicator_" + i);
            // The entity goes through fromHtml so the dot renders as a character and not as
            // literal entity text.
            textView.setText(AppUtils.fromHtml("&#8226;"));
            textView.setTextSize(35);
            textView.setTextColor(AppUtils.getColor(R.color.viewpager_inactive, context));
            holder.dotsLayout.addView(textView);
        }
    }

    /**
     * Colours the dot whose index equals position as active and the rest as inactive, finding each
     * dot by the tag bindIndicators gave it; for position 1 of 3 dots, dot 1 turns active and dots
     * 0 and 2 turn inactive.
     */
    private void updateIndicators(int position, Context context, CarouselViewHolder holder) {
        for (int i = 0; i < holder.dotsLayout.getChildCount(); i++) {
            TextView tv = (TextView) holder.dotsLayout.findViewWithTag("pager_indicator_" + i);
            tv.setTextColor(AppUtils.getColor(i == position ? R
                    .color.viewpager_active : R.color.viewpager_inactive, context));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ClickableHolder holder, int position) {
        PostCategory item = items.get(position);
        // Type 1 is the carousel type assigned by getItemViewType.
        if (holder.getItemViewType() == 1) {
            CarouselViewHolder carouselHolder = (CarouselViewHolder) holder;
            // This local listener shadows the adapter's listener field and only keeps the dots in
            // step with the selected page.
            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageSelected(int position) {
                    updateIndicators(position, context, carouselHolder);
                }
            };
            // Order matters: pageCount must be set before bindIndicators creates the dots, and
            // updateIndicators(0) must run after they exist so the first page starts highlighted.
            pageCount = item.getPosts().size();
            bindIndicators(context, carouselHolder);
            updateIndicators(0, context, carouselHolder);

            List<Post> posts = item.getPosts();
            PostPagerAdapter adapter = new PostPagerAdapter(context, posts);
            carouselHolder.pager.setAdapter(adapter);
            carouselHolder.pager.addOnPageChangeListener(listener);
        } else if (holder.getItemViewType() == 0) {
            CategoryRowViewHolder rowHolder = (CategoryRowViewHolder) holder;
            // A horizontal LinearLayoutManager makes each category row scroll sideways.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            rowHolder.postsList.setLayoutManager(layoutManager);
            rowHolder.postsList.setHasFixedSize(true);
            rowHolder.titleView.setText(item.getName());
            List<Post> posts = item.getPosts();
            // The nested click handler looks up the post by the position PostGridViewHolder
            // reports, so that position must index this same posts list.
            PostGridAdapter postAdapter = new PostGridAdapter(rowHolder.postsList
                    .getContext(), posts, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Post post = posts.get(position);
                    Intent intent = new Intent(context, PostViewActivity.class);
                    // The post id is sent with a "P" prefix under the key post_id.
                    intent.putExtra("post_id", "P" + post.getId());
                    intent.putExtra("post_title", post.getTitle());
                    // Locked posts hand the intent and the post's password to
                    // AppUtils.showPasswordDialog, and unlocked posts start the activity at once.
                    if (post.isLocked()) {
                        AppUtils.showPasswordDialog(
                                context,
                                post.getPassword(),
                                intent
                        );
                    } else {
                        context.startActivity(intent);
                    }
                }
            });
            rowHolder.postsList.setAdapter(postAdapter);
        }
    }

    @Override
    public ClickableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only viewType 1 inflates the carousel layout; any other value gets a category row.
        if (viewType == 1) {
            View carouselItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.featured_carousel, parent, false);
            return new CarouselViewHolder(carouselItemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridview_category, parent, false);
            return new CategoryRowViewHolder(itemView, listener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).isCarousel() ? 1 : 0;
    }

    public static class CategoryRowViewHolder extends ClickableHolder {
        public TextView titleView, categoryButton;
        public RecyclerView postsList;
        /**
         * A WeakReference does not keep the listener alive; once it is collected, get() returns
         * null.
         */
        private final WeakReference<ItemClickListener> listenerRef;

        public CategoryRowViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            this.titleView = itemView.findViewById(R.id.category_title);
            this.postsList = itemView.findViewById(R.id.postsRecyclerView);
            this.categoryButton = itemView.findViewById(R.id.btnCategory);
            this.categoryButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the category button are forwarded, with getAdapterPosition, which is
            // RecyclerView.NO_POSITION (-1) while the holder is not bound to a valid position.
            if (v.getId() == categoryButton.getId()) {
                listenerRef.get().onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Shared holder base that lets one adapter return both carousel and row holders; its onClick
     * does nothing.
     */
    public static class ClickableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ClickableHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public static class CarouselViewHolder extends ClickableHolder {
        ViewPager pager;
        LinearLayout dotsLayout;

        public CarouselViewHolder(View itemView) {
            super(itemView);
            // The carousel container itself is made non-clickable, leaving touches to the
            // ViewPager inside it.
            itemView.setClickable(false);
            this.pager = itemView.findViewById(R.id.view_pager);
            dotsLayout = itemView.findViewById(R.id.layout_dots);
        }
    }


}
