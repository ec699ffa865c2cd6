/*
 * Fills a horizontal list with a fixed palette of colour swatches and reports the colour of a
 * tapped swatch to one listener. Each swatch is the row view itself, painted with its colour. The
 * number of items is the length of the palette.
 */
package app.ui.sheets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import comics.toon.superheros.daily.R;

/**
 * A row of colour swatches for the brush and shape sheets; a tap reports the swatch's colour.
 */
public final class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {
    public interface ColorListener {
        /**
         * Receives the ARGB colour of the tapped swatch.
         */
        void onColorSelected(int color);
    }

    /**
     * The order of the palette sets the order of the swatches. The two hex literals are opaque
     * ARGB colours.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, 0xFF795548};

    private final Context context;
    /**
     * This may be null or set after binding. The click handler reads it at tap time, so a later
     * setListener still takes effect.
     */
    private ColorListener listener;

    public ColorAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Each position indexes the palette directly, so position and colour stay in step only
        // while getItemCount returns the length of the palette.
        int color = COLORS[position];
        holder.itemView.setBackgroundColor(color);
        holder.itemView.setOnClickListener(view -> {
            // A tap before any listener is set does nothing.
            if (listener != null) {
                listener.onColorSelected(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
