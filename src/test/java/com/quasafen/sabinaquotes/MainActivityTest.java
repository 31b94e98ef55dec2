package com.quasafen.sabinaquotes;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quasafen.sabinaquotes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String card(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvQuote)).getText() + "&"
                + ((TextView) activity.findViewById(R.id.tvSong)).getText() + "#";
    }

    static boolean isLineOfFile(String card) throws Exception {
        return AppStart.quoteLines().stream().anyMatch(line -> line.startsWith(card));
    }

    @Test
    public void startShowsQuoteOfFileWithItsSong() throws Exception {
        assertTrue(isLineOfFile(card(AppStart.launch().get())));
    }
}
