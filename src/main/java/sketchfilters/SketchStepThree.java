package sketchfilters;

import imageprocessing.ImageProcessor;

/**
 * Last sketch pass: a cubic curve that keeps white paper white and darkens the pencil lines
 * (200 becomes 122), so they are easy to trace.
 */
public final class SketchStepThree implements ImageProcessor.Filter {
    @Override
    public void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int v = pixels[i] & 0xff;
            pixels[i] = (pixels[i] & 0xff000000) | (v * v / 255 * v / 255) * 0x010101;
        }
    }
}
