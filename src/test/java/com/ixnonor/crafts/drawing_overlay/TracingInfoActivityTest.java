/*
 * Steps through the two-page tracing intro with its next and previous buttons. Only the Start
 * press on page two may open the drawing image list, close the intro and record
 * "TracingInfoPageShown" so the intro is skipped afterwards.
 */
package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import comics.toon.superheros.daily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracingInfoActivityTest {
    @Test
    public void twoPagesThenStartOpensTheImageListOnce() {
        TracingInfoActivity activity = Robolectric.buildActivity(TracingInfoActivity.class).setup().get();
        Button next = activity.findViewById(R.id.nextButton);
        Button previous = activity.findViewById(R.id.previousButton);
        TextView heading = activity.findViewById(R.id.headingTextView);
        // Page one has nothing before it, so previous is hidden but keeps its space.
        assertEquals(View.INVISIBLE, previous.getVisibility());

        next.performClick();
        // On page two, next becomes Start and the second selection area appears.
        assertEquals("Start", next.getText().toString());
        assertEquals(activity.getString(R.string.canvas), heading.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.secondSelectLayout).getVisibility());

        previous.performClick();
        assertEquals(activity.getString(R.string.tripod), heading.getText().toString());
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // Going back must not start anything.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The first press returns to page two, and the second is Start.
        next.performClick();
        next.performClick();
        assertEquals(DrawingImageListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), 0).getBoolean("TracingInfoPageShown", false));
    }
}
