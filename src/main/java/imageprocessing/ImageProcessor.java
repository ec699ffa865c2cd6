package imageprocessing;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Runs one filter over a bitmap's pixels and returns the result as a new ARGB bitmap; the source
 * bitmap is left as it was.
 */
public final class ImageProcessor {
    /** A pass over the pixels (ARGB, row by row), changed in place. */
    public interface Filter {
        void apply(int[] pixels, int width, int height);
    }

    private Filter filter;

    public ImageProcessor(Context context) {
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Bitmap processBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.apply(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
