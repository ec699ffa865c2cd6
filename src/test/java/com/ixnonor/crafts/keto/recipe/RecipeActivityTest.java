/*
 * Smoke test that RecipeActivity, taken through Robolectric's full setup, inflates a layout and
 * has a support action bar.
 */
package com.ixnonor.crafts.keto.recipe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {
    @Test
    public void opensWithItsLayout() {
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // android.R.id.content holds the layout the activity set, so any child means one was
        // inflated.
        assertTrue(content.getChildCount() > 0);
        assertNotNull(activity.getSupportActionBar());
    }
}
