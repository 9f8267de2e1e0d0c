/*
 * Shows bookmarked posts read synchronously from a cursor returned by AppUtils.getAllItems, and
 * opens a tapped post in PostViewActivity. onCreateView sets up the list and adapter, then loads
 * at once through reloadBookmarks, startLoading and loadBookmarks, which append rows to the shared
 * bookmarks list and notify the adapter. Pull-to-refresh empties the list and reads the cursor
 * again. Locked posts go through a password dialog before the activity opens.
 */
package app.feed2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import webui.AppUtils;
import webui.RecyclerClickListener;

import com.app.blogpress.activities.PostViewActivity;
import com.app.blogpress.app.AppController;
import com.gripxtech.prohacker.R;

import java.util.ArrayList;
import java.util.List;

import models.Post;

import app.feed.PostAdapter;

/**
 * Fragment listing the bookmarked posts.
 *
 */
public class BookmarksFragment extends Fragment {
    /**
     * Set in onCreateView and used for the cursor query and the password dialog.
     */
    Context context;
    private RecyclerView recyclerView;
    private PostAdapter bookmarksAdapter;

    private List<Post> bookmarks;
    private static final String logTag = BookmarksFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Loads the bookmarks.
     */
    private void reloadBookmarks() {
        startLoading();
    }

    /**
     * Reloads the current list
     */
    private void onRefresh() {
        // Cleared first because loadBookmarks appends to the list.
        bookmarks.clear();
        bookmarksAdapter.notifyDataSetChanged();
        reloadBookmarks();
        // Loading finishes before this line, so the indicator can be stopped right away.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Notifies the list adapter
     */
    private void notifyAdapter() {
        bookmarksAdapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().getAppHelper().logScreenView(getActivity(), logTag);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The title is set only while the fragment is attached and the activity has an action bar.
        if (activity != null) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(R.string.my_bookmark);
            }
        }
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        // Must be set before reloadBookmarks below, since loadBookmarks queries through this
        // context.
        context = getActivity();
        AppUtils.applyRtlLocale(getActivity());

        recyclerView = rootView.findViewById(R.id.list_view);
        recyclerView.setVisibility(View.GONE);

        progressBar = rootView.findViewById(R.id.pbLoader);
        progressBar.setVisibility(View.VISIBLE);

        TextView pbNoInternet = rootView.findViewById(R.id.pbNoInternet);
        pbNoInternet.setVisibility(View.GONE);

        TextView pbNoResult = rootView.findViewById(R.id.pbNoResult);
        pbNoResult.setVisibility(View.GONE);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        bookmarks = new ArrayList<>();

        bookmarksAdapter = new PostAdapter(getActivity(), bookmarks, R.layout.listview_item);
        recyclerView.setAdapter(bookmarksAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Runs before swipeRefreshLayout is assigned, which works because the load path never
        // touches it.
        reloadBookmarks();

        swipeRefreshLayout =
                rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        RecyclerClickListener.ItemClickListener itemClickListener =
                new RecyclerClickListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Post feedItem = bookmarks.get(position);
                        // Taps on disabled posts are ignored.
                        if (!feedItem.isDisabled()) {
                            Intent intent = new Intent(getActivity(), PostViewActivity.class);
                            // The id gets a "P" prefix, so a post with id 42 is sent as "P42".
                            intent.putExtra("post_id", "P" + feedItem.getId());
                            intent.putExtra("post_title", feedItem.getTitle());
                            // A locked post hands its stored password and the prepared intent to
                            // AppUtils.showPasswordDialog instead of starting the activity
                            // directly.
                            if (feedItem.isLocked()) {
                                AppUtils.showPasswordDialog(context,
                                        feedItem.getPassword(),
                                        intent);
                            } else {
                                startActivity(intent);
                            }

                        }
                    }
                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                };

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), itemClickListener));

        return rootView;
    }

    /**
     * Reads the bookmarked posts from the cursor into the list.
     */
    @SuppressLint("Range")
    private void loadBookmarks() {
        Cursor postCursor = AppUtils.getAllItems(context);
        // An empty cursor skips the loop; moveToFirst is needed because a new cursor sits before
        // its first row.
        if (postCursor.getCount() != 0) {
            postCursor.moveToFirst();
            do {
                Post item = new Post();
                // Columns are read by fixed position: 1 id, 2 name, 3 description, 4 timestamp, 5
                // thumbnail, 6 author, 7 url. Category, is_protected and post_password are looked
                // up by name, which is why the Range lint check is suppressed.
                item.setId(postCursor.getInt(1));
                item.setName(postCursor.getString(2));
                item.setCategory(postCursor.getString(postCursor.getColumnIndex("category")));
                item.setDescription(postCursor.getString(3));
                String thumbnail = null;
                // A null thumbnail column is kept as null.
                if (!postCursor.isNull(5)) {
                    thumbnail = postCursor.getString(5);
                }
                item.setImage(thumbnail);
                item.setTimeStamp(postCursor.getString(4));
                item.setTags(null);
                item.setUrl(postCursor.getString(7));
                item.setTimeStamp(postCursor.getString(4));
                item.setAuthor(postCursor.getString(6));
                // The post counts as protected only when the column holds exactly "1".
                item.setProtected(postCursor.getString(postCursor.getColumnIndex("is_protected")).equals("1"));
                item.setPassword(postCursor.getString(postCursor.getColumnIndex("post_password")));

                bookmarks.add(item);
            } while (postCursor.moveToNext());

        }
        // The cursor is closed once every row has been copied, before the list is shown.
        postCursor.close();
        notifyAdapter();
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts loading the bookmarked articles
     */
    private void startLoading(){
        // Only delegates to loadBookmarks.
        loadBookmarks();
    }
}
