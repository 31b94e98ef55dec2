/*
 * Covers the main screen end to end: the quote card, the first-run and rate dialogs, pull to
 * refresh, sharing and saving the card image, the drawer mail item, double back to exit and widget
 * extras. Each test launches through AppStart and reads the results from views, the shadow
 * activity, started intents, shown dialogs and the default preferences. The static helpers here
 * find dialogs by their message text, press their buttons and find snackbar text; HistoryTest
 * reuses them. Since ShadowDialog keeps every dialog shown in a test, tests that relaunch reset
 * that list first.
 */
package com.quasafen.sabinaquotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.history.QrWatermarkDrawer;
import app.history.QuoteProvider;
import app.util.PrefsHelper;

import com.google.android.material.navigation.NavigationView;
import com.quasafen.sabinaquotes.activity.MainActivity;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds "quote&song#", the start of a quotes file line, so isLineOfFile can match it with
     * startsWith whatever id follows.
     */
    static String card(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvQuote)).getText() + "&"
                + ((TextView) activity.findViewById(R.id.tvSong)).getText() + "#";
    }

    static boolean isLineOfFile(String card) throws Exception {
        return AppStart.quoteLines().stream().anyMatch(line -> line.startsWith(card));
    }

    static Dialog dialog(String message) {
        // Returns the first dialog still showing whose message equals the text, or null, which the
        // tests use to check that a prompt did not appear.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && view != null && message.equals(view.getText().toString())) return dialog;
        }
        return null;
    }

    static void press(Dialog dialog, int which) {
        // Both dialog classes are handled because the rate dialog is an androidx AlertDialog while
        // the cookies dialog is cast to the platform one.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Runs the work that the click queues on the main looper, such as dismissal and preference
        // writes, before the test checks the results.
        ShadowLooper.idleMainLooper();
    }

    static String rateMessage(MainActivity activity) {
        // Formats rate_text_like with the app name as RateDialogFragment does, giving the text
        // that finds the rate dialog.
        return String.format(activity.getString(R.string.rate_text_like), activity.getString(R.string.app_name));
    }

    static String snackbar(View view) {
        // Searches depth first; a later match in child order replaces an earlier one, so the last
        // snackbar text found is returned, or null if none.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        String found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                if (text != null) found = text;
            }
        }
        return found;
    }

    static String snackbar(MainActivity activity) {
        // Snackbars are shown through the main looper, so it is run before the search.
        ShadowLooper.idleMainLooper();
        return snackbar(activity.findViewById(android.R.id.content));
    }

    @Test
    public void startShowsQuoteOfFileWithItsSong() throws Exception {
        assertTrue(isLineOfFile(card(AppStart.launch().get())));
    }

    @Test
    public void cookiesDialogLinksPolicyAndAgreeEndsFirstRun() {
        MainActivity activity = AppStart.launch().get();
        Dialog cookies = dialog(activity.getString(R.string.cookies_text));
        TextView message = cookies.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // The first clickable span is the link; its text must equal cookies_text_clickable.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(activity.getString(R.string.cookies_text_clickable),
                text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // Without LinkMovementMethod taps on the message would never reach the span.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        link.onClick(message);
        assertEquals(Uri.parse(activity.getString(R.string.cookies_text_url)), shadowOf(activity).getNextStartedActivity().getData());
        // The neutral button's text must have a color other than opaque white (0xffffffff).
        assertNotEquals(0xffffffff, ((android.app.AlertDialog) cookies).getButton(DialogInterface.BUTTON_NEUTRAL).getCurrentTextColor());

        press(cookies, DialogInterface.BUTTON_NEUTRAL);
        // The agree button stores isFirstRun as false; the default true here stands for a first
        // run.
        assertFalse(PrefsHelper.getBooleanWithDefault(activity, "isFirstRun", true));
        // Forgets the dialogs shown so far, so dialog() sees only those from the next launch,
        // which shares the same preferences.
        ShadowDialog.reset();
        AppStart.launch();
        assertNull(dialog(activity.getString(R.string.cookies_text)));
    }

    @Test
    public void rateOpensStorePageAndStopsPrompts() {
        MainActivity activity = AppStart.launch().get();
        press(dialog(rateMessage(activity)), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address is the store URL followed by the app's package name.
        assertEquals(Uri.parse(activity.getString(R.string.googleplay_url) + "com.quasafen.sabinaquotes"), store.getData());
        ShadowDialog.reset();
        AppStart.launch();
        assertNull(dialog(rateMessage(activity)));
    }

    @Test
    public void rateLaterKeepsPromptsAndNoStopsThem() {
        MainActivity activity = AppStart.launch().get();
        press(dialog(rateMessage(activity)), DialogInterface.BUTTON_NEUTRAL);
        ShadowDialog.reset();
        AppStart.launch();
        press(dialog(rateMessage(activity)), DialogInterface.BUTTON_NEGATIVE);
        ShadowDialog.reset();
        AppStart.launch();
        assertNull(dialog(rateMessage(activity)));
    }

    @Test
    public void interstitialIsAskedOnEveryThirdStart() {
        for (int start = 1; start <= 3; start++) {
            // The interstitial is held statically and outlives a launch, so it is cleared before
            // each start.
            CommonToolsActivity.setInterstitialAd(null);
            MainActivity activity = AppStart.launch().get();
            assertEquals(start, PrefsHelper.getInt(activity, "launches"));
            // With starts 1, 2 and 3, the counter reads 1, 2 and 3 and only the third start asks
            // for an interstitial.
            assertEquals(start == 3, CommonToolsActivity.getInterstitialAd() != null);
        }
    }

    @Test
    public void pullToRefreshShowsAnotherQuoteOfFile() throws Exception {
        MainActivity activity = AppStart.launch().get();
        QuoteProvider before = activity.getQuote();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // The listener that the layout calls when a pull ends past its trigger distance.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        // Advances 200 ms so the delayed refresh can finish and stop the spinner.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNotEquals(before, activity.getQuote());
        assertTrue(isLineOfFile(card(activity)));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void shareWithPermissionSendsCardImage() throws Exception {
        AppStart.grantWrite();
        MainActivity activity = AppStart.launch().get();
        Intent share = activity.shareIntent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the quote, the via string, the store URL and the package name, with no
        // separators between them.
        assertEquals(activity.getQuote().getQuote() + activity.getString(R.string.via)
                + activity.getString(R.string.googleplay_url) + "com.quasafen.sabinaquotes", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.quasafen.sabinaquotes.provider", stream.getAuthority());
        File image = new File(share.getStringExtra("IMAGE_PATH"));
        // The card is saved in the external folder as "app name#source.jpg", the naming
        // HistoryTest also uses.
        assertEquals(new File(CommonToolsActivity.getExternalFile("com.quasafen.sabinaquotes"),
                activity.getString(R.string.app_name) + "#" + activity.getQuote().getSource() + ".jpg"), image);
        // The saved image is the card cropped by the watermark drawer, which decoded and drew the QR
        // placeholder (a failure there would have left the intent without a stream).
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        View cardView = activity.findViewById(R.id.card_view);
        int margin = Math.round(activity.getResources().getDimension(R.dimen.card_radius));
        assertEquals(cardView.getWidth() - 2 * margin, saved.getWidth());
        // Each side loses the card-radius margin twice, and the height loses two more pixels: a
        // 400x300 card with an 8 px margin gives 384x282.
        assertEquals(cardView.getHeight() - 2 * margin - 2, saved.getHeight());
    }

    @Test
    public void shareWithoutPermissionHasNoStreamAndSavesNothing() {
        MainActivity activity = AppStart.launch().get();
        assertNull(activity.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(activity.shareIntent.getStringExtra(Intent.EXTRA_TEXT));
        // Without permission no image is written, so the external folder is missing or empty.
        File[] files = CommonToolsActivity.getExternalFile("com.quasafen.sabinaquotes").listFiles();
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void shareWhenTheImageCannotBeWrittenHasNoStream() throws Exception {
        AppStart.grantWrite();
        File recent = CommonToolsActivity.getExternalFile("com.quasafen.sabinaquotes");
        assertTrue(recent.createNewFile()); // a file where the folder belongs: nothing can be written
        assertNull(AppStart.launch().get().shareIntent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void qrCodeKeepsItsSizeOnDenseScreens() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap card = new QrWatermarkDrawer(context).drawQrCode(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // getDimension scales the dp value by the density, which is 2 at xhdpi, so the expected
        // size follows the screen.
        int qr = Math.round(context.getResources().getDimension(R.dimen.qr_size));
        String description = shadowOf(card).getDescription();
        // The shadow bitmap records where bitmaps were drawn; the QR must sit in the bottom-right
        // corner, so a 100 px QR on 400x300 is drawn at (300,200).
        assertTrue(description, description.contains("at (" + (card.getWidth() - qr) + "," + (card.getHeight() - qr) + ")"));
    }

    @Test
    public void missingPermissionsAreAskedForInOneRequest() {
        MainActivity activity = AppStart.launch().get();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        activity.requestMissingPermissions(new ArrayList<>(Arrays.asList(permissions)), new ArrayList<>(Arrays.asList(7, 8)));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions go out in one request, carrying the first code of the list, 7.
        assertArrayEquals(permissions, request.requestedPermissions);
        assertEquals(7, request.requestCode);
    }

    @Test
    public void saveCopiesCardImageToPictures() {
        AppStart.grantWrite();
        MainActivity activity = AppStart.launch().get();
        File image = new File(activity.shareIntent.getStringExtra("IMAGE_PATH"));
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        File copy = new File(CommonToolsActivity.getPicturesFile(activity.getString(R.string.app_name)), image.getName());
        // Equal lengths show that the copy has the whole content of the card image.
        assertEquals(image.length(), copy.length());
        assertEquals(activity.getString(R.string.image_saved), snackbar(activity));
    }

    @Test
    public void saveWithoutPermissionShowsPermissionSnackbar() {
        MainActivity activity = AppStart.launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(activity.getString(R.string.no_write_permission), snackbar(activity));
    }

    @Test
    public void saveBeforeAnyImageShowsNotSaved() {
        MainActivity activity = AppStart.launch().get();
        // Permission is granted only after the launch, so no card image was written then and
        // saving has nothing to copy.
        AppStart.grantWrite();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(activity.getString(R.string.image_not_saved), snackbar(activity));
    }

    @Test
    public void drawerMailOpensChooserForMailTo() {
        MainActivity activity = AppStart.launch().get();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.send_mail, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail intent reaches the user only wrapped in a chooser, inside the EXTRA_INTENT
        // extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(activity.getString(R.string.email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is email_subject, a space and the app name.
        assertEquals(activity.getString(R.string.email_subject) + " " + activity.getString(R.string.app_name),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backTwiceWithinThreeSecondsFinishes() {
        MainActivity activity = AppStart.launch().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.double_back), snackbar(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressIsForgottenAfterThreeSeconds() {
        MainActivity activity = AppStart.launch().get();
        activity.onBackPressed();
        // Three seconds pass, so the second press counts as a first press again and only shows the
        // hint.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void widgetExtrasShowThatQuoteOrARandomOneWhenUnknown() throws Exception {
        // Splitting "quote&song#id" on '&' and '#' gives quote, song and id; index 4 is the fifth
        // line of the file.
        String[] line = AppStart.quoteLines().get(4).split("[&#]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("quote", line[0]).putExtra("song", line[1]);
        assertEquals(line[0] + "&" + line[1] + "#", card(AppStart.launch(intent).get()));

        // A quote missing from the file falls back to a random quote, which must still be a line
        // of the file.
        intent.putExtra("quote", "A quote that is not in the file");
        assertTrue(isLineOfFile(card(AppStart.launch(intent).get())));
    }
}
