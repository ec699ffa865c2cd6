/*
 * Robolectric test, in native graphics mode so bitmaps hold real pixels, that runs SketchStepOne,
 * SketchStepTwo and SketchStepThree in turn through one ImageProcessor on a two-colour image. The
 * result must be grey everywhere, near white on flat areas, dark on the colour edge and
 * transparent where the input was, and the input itself must be unchanged.
 */
package sketchfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import imageprocessing.ImageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchStepsTest {
    @Test
    public void edgesBecomeDarkLinesOnWhitePaperAndClearStaysClear() {
        // Left half pale yellow, right half red, the top rows transparent.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Starting at row 10 leaves rows 0 to 9 at the fully transparent value a new ARGB_8888
        // bitmap holds.
        for (int y = 10; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                photo.setPixel(x, y, x < 100 ? Color.rgb(250, 240, 200) : Color.rgb(200, 30, 30));
            }
        }
        ImageProcessor processor = new ImageProcessor(RuntimeEnvironment.getApplication());
        processor.setFilter(new SketchStepOne());
        Bitmap sketch = processor.processBitmap(photo);
        processor.setFilter(new SketchStepTwo());
        sketch = processor.processBitmap(sketch);
        processor.setFilter(new SketchStepThree());
        sketch = processor.processBitmap(sketch);

        for (int x = 0; x < 200; x += 7) {
            int p = sketch.getPixel(x, 100);
            assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        }
        assertTrue(Color.red(sketch.getPixel(50, 100)) >= 250);
        assertTrue(Color.red(sketch.getPixel(160, 100)) >= 250);
        // Column 101 lies just right of the colour change at 100, where the line is expected.
        assertTrue(Color.red(sketch.getPixel(101, 100)) < 100);
        assertEquals(0, Color.alpha(sketch.getPixel(50, 2)));
        assertEquals(Color.rgb(200, 30, 30), photo.getPixel(101, 100));
    }
}
