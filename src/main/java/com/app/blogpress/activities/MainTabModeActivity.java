/*
 * Builds four fixed pages in a ViewPager2: home, recent posts, authors and bookmarks. The order of
 * the addFragment calls is the tab order. When the mediator creates a tab, it reads that page's
 * title back from the adapter by position.
 */
package com.app.blogpress.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.gripxtech.prohacker.R;

import app.feed.FragmentTabAdapter;
import app.feed2.AuthorsFragment;
import app.feed2.BookmarksFragment;
import app.feed2.HomeFragment;
import app.feed2.PostListFragment;
import types.ContentType;

/**
 * The main screen with its lists as tabs.
 */
public class MainTabModeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_mode);
        setSupportActionBar(findViewById(R.id.toolbar));

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), getLifecycle());
        adapter.addFragment(new HomeFragment(), getString(R.string.home));
        adapter.addFragment(PostListFragment.newInstance(ContentType.RECENT, null, getString(R.string.recently_added)),
                getString(R.string.recently_added));
        adapter.addFragment(new AuthorsFragment(), getString(R.string.action_authors));
        adapter.addFragment(new BookmarksFragment(), getString(R.string.my_bookmark));

        ViewPager2 pager = findViewById(R.id.view_pager);
        pager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // attach must come after setAdapter, because the mediator throws when the pager has no
        // adapter yet.
        new TabLayoutMediator(tabs, pager, (tab, position) -> tab.setText(adapter.getPageTitle(position))).attach();
    }
}
