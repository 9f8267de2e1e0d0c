/*
 * Binds a mixed feed of Post rows to a RecyclerView, where flags on each Post pick one of four row
 * kinds: a page-title divider, a horizontal strip of categories, a native ad card, or a regular
 * post card. getItemViewType maps each Post to a numeric type, onCreateViewHolder inflates the
 * matching layout and holder for that number, and onBindViewHolder casts the holder back and fills
 * it from the same Post. Post cards use a layout resource passed to the constructor, or the list
 * style from the app settings when none is given. Ad rows start an ad request on each bind and
 * fill their card only when an ad arrives.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import androidx.appcompat.app.AppCompatActivity;
import types.ContentType;
import app.feed2.PostListFragment;
import models.Category;
import models.Post;
import webui.AppUtils;
import webui.RecyclerClickListener;

import com.app.blogpress.app.AppController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.gripxtech.prohacker.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.BaseHolder> {

    /**
     * Held by reference as passed in; every position-based method reads it directly, so its size
     * and order define the rows.
     */
    private List<Post> posts;
    /**
     * Serves as the Context for ad loading, layout managers, strings and touch listeners, and is
     * cast to AppCompatActivity when a category is tapped.
     */
    private Activity activity;
    /**
     * Post-card layout override: a value of 0 or less, such as the -1 set by the two-argument
     * constructor, lets the settings list style choose the layout and whether descriptions are
     * bound.
     */
    private final int layoutResId;
    /**
     * Loader built by the most recent loadNativeAd call; each ad row bind replaces it, and
     * populateNativeAd reads it for its completion log.
     */
    private AdLoader adLoader;

    public PostAdapter(Activity activity, List<Post> posts) {
        super();

        // A sentinel below 1, so both onCreateViewHolder and onBindViewHolder fall back to the
        // settings list style.
        this.layoutResId = -1;
        this.activity = activity;
        this.posts = posts;
    }

    public PostAdapter(Activity activity, List<Post> posts, int listViewLayout) {
        super();

        // A positive layout id is inflated for every post card whatever the list style is, and it
        // also turns off the large-style description binding.
        this.layoutResId = listViewLayout;
        this.activity = activity;
        this.posts = posts;
    }

    // Populates a NativeAdView with data from the given native ad.
    private void populateNativeAd(NativeAdView adView, CardView adCardView, NativeAd nativeAd) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when the ad doesn't provide them.
        NativeAd.Image icon = nativeAd.getIcon();

        // Each optional asset below is set to INVISIBLE rather than GONE when absent, so the card
        // keeps the space for it; a recycled card gets each view shown again when the next ad has
        // that asset.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Ties the ad to the view only after every asset view has been filled.
        adView.setNativeAd(nativeAd);

        // Show the card that holds the ad.
        adCardView.setVisibility(View.VISIBLE);

        // Logs completion only when the loader currently held in the field reports no load in
        // progress.
        if (!adLoader.isLoading()) {
            Log.d("AdMob Loader", "Loading Complete");
        }
    }

    private void loadNativeAd(NativeAdView adView, CardView adCardView) {
        // Uses the native ad unit id from string resources; each call makes a new loader and
        // issues exactly one request.
        AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.unit_id_native));
        // On success the ad is written into the views captured for this row's holder.
        adLoader = builder.forNativeAd(nativeAd -> {
            populateNativeAd(adView, adCardView, nativeAd);
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);

                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                // A failed load removes the ad card from the layout with GONE, so the row takes no
                // space; no further request is made here.
                adCardView.setVisibility(View.GONE);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        Post post;
        post = posts.get(position);

        // The view type is recomputed from the holder, and each branch casts to the holder class
        // that onCreateViewHolder builds for that number.
        if (holder.getItemViewType() == 3) {
            final CategoriesHolder item = (CategoriesHolder) holder;

            // LayoutManager: orientation: HORIZONTAL
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            // A new horizontal layout manager and adapter are set on every bind, replacing any
            // left by an earlier bind of this recycled holder.
            item.categoriesList.setLayoutManager(layoutManager);
            item.categoriesList.setHasFixedSize(true);

            // The click listener below captures this list, so tapped positions index the same
            // categories the CategoryAdapter shows.
            List<Category> categories = post.getCategories();
            CategoryAdapter categoryAdapter = new CategoryAdapter(categories);
            item.categoriesList.setAdapter(categoryAdapter);
            Log.d("GridFragment", "Items Set");

            RecyclerClickListener.ItemClickListener itemClickListener = new RecyclerClickListener.ItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    Category category = categories.get(pos);
                    // Opens a post list filtered by this category's id and name, replacing the
                    // content of frame_container; adding to the back stack lets Back restore the
                    // previous fragment.
                    PostListFragment categoryPostsFragment = PostListFragment.newInstance(ContentType.CATEGORY, category.getId(), category.getName());

                    ((AppCompatActivity) activity).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, categoryPostsFragment)
                            .addToBackStack(null)
                            .commit();
                }

                @Override
                public void onItemLongClick(View v, int pos) {
                }
            };

            // Adding RecyclerClickListener to categoriesList RecyclerView, in place of an earlier bind's
            if (item.clickListener != null) item.categoriesList.removeOnItemTouchListener(item.clickListener);
            // Storing the listener on the holder is what lets the next bind find and remove it;
            // otherwise every rebind would stack another listener, and a single tap would navigate
            // several times.
            item.clickListener = new RecyclerClickListener(activity, itemClickListener);
            item.categoriesList.addOnItemTouchListener(item.clickListener);
        } else if (holder.getItemViewType() == 2) {
            NativeAdHolder item = (NativeAdHolder) holder;
            // Every bind of an ad row starts a fresh request, including when a recycled row
            // scrolls back into view; the card is made VISIBLE only in populateNativeAd.
            loadNativeAd(item.getAdView(), item.getAdCardView());
        } else if (holder.getItemViewType() == 1) {
            PostHolder item = (PostHolder) holder;

            item.nameText.setText(AppUtils.fromHtml(post.getTitle()));

            item.categoryText.setText(AppUtils.fromHtml(post.getCategory()));
            // Only a null author hides the byline with GONE; any non-null value, even an empty
            // one, is shown through the post_by format.
            if (post.getAuthor() != null) {
                item.authorText.setVisibility(View.VISIBLE);
                item.authorText.setText(activity.getString(R.string.post_by, AppUtils.fromHtml(post.getAuthor())));
            } else {
                item.authorText.setVisibility(View.GONE);
            }

            // Descriptions are bound only for the large style with no layout override; PostHolder
            // looks up descriptionText only in the large style, and in every other case the view
            // is left untouched.
            if ("large".equals(AppController.getInstance().getSettings().getListStyle()) && layoutResId <= 0) {
                // getDescription must not be null here; an empty description hides the view.
                if (post.getDescription().length() > 0) {
                    item.descriptionText.setVisibility(View.VISIBLE);
                    item.descriptionText.setText(AppUtils.fromHtml(post.getDescription()));
                } else
                    item.descriptionText.setVisibility(View.GONE);
            }

            // The timestamp string must hold decimal milliseconds since the epoch, because it is
            // compared with System.currentTimeMillis; a null or non-numeric value throws
            // NumberFormatException.
            long time = Long.parseLong(post.getTimestamp());
            // Resolution is one second and units are abbreviated; for example, a time 7,200,000 ms
            // before now reads as two hours ago in short form.
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
            item.timestampText.setText(timeAgo);

            // Only a null URL hides the image; visibility is set in both branches because a
            // recycled row may have hidden it for an earlier post.
            if (post.getImageUrl() != null) {
                item.postImage.setVisibility(View.VISIBLE);
                Picasso.get().load(post.getImageUrl()).into(item.postImage);
            } else {
                item.postImage.setVisibility(View.GONE);
            }

            // Set in both branches, so a recycled row does not keep the lock state of the previous
            // post it showed.
            if (post.isLocked()) {
                item.lockIcon.setVisibility(View.VISIBLE);
            } else {
                item.lockIcon.setVisibility(View.GONE);
            }


        } else if (holder.getItemViewType() == 0) {
            DividerHolder item = (DividerHolder) holder;
            item.titleText.setText(AppUtils.fromHtml(post.getPageTitle()));
        }

    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The type numbers match getItemViewType: 3 is categories, 2 is ad, 1 is post and 0 is
        // divider; any other value reaches the final return null.
        if (viewType == 3) {
            CategoriesHolder item;
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.categories_list, parent, false);

            item = new CategoriesHolder(itemView);

            return item;
        } else if (viewType == 2) {
            NativeAdHolder item;
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_view, parent, false);

            item = new NativeAdHolder(itemView);
            return item;
        } else if (viewType == 1) {
            PostHolder item;
            View itemView = null;

            // A positive constructor layout wins; otherwise the strings title-overlay, small and
            // large from settings each select their own item layout.
            if (layoutResId > 0) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(layoutResId, parent, false);
            } else {
                switch (AppController.getInstance().getSettings().getListStyle()) {
                    case "title-overlay":
                        itemView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.listview_item_title_overlay, parent, false);
                        break;
                    case "small":
                        itemView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.listview_item, parent, false);
                        break;
                    case "large":
                        itemView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.listview_item_large, parent, false);
                        break;
                    default:
                        break;
                }
            }

            item = new PostHolder(itemView, viewType, activity);
            return item;
        } else if (viewType == 0) {
            DividerHolder item;
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_divider, parent, false);

            item = new DividerHolder(itemView, viewType, activity);
            return item;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order, so a Post flagged both as page header and as ad becomes
        // a divider (0); only a Post with none of the three flags becomes a post card (1).
        Post post = posts.get(position);
        if (post.isPageHeader()) {
            return 0;
        } else if (post.isCategoryRow()) {
            return 3;
        } else if (post.isAd()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Common base that lets one adapter return four holder kinds; its click handler does nothing.
     */
    public static class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BaseHolder(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public static class CategoriesHolder extends BaseHolder {

        public RecyclerView categoriesList;
        /**
         * Listener attached by the last bind, kept so the next bind can detach it; null until the
         * first bind.
         */
        RecyclerClickListener clickListener;

        public CategoriesHolder(View v) {
            super(v);

            categoriesList = v.findViewById(R.id.categoriesRecyclerView);
        }
    }

    /**
     * Views are looked up once per holder; descriptionText stays null unless the list style was
     * large when the holder was created.
     */
    public static class PostHolder extends BaseHolder {
        TextView nameText, categoryText, timestampText, authorText;
        TextView descriptionText;
        ImageView postImage;
        ImageView lockIcon;

        public PostHolder(View v, int type, Context context) {
            super(v);

            // The whole row is made clickable with this holder as its listener, and the handler
            // below is empty.
            v.setClickable(true);
            v.setOnClickListener(this);

            nameText = v.findViewById(R.id.name);
            categoryText = v.findViewById(R.id.category);
            timestampText = v.findViewById(R.id.timestamp);
            authorText = v.findViewById(R.id.author);
            postImage = v.findViewById(R.id.post_image);
            lockIcon = v.findViewById(R.id.icon_lock);

            if ("large".equals(AppController.getInstance().getSettings().getListStyle()))
                descriptionText = v.findViewById(R.id.txtDescription);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Registers each asset view with the NativeAdView once, when the holder is created, so
     * populateNativeAd can reach those views through the adView getters on every bind.
     */
    public static class NativeAdHolder extends BaseHolder {
        private final NativeAdView adView;
        private final CardView adCardView;

        NativeAdHolder(View v) {
            super(v);
            adCardView = v.findViewById(R.id.adCardView);
            adView = v.findViewById(R.id.ad_view);
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }

        public NativeAdView getAdView() {
            return adView;
        }

        public CardView getAdCardView() {
            return adCardView;
        }
    }

    /**
     * Reads its title from a view with the same name id that post cards use, found inside the
     * divider layout; the row is marked not clickable.
     */
    public static class DividerHolder extends BaseHolder {
        TextView titleText;

        public DividerHolder(View v, int type, Context context) {
            super(v);

            v.setClickable(false);

            titleText = v.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
