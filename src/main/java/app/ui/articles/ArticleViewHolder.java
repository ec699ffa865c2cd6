/*
 * Looks up one favorite row's card, thumbnail, title and author views once, so that ArticleAdapter
 * can fill them on each bind.
 */
package app.ui.articles;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import comics.toon.superheros.daily.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private, so ArticleAdapter sets these fields directly.
     */
    TextView titleView, channelView;
    ImageView thumbnail;
    CardView cardView;
    public ArticleViewHolder(@NonNull View itemView) {
        super(itemView);

        cardView = itemView.findViewById(R.id.favoriteCardView);
        thumbnail = itemView.findViewById(R.id.favoriteImageView);
        titleView = itemView.findViewById(R.id.favoriteName);
        channelView = itemView.findViewById(R.id.authorName);
    }

}
