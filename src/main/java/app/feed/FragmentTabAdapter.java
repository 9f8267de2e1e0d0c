/*
 * Backs a ViewPager2 with a fixed set of pre-built fragments and their tab titles, kept in two
 * parallel lists. addFragment appends to both lists together, so the same index always pairs a
 * fragment with its title. createFragment hands back the stored instance instead of building a new
 * one, and the page count is the number of fragments added.
 */
package app.feed;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
    }

    public void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the instance stored at this index; positions run from 0 to getItemCount() - 1,
        // and any other value throws IndexOutOfBoundsException.
        return this.fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }

    /**
     * Not a FragmentStateAdapter override, so callers must invoke it themselves; it logs the
     * position and returns the title added with the fragment at that index.
     */
    public CharSequence getPageTitle(int position) {
        Log.d("MainActivityPagerTitle", String.valueOf(position));
        return this.titles.get(position);
    }
}
