/*
 * Serves a ViewPager with one page per layout resource id, in array order. Each page is inflated
 * when the pager requests it and removed from the container when the pager destroys it. The
 * inflated View itself serves as the page key, which isViewFromObject checks by identity.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class LayoutPagerAdapter extends PagerAdapter {

    private int[] layoutIds;
    private Context context;

    public LayoutPagerAdapter(Context context, int[] layoutIds) {
        this.layoutIds = layoutIds;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        // The page count is the length of the id array.
        return layoutIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = layoutIds[position];
        // Inflates without attaching to the parent, then adds the view explicitly and returns it
        // as the key the pager passes back to isViewFromObject and destroyItem.
        View view = inflater.inflate(layoutId, container, false);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page View as its own key.
        return view == object;
    }

}
