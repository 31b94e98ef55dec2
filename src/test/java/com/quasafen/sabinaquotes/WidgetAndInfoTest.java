/*
 * Robolectric tests check the home-screen widget and two pages reached from the main activity's
 * drawer. Two widgets are created through the provider; each must show a quote of at most 70
 * characters that, joined with its song, forms a line MainActivityTest accepts, and tapping it
 * opens MainActivity with the song and quote as extras. The help and about pages share one text
 * view; the about page must carry the version text and three clickable spans, each opening its own
 * link.
 */
package com.quasafen.sabinaquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.quasafen.sabinaquotes.activity.MainActivity;
import com.quasafen.sabinaquotes.service.SabinaQuotesWidgetProvider;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndInfoTest {

    @Test
    public void everyWidgetShowsAShortQuoteAndOpensTheAppOnIt() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        for (int id : shadowOf(manager).createWidgets(SabinaQuotesWidgetProvider.class, R.layout.widget_layout, 2)) {
            View widget = shadowOf(manager).getViewFor(id);
            TextView quote = widget.findViewById(R.id.widgetQuote);
            String song = ((TextView) widget.findViewById(R.id.widgetSong)).getText().toString();
            assertTrue(quote.length() <= 70);
            // The quote, "&", the song and a closing "#" must together form a line that
            // isLineOfFile accepts.
            assertTrue(MainActivityTest.isLineOfFile(quote.getText() + "&" + song + "#"));

            quote.performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(song, open.getStringExtra("song"));
            // The quote extra is checked on its own rather than against the shown text, so it may
            // be longer than the 70 characters the widget shows.
            assertTrue(MainActivityTest.isLineOfFile(open.getStringExtra("quote") + "&" + song + "#"));
        }
    }

    /**
     * Idling lets the page switch finish. Help and about both write into tvAboutText, so the same
     * view is returned for either item.
     */
    static TextView page(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.tvAboutText);
    }

    @Test
    public void drawerHelpShowsTheHelpText() {
        MainActivity activity = AppStart.launch().get();
        assertEquals(activity.getString(R.string.help_text), page(activity, R.id.item_help).getText().toString());
        assertEquals(activity.getString(R.string.help_title),
                ((TextView) activity.findViewById(R.id.tvAboutTitle)).getText().toString());
    }

    @Test
    public void drawerAboutShowsVersionsAndLinksItsThreePages() {
        MainActivity activity = AppStart.launch().get();
        TextView about = page(activity, R.id.item_about);
        Spanned text = (Spanned) about.getText();
        assertTrue(text.toString().contains("1.0-3.1"));
        assertTrue(text.toString().contains(activity.getString(R.string.copyright_year)));
        assertTrue(text.toString().contains(String.format(activity.getString(R.string.rate_text_like), activity.getString(R.string.app_name))));

        Map<String, String> links = new HashMap<>();
        links.put(activity.getString(R.string.about_clickable), activity.getString(R.string.googleplay_publisher_url));
        // The rate link is the store URL with the package name appended.
        links.put(activity.getString(R.string.rate_text_clickable), activity.getString(R.string.googleplay_url) + "com.quasafen.sabinaquotes");
        links.put(activity.getString(R.string.facebook_text_clickable), activity.getString(R.string.facebook_url));
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        for (ClickableSpan span : spans) {
            span.onClick(about);
            // The label is the text the span covers, and it picks the expected link. A label
            // missing from the map fails the test.
            String label = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            assertEquals(Uri.parse(links.get(label)), shadowOf(activity).getNextStartedActivity().getData());
        }
    }
}
