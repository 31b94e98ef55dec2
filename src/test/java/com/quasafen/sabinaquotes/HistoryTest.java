/*
 * Checks the favourites and recent lists in the drawer, deleting from them, the detail screen and
 * the clean-up of the recent folder when the app closes. Each test first writes small JPEG files
 * named as the app names its cards into the Pictures folder or the external folder, then launches
 * the app and drives it through the navigation drawer. Glide decodes on background threads, so
 * image checks poll with sleeps and main-looper runs.
 */
package com.quasafen.sabinaquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;

import com.google.android.material.navigation.NavigationView;
import com.quasafen.sabinaquotes.activity.HistoryDetailActivity;
import com.quasafen.sabinaquotes.activity.MainActivity;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * APP names both the folder under Pictures and the prefix of each file name, so it must match
     * the app_name string the app uses.
     */
    static final String APP = "Sabina Quotes";
    File favourites;
    File recent;

    @Before
    public void layOutStorage() {
        // Runs before each test so both folders resolve under that test's external storage and
        // FileProvider holds no roots from before.
        AppStart.layOutStorage();
        favourites = CommonToolsActivity.getPicturesFile(APP);
        recent = CommonToolsActivity.getExternalFile("com.quasafen.sabinaquotes");
    }

    /** Writes a card image named as the app names them. */
    static File image(File folder, String id) throws Exception {
        // The result is ignored: an existing folder is fine, and a failure shows up when the file
        // is opened.
        folder.mkdirs();
        // The part after '#' is the quote id; "q01" maps to the first line of the quotes file,
        // while an unknown id falls back to the system's unknown name.
        File file = new File(folder, APP + "#" + id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static RecyclerView open(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Advances the clock by 100 ms so delayed work started by the drawer item, such as
        // swapping the list in, has run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity.findViewById(R.id.recycler);
    }

    static HistoryAdapter.HistoryViewHolder row(RecyclerView list, int position) {
        // Returns null when the row is not laid out, which makes the calling assertion throw
        // NullPointerException.
        return (HistoryAdapter.HistoryViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Waits for Glide, which decodes on its own threads, to show an image. */
    static boolean loaded(ImageView view) throws InterruptedException {
        // Up to 100 rounds of 50 ms, five seconds in all; the main looper is run in each round so
        // a result posted back to it gets applied.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return view.getDrawable() != null;
    }

    @Test
    public void drawerListsEachFolderWithTheQuoteOfEachImage() throws Exception {
        image(favourites, "q01");
        image(recent, "unknown-id");
        MainActivity activity = AppStart.launch().get();

        RecyclerView favourites = open(activity, R.id.item_favorite);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals(AppStart.quoteLines().get(0).split("&")[0], row(favourites, 0).messageView.getText().toString());
        assertTrue(loaded(row(favourites, 0).historyImage));
        // The delete button starts with no color filter, the untinted state before any tap.
        assertNull(row(favourites, 0).deleteButton.getDrawable().getColorFilter());

        RecyclerView recent = open(activity, R.id.item_recent);
        assertEquals(1, recent.getAdapter().getItemCount());
        // "unknown-id" matches no quote, so the row shows the platform's unknownName text.
        assertEquals(Resources.getSystem().getString(android.R.string.unknownName), row(recent, 0).messageView.getText().toString());
    }

    @Test
    public void deleteButtonAndSwipeEachDeleteTheirRow() throws Exception {
        AppStart.grantWrite();
        File first = image(favourites, "q01");
        File second = image(favourites, "q02");
        RecyclerView list = open(AppStart.launch().get(), R.id.item_favorite);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();

        // The file is taken before deletion because the adapter's array can change afterwards.
        File clicked = adapter.files[0];
        HistoryAdapter.HistoryViewHolder tapped = row(list, 0);
        tapped.deleteButton.performClick();
        tapped.deleteButton.performClick();
        tapped.historyImage.performClick();
        assertFalse(clicked.exists());
        assertEquals(1, adapter.getItemCount());

        // The callback is built directly and called as ItemTouchHelper would call it, with no
        // touch gestures simulated.
        HistoryAdapter.SwipeDeleteCallback swipe = new HistoryAdapter.SwipeDeleteCallback(adapter);
        assertEquals(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipe.getSwipeDirs(list, row(list, 0)));
        // Lets the list settle after the first removal so that position 0 holds the remaining row.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        swipe.onSwiped(row(list, 0), ItemTouchHelper.LEFT);
        assertFalse(first.exists() || second.exists());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void deleteMenuDeletesEveryFileOnlyOnYes() throws Exception {
        AppStart.grantWrite();
        image(favourites, "q01");
        image(favourites, "q02");
        // A subfolder with its own image, to check that deleting everything removes files only.
        image(new File(favourites, "old.photos"), "q03");
        MainActivity activity = AppStart.launch().get();
        open(activity, R.id.item_favorite);
        String question = activity.getString(R.string.really_delete_all);

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        MainActivityTest.press(MainActivityTest.dialog(question), DialogInterface.BUTTON_NEGATIVE);
        // After "no" the two images and the subfolder remain, since listFiles counts the folder
        // too.
        assertEquals(3, favourites.listFiles().length);

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        MainActivityTest.press(MainActivityTest.dialog(question), DialogInterface.BUTTON_POSITIVE);
        // After "yes" only the subfolder is left, and the list still shows one row.
        assertEquals(1, favourites.listFiles().length);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void tappingRowOpensDetailThatShowsAndSharesTheImage() throws Exception {
        File file = image(favourites, "q03");
        MainActivity activity = AppStart.launch().get();
        RecyclerView list = open(activity, R.id.item_favorite);
        String quote = row(list, 0).messageView.getText().toString();
        row(list, 0).historyImage.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The detail screen gets the image as a plain file path in the "image_path" extra.
        assertEquals(file.getPath(), intent.getStringExtra("image_path"));
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        // For an image from the favourites folder the detail title is the favorite string.
        assertEquals(activity.getString(R.string.favorite), detail.getSupportActionBar().getTitle());
        assertTrue(loaded(detail.findViewById(R.id.extended_image)));
        ShadowLooper.idleMainLooper();
        Intent share = detail.shareIntent;
        // The URI is the authority, "external_files", then the path below external storage with
        // each name encoded, so the space in APP becomes %20 and the '#' in the file name %23.
        assertEquals(Uri.parse("content://com.quasafen.sabinaquotes.provider/external_files/Pictures/" + Uri.encode(APP) + "/" + Uri.encode(file.getName())),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(quote + activity.getString(R.string.via)));

        // Without the "message" extra the shared text starts directly with the via string instead
        // of the quote.
        intent.removeExtra("message");
        detail = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        assertTrue(detail.shareIntent.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.via)));
    }

    @Test
    public void closingEmptiesRecentFolderOnlyWithPermission() throws Exception {
        File file = image(recent, "q01");
        AppStart.launch().destroy();
        // Without write permission closing the app leaves the recent folder as it is.
        assertTrue(file.exists());

        AppStart.grantWrite();
        AppStart.launch().destroy();
        File[] left = recent.listFiles();
        // With permission closing empties the folder; listFiles returns null if the folder itself
        // was removed as well.
        assertTrue(left == null || left.length == 0);
    }
}
