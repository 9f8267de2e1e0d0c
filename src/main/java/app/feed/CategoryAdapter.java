/*
 * Shows each Category as a MaterialButton labelled with the HTML-parsed category name, inflated
 * from category_item. Every row uses view type 0 and a CategoryViewHolder, which is why the bind
 * step can downcast the ClickableHolder it receives. Each bind also writes the category name to
 * the debug log.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gripxtech.prohacker.R;

import models.Category;
import webui.AppUtils;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ClickableHolder> {

    private Activity activity;
    private List<Category> categories;

    public CategoryAdapter(List<Category> categories) {
        this.categories = categories;
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are only stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(ClickableHolder holder, int position) {
        final Category category = categories.get(position);
        // The cast holds because onCreateViewHolder only ever returns CategoryViewHolder.
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        // Logs every bound name at debug level under the tag "GridFragment".
        Log.d("GridFragment", category.getName());
        categoryHolder.button.setText(AppUtils.fromHtml(category.getName()));
    }

    @Override
    public ClickableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view, viewType, activity);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so all rows share one holder pool.
        return 0;
    }

    /**
     * Common holder base type; its onClick does nothing, and subclasses override it.
     */
    public static class ClickableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ClickableHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public static class CategoryViewHolder extends ClickableHolder {
        MaterialButton button;


        public CategoryViewHolder(View itemView, int viewType, Context context) {
            super(itemView);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            // The button is looked up under the id R.id.name in category_item.
            this.button = itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
