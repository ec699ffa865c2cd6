/*
 * Binds a list of categories into RecyclerView rows, each showing a name over image cells that are
 * inflated anew on every bind. Glide loads each link into its cell, and a click starts
 * OptionChooserActivity with that link as "imageLink". The list is kept by reference, so changes
 * to it need an adapter notification to show.
 */
package tracing;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.drawing_overlay.OptionChooserActivity;

import comics.toon.superheros.daily.R;

import java.util.List;

/**
 * One row per category: its name over a strip of its images. A tap on an image opens
 * OptionChooserActivity with that image's link.
 */
public final class TracingCategoryAdapter extends RecyclerView.Adapter<TracingCategoryAdapter.Holder> {
    private final List<CategoryItem> categories;
    private final Activity activity;

    public TracingCategoryAdapter(List<CategoryItem> categories, Activity activity) {
        this.categories = categories;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_tracing_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CategoryItem item = categories.get(position);
        holder.name.setText(item.getName());
        // A recycled row still holds the previous category's cells, so they are cleared first.
        // Without this, cells would pile up on every rebind.
        holder.images.removeAllViews();
        for (String link : item.getImages()) {
            // attachToRoot is false because the cell is added below, after its listener is set.
            // The parent is passed only so the cell gets that container's layout params.
            View cell = LayoutInflater.from(activity).inflate(R.layout.row_tracing_image, holder.images, false);
            // The cast requires row_tracing_image's root view to be an ImageView.
            // Glide.with(activity) ties the load to that activity's lifecycle.
            Glide.with(activity).load(link).fitCenter().into((ImageView) cell);
            // Each lambda captures its own link, so every cell opens the image it shows.
            cell.setOnClickListener(view -> {
                Intent intent = new Intent(activity, OptionChooserActivity.class);
                intent.putExtra("imageLink", link);
                activity.startActivity(intent);
            });
            holder.images.addView(cell);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Finds the name and image container once per inflated row, so binds can reuse them.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final LinearLayout images;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.categoryName);
            images = view.findViewById(R.id.categoryImages);
        }
    }
}
