/*
 * Publishes the one array resource id that the activity reads, under its resource name.
 */
package com.core.tools;

import com.quasafen.sabinaquotes.R;

/**
 * The array resources that CommonToolsActivity uses.
 */
public final class ArrayIds {
    public static final int devices_test_array = R.array.devices_test_array;
}
