/*
 * Shows groups of apps as rows of a RecyclerView. The positions list sets the row order: row r
 * shows groups[positions[r]], so a group can appear more than once or not at all. Each row holds a
 * strip of app tiles, each a third of the width given to the constructor and coloured from the
 * app's colour string. Tapping a tile opens OtherAppsActivity with the app's package name as
 * "appName". Until setData supplies groups, no rows are shown.
 */
package groups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import comics.toon.superheros.daily.R;

import helper.ApiClient;

import java.util.ArrayList;

/**
 * The apps tab: one row per entry of positions, showing that group (image, name, description) and
 * its apps in a row; a tap on an app opens its page in OtherAppsActivity with its package as appName.
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {
    Context context;
    Activity activity;
    /**
     * Starts empty so that getItemCount reports zero before setData, whatever positions holds.
     */
    ArrayList<GroupItem> groups = new ArrayList<>();
    ArrayList<Integer> positions;
    int appWidth;

    /**
     * Of the arguments, only ctx, act, positions and width are kept.
     */
    public GroupingAdapter(Context ctx, Activity act, ApiClient apiClient, ArrayList<String> titles, ArrayList<Integer> positions, int width, int height) {
        context = ctx;
        activity = act;
        this.positions = positions;
        // E.g. a width of 1080 gives tiles 360 wide; integer division drops any remainder.
        appWidth = width / 3;
    }

    /**
     * Replaces both lists with the ones given and redraws every row; titles is not used.
     */
    public void setData(ArrayList<GroupItem> groupItems, ArrayList<String> titles, ArrayList<Integer> positions) {
        groups = groupItems;
        this.positions = positions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count follows positions, but stays 0 while groups is empty so no row looks up an
        // empty list.
        return groups.isEmpty() ? 0 : positions.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.row_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Each positions entry must be a valid index into groups.
        GroupItem group = groups.get(positions.get(position));
        holder.name.setText(group.getName());
        holder.description.setText(group.getDescription());
        Glide.with(context).load(group.getImageUrl()).placeholder(R.drawable.tile_group).into(holder.image);
        // Recycled rows still hold the previous group's tiles, so these are removed before the
        // strip is rebuilt.
        holder.apps.removeAllViews();
        // A null app list hides the strip; an empty list leaves it visible with no tiles.
        holder.apps.setVisibility(group.getApps() == null ? View.GONE : View.VISIBLE);
        if (group.getApps() == null) return;
        for (AppItem app : group.getApps()) {
            View tile = LayoutInflater.from(context).inflate(R.layout.row_app, holder.apps, false);
            // The inflated tile has layout params because inflate was given the parent, so the
            // width can be set on them.
            tile.getLayoutParams().width = appWidth;
            try {
                // Color.parseColor throws on a null or malformed colour string; the tile then
                // keeps the background from its layout.
                tile.setBackgroundColor(Color.parseColor(app.getColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((TextView) tile.findViewById(R.id.app_label)).setText(app.getName());
            Glide.with(context).load(app.getFrontImageUrl()).placeholder(R.drawable.tile_group).into((ImageView) tile.findViewById(R.id.app_image));
            // Each tile's listener captures its own app, so a tap opens that tile's package.
            tile.setOnClickListener(v -> activity.startActivity(new Intent(activity, OtherAppsActivity.class).putExtra("appName", app.getPackageName())));
            holder.apps.addView(tile);
        }
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, description;
        LinearLayout apps;

        GroupHolder(View v) {
            super(v);
            image = v.findViewById(R.id.group_image);
            name = v.findViewById(R.id.group_name);
            description = v.findViewById(R.id.group_description);
            apps = v.findViewById(R.id.group_apps);
        }
    }
}
