/*
 * Shows the saved anime images from their file paths, one image per cell. Glide loads each path
 * and crops it to fill the cell. The count and order of the cells come straight from the list
 * passed in.
 */
package com.ixnonor.crafts.animegenerator.favorite;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import comics.toon.superheros.daily.R;

import java.util.List;

/**
 * The saved anime pictures (file paths), one cell each.
 */
public final class AnimeFavoriteAdapter extends RecyclerView.Adapter<AnimeFavoriteAdapter.Holder> {
    private final List<String> images;
    private final Activity activity;

    public AnimeFavoriteAdapter(List<String> images, Activity activity) {
        this.images = images;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_anime_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The row layout's root view is itself the ImageView, so the item view is cast directly.
        Glide.with(activity).load(images.get(position)).centerCrop().into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
