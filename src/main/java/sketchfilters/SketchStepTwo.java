package sketchfilters;

import imageprocessing.ImageProcessor;

/**
 * Second sketch pass, on the grey image: colour-dodges the grey with its blurred negative. Flat
 * areas turn white and only the dark side of each edge stays dark, as pencil lines.
 */
public final class SketchStepTwo implements ImageProcessor.Filter {
    @Override
    public void apply(int[] pixels, int width, int height) {
        int[] negative = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            negative[i] = 255 - (pixels[i] & 0xff);
        }
        // The blur radius grows with the picture, so lines keep their weight at any size.
        int radius = Math.max(1, Math.min(width, height) / 64);
        int[] rows = new int[pixels.length];
        int[] blurred = new int[pixels.length];
        blur(negative, rows, width, height, radius, 1, width);
        blur(rows, blurred, height, width, radius, width, 1);
        for (int i = 0; i < pixels.length; i++) {
            int grey = pixels[i] & 0xff;
            int dodged = Math.min(255, grey * 255 / Math.max(1, 255 - blurred[i]));
            pixels[i] = (pixels[i] & 0xff000000) | dodged * 0x010101;
        }
    }

    /** Box blur along `lines` lines of `length` values, `step` apart; lines start `lineStep` apart. */
    private static void blur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sum = 0;
            for (int i = -radius; i <= radius; i++) {
                sum += in[start + clamp(i, length) * step];
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = sum / (2 * radius + 1);
                sum += in[start + clamp(i + radius + 1, length) * step] - in[start + clamp(i - radius, length) * step];
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
