/*
 * Builds the app under Robolectric the way a launcher would and prints what the first screen
 * shows, while giving the other tests shared helpers. launch prepares storage before building the
 * activity, then drives it to resumed and runs the main looper so work queued at startup is done.
 * The storage step also empties FileProvider's static cache, which outlives a single test and
 * would otherwise keep roots from an earlier one. Other helpers grant write permission and read
 * the bundled quotes file.
 */
package com.quasafen.sabinaquotes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.quasafen.sabinaquotes.activity.MainActivity;

import androidx.core.content.FileProvider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the app as the launcher does and prints what the screen
 * shows. It is no test; the tests use launch() to start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Creates the launcher activity from the manifest's launcher intent and shows it. */
    public static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launch intent carries the launcher activity as its component, so the
        // start matches a tap on the app icon.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch(intent);
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        // Storage must be laid out before the activity is created, because saving and sharing at
        // startup resolve folders under it.
        layOutStorage();
        // setup drives the activity through create, start, resume and making it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs what the main looper has queued so far, such as dialogs posted during startup,
        // before callers inspect the screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Puts the public folders (Pictures) under the external storage, as on a device, and drops the
     * roots that FileProvider caches statically from an earlier test's storage.
     */
    public static void layOutStorage() {
        // Public folders then resolve below the external storage root, so Pictures lies inside the
        // tree that the content URIs in the tests describe.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        clearStaticMap(FileProvider.class, "sCache");
    }

    /** Empties a library's static cache, which would keep objects of an earlier test. */
    public static void clearStaticMap(Class<?> owner, String name) {
        try {
            // getDeclaredField also finds private fields; the get below passes null because the
            // field is static.
            Field cache = owner.getDeclaredField(name);
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field or a denied access becomes an unchecked exception, so the calling
            // test fails at once.
            throw new IllegalStateException(e);
        }
    }

    /** Grants the app the write permission that sharing and saving need. */
    public static void grantWrite() {
        // The grant goes to the application's shadow, so it holds for activities launched
        // afterwards in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The lines of the quotes file, as "quote&song#id". */
    public static List<String> quoteLines() throws IOException {
        try (InputStream in = AppStart.class.getClassLoader().getResourceAsStream("res/raw/sabina_quotes.txt")) {
            // Lines are split on "\n" only, so a "\r" before it would stay at the end of each
            // line; if the resource is missing, in is null and the read throws
            // NullPointerException.
            return Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        }
    }

    @Test
    public void start() {
        MainActivity activity = launch().get();
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Quote: " + text(activity, R.id.tvQuote));
        System.out.println("Song: " + text(activity, R.id.tvSong));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shadow list also keeps dismissed dialogs, so only those still showing are
            // printed.
            if (!dialog.isShowing()) continue;
            System.out.println("Dialog: " + text(dialog, android.R.id.message));
            // button1, button2 and button3 are the positive, negative and neutral buttons.
            for (int id : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
                Button button = dialog.findViewById(id);
                // AlertDialog hides buttons that were given no label, so only the buttons offered
                // are printed.
                if (button != null && button.getVisibility() == android.view.View.VISIBLE)
                    System.out.println("  [" + button.getText() + "]");
            }
        }
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static CharSequence text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }
}
