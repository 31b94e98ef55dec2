/*
 * Publishes the toolbar view id that the activity looks up, under its resource name.
 */
package com.core.tools;

import com.quasafen.sabinaquotes.R;

/**
 * The view ids that CommonToolsActivity looks up.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
}
