package com.ixnonor.crafts.animegenerator;

import android.app.Activity;

/**
 * Placeholder so that NewHome (which names it) compiles before the drawing branch lands; the
 * drawing branch's AnimeGeneratorActivity (the generator's page) replaces this file on merge.
 */
public class AnimeGeneratorActivity extends Activity {
}
