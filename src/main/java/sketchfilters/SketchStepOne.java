package sketchfilters;

import imageprocessing.ImageProcessor;

/**
 * First sketch pass: each pixel becomes its grey (luma), alpha kept.
 */
public final class SketchStepOne implements ImageProcessor.Filter {
    @Override
    public void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int grey = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            pixels[i] = (p & 0xff000000) | grey * 0x010101;
        }
    }
}
