/*
 * Picks the first list from the launch intent's extras, then swaps lists inside the single
 * frame_container as menu items and search submits arrive. The first fragment goes in without a
 * back-stack entry, while every later one goes through showFragment and is stacked, so Back walks
 * through the earlier lists before it leaves the screen. Settings is the one menu item that opens
 * a separate activity instead of a fragment.
 */
package com.app.blogpress.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.feed2.AuthorsFragment;
import app.feed2.BookmarksFragment;
import app.feed2.HomeFragment;
import app.feed2.PostListFragment;
import app.feed2.SearchResultsFragment;
import types.ContentType;
import webui.AppUtils;

import com.gripxtech.prohacker.R;

/**
 * The main screen: the home feed, or the posts of the category named by the intent_cat_id and
 * intent_cat_name extras ("-1" for the recent posts), with a menu that reaches the other lists.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppUtils.applyRtlLocale(this);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Runs only on a fresh start. After recreation the fragment manager restores the shown
        // fragment and the back stack itself, and a replace here would throw that restored state
        // away.
        if (savedInstanceState == null) {
            String categoryId = getIntent().getStringExtra("intent_cat_id");
            String categoryName = getIntent().getStringExtra("intent_cat_name");
            Fragment fragment;
            // No category id means a plain launch, so the home feed shows and categoryName goes
            // unused.
            if (categoryId == null) {
                fragment = new HomeFragment();
            } else if ("-1".equals(categoryId)) {
                // The "-1" sentinel maps to the recent list with a null id, but the category name
                // is still passed along.
                fragment = PostListFragment.newInstance(ContentType.RECENT, null, categoryName);
            } else {
                fragment = PostListFragment.newInstance(ContentType.CATEGORY, categoryId, categoryName);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }

    private void showFragment(Fragment fragment) {
        // Adding to the back stack lets Back undo this replace and show the previous list again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu's action view must be an AppCompat SearchView, or this cast fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showFragment(SearchResultsFragment.newInstance(query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling, so results
                // load only on submit.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_recent) {
            showFragment(PostListFragment.newInstance(ContentType.RECENT, null, getString(R.string.recently_added)));
        } else if (id == R.id.action_authors) {
            showFragment(new AuthorsFragment());
        } else if (id == R.id.action_bookmarks) {
            showFragment(new BookmarksFragment());
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            // Ids not matched above go to the default handling, which reports whether it used the
            // item.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
