/*
 * Shows a list of FavoriteItem entries as cards with title, channel and thumbnail, and opens
 * SecondMainActivity when a card is tapped. onCreateViewHolder inflates one layout for every row
 * and wraps it in ArticleViewHolder, whose fields onBindViewHolder then fills and wires to a click
 * handler. The adapter keeps the list passed to its constructor, so item count, binding and clicks
 * all read that same list. Exceptions during binding or launching are printed and then dropped.
 */
package app.ui.articles;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.FavoriteItem;

import comics.toon.superheros.daily.R;

import java.util.ArrayList;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
    Context context;
    /**
     * Holds the caller's list itself rather than a copy, so getItemCount, binding and clicks all
     * see the caller's later changes to it.
     */
    ArrayList<FavoriteItem> videos;
    int lastPosition = 0;
    String lastQuery = "", lastTitle = "";

    int viewType = 0;

    public ArticleAdapter(Context ctx, ArrayList<FavoriteItem> favorites) {
        context = ctx;
        videos = favorites;

        Log.d("thearticleadapter", "from constructor " + videos.size());

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {

        // A failure reading or setting the text is only printed, and binding still goes on to the
        // thumbnail and click listener.
        try {
            holder.titleView.setText(videos.get(position).getTitle());
            holder.channelView.setText(videos.get(position).getChannel());
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }

        try {

            // Image loading has its own catch, so a bad thumbnail URL does not stop the click
            // listener below from being attached.
            try {
                // Load the larger thumbnail, showing the default one until it arrives
                if (videos.get(position).getThumbnailUrl().contains("hqdefault"))
                    Glide.with(context).load(videos.get(position).getThumbnailUrl().replace("hqdefault", "hq720"))
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).thumbnail(Glide
                                    .with(context).load(videos.get(position).getThumbnailUrl())).into(holder.thumbnail);
                else
                    Glide.with(context).load(videos.get(position).getThumbnailUrl())
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).into(holder.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Set again on every bind, so a recycled card's earlier listener is replaced; the list
            // entry is read again at click time.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        Intent intent = new Intent(context, SecondMainActivity.class);

                        // Codes without the marker open the regular player and pass the code
                        // unchanged.
                        if (videos.get(position).getCode().contains("_shortsVideo")) {

                            // Shorts entries hold the video code and its category joined by "_shortsVideo_"
                            String codeAndCategory = videos.get(position).getCode();

                            // The trailing underscore is optional, so "abc_shortsVideo_Funny"
                            // splits to ["abc", "Funny"], while "abc_shortsVideo" gives only
                            // ["abc"] because split drops trailing empty strings.
                            String[] splitString = codeAndCategory.split("_shortsVideo_?");

                            String code = "";
                            if (splitString.length > 0)
                                code = splitString[0];

                            String category = "";

                            if (splitString.length > 1)
                                category = splitString[1];

                            // With no category after the marker, the regular player is used:
                            // "abc_shortsVideo" opens playerfragment with code "abc".
                            if (category.isEmpty())
                                intent.putExtra("playerfragment", true);
                            else {
                                intent.putExtra("playerShortsFavfragment", true);
                                intent.putExtra("category", category);
                            }

                            intent.putExtra("code", code);

                        } else {

                            intent.putExtra("playerfragment", true);

                            intent.putExtra("code", videos.get(position).getCode());

                        }

                        // Title and channel are sent with every launch, whichever fragment flag
                        // was set above.
                        intent.putExtra("title", videos.get(position).getTitle());
                        intent.putExtra("channel", videos.get(position).getChannel());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                }
            });
        }catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType is ignored, so every row uses the same layout.
        View itemView = LayoutInflater.from(context).inflate(R.layout.favorite_content_new, parent, false);

        Log.d("thearticleadapter", "from viewholder");

        return new ArticleViewHolder(itemView);

    }


}
