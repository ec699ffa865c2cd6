/*
 * Binds each article to a card with its title, author, text and a header image half the screen's
 * width tall. A tap either opens the article's page or, for a locked article, the onboarding offer
 * screen. Each open of a readable article adds one to a click counter in the app's private
 * preferences.
 */
package article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import comics.toon.superheros.daily.R;

import java.util.ArrayList;

/**
 * Lists the articles. A tap on one that may be read opens its page (SecondMainActivity
 * "articlefragment", as MainActivity.openArticle does) and counts "articleClickNumber"; a tap on a
 * locked one opens the premium offer.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleHolder> {
    Context context;
    Activity activity;
    ArrayList<Article> articles;
    /**
     * The screen width in pixels, used to size the height of each card's image.
     */
    int width;

    public ArticleAdapter(Context ctx, Activity act, ArrayList<Article> list, int screenWidth) {
        context = ctx;
        activity = act;
        articles = list;
        width = screenWidth;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @NonNull
    @Override
    public ArticleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArticleHolder(LayoutInflater.from(context).inflate(R.layout.article_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleHolder holder, int position) {
        final Article article = articles.get(position);
        holder.title.setText(article.title);
        holder.author.setText(article.author);
        holder.content.setText(article.content);
        // The lock label shows only when isPremium is false, which is the case the click handler
        // sends to the offer screen.
        holder.locked.setVisibility(article.isPremium ? View.GONE : View.VISIBLE);
        // Sets the image height to half the width. For a width of 1080 the image is 540 pixels
        // tall. The new height takes effect on the next layout pass.
        holder.image.getLayoutParams().height = width / 2;
        try {
            // Loads the image from its URL, with a default tile shown while it loads.
            Glide.with(context).load(article.imageUrl).placeholder(R.drawable.tile_default_diet).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent;
                    // A readable article: adds one to the count, then opens the article page with
                    // the id as a string and the push flag set to false.
                    if (article.isPremium) {
                        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        // The count is read and written back in one step. If the key is missing,
                        // the first tap stores 1.
                        preferences.edit().putInt("articleClickNumber", preferences.getInt("articleClickNumber", 0) + 1).apply();
                        intent = new Intent(activity, SecondMainActivity.class);
                        intent.putExtra("articlefragment", true);
                        intent.putExtra("id", String.valueOf(article.id));
                        intent.putExtra("push", false);
                    } else {
                        // A locked article opens the offer screen. The extra tells that screen
                        // where the user came from.
                        intent = new Intent(activity, OnBoardingMainActivity.class);
                        intent.putExtra("fromCardView", "fromCardView");
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // If the activity cannot be started, the tap does nothing more than log the
                    // error.
                    e.printStackTrace();
                }
            }
        });
    }

    static class ArticleHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, author, content, locked;

        ArticleHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.articleImage);
            title = itemView.findViewById(R.id.articleTitle);
            author = itemView.findViewById(R.id.articleAuthor);
            content = itemView.findViewById(R.id.articleContent);
            locked = itemView.findViewById(R.id.articleLocked);
        }
    }
}
