/*
 * Base activity for the app's screens: holds the current quote and one reusable ACTION_SEND intent
 * that buildShareIntent fills, capturing card_view as a QR-watermarked image when no file is
 * given. onCreate loads the calligraphy typeface, setupToolbar gives MainActivity a tinted menu
 * icon, and the options handler treats home as Back and saves the image path stored in the share
 * intent. As a TextWatcher it uses a Timer so the share intent is rebuilt 200 ms after the last
 * edit.
 */
package com.quasafen.sabinaquotes.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.history.QrWatermarkDrawer;
import app.history.QuoteProvider;

import com.quasafen.sabinaquotes.R;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;

import java.io.File;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MyActivity extends CommonToolsActivity implements TextWatcher {

    /**
     * Set by subclasses; buildShareIntent with a null message and saveCardImage both read it, so
     * it must be assigned before they run.
     */
    public QuoteProvider quote;
    /**
     * One Intent reused across builds; every call to buildShareIntent refills and returns this
     * same object.
     */
    public final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    /**
     * Null until the first edit, then replaced on each edit.
     */
    public Timer timer;

    /**
     * A null message takes the quote's text; a null file is replaced by a captured card only when
     * write permission is held, otherwise null goes on to the common builder.
     */
    public Intent buildShareIntent(File imageFile, String message) {
        String shareMessage;
        if (message == null)
            shareMessage = quote.getQuote();
        else
            shareMessage = message;

        if (imageFile == null && hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            imageFile = saveCardImage();
        }
        // Call the common buildShareIntent() method
        super.buildShareIntent(shareIntent, imageFile, shareMessage, getPackageName());
        return shareIntent;
    }

    /**
     * Finds card_view in the window, captures it, draws a QR code on the bitmap and saves it as
     * "#" plus the quote source plus ".jpg", so a source of abc gives #abc.jpg. Any exception,
     * such as a missing view or a null quote, is printed and turns into a null return.
     */
    public final File saveCardImage(){
        try {
            // Initialize view variable with root layout
            final View view = MyActivity.this.getWindow().getDecorView().getRootView().findViewById(R.id.card_view);

            // Capture the view and return it
            final Bitmap bitmap = captureView(view);

            return saveBitmap(new QrWatermarkDrawer(this).drawQrCode(bitmap),"#" + quote.getSource() + ".jpg");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public QuoteProvider getQuote() {
        return quote;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load Fonts
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Calligraffiti.ttf");
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Only MainActivity gets the menu icon, because there home opens the drawer; other
            // screens keep the default up indicator.
            if (this instanceof MainActivity){
                Drawable menuDrawable = ContextCompat.getDrawable(this, R.drawable.ic_menu);
                tintDrawable(this, menuDrawable, R.color.background);
                ab.setHomeAsUpIndicator(menuDrawable);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_save) {
            if (hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                try {
                    // Expects an IMAGE_PATH extra left in the share intent by an earlier build;
                    // missing extras or path throw, and the catch reports the image as not saved.
                    Bundle extras = shareIntent.getExtras();
                    Objects.requireNonNull(extras);
                    String filePath = Objects.requireNonNull(extras.get("IMAGE_PATH")).toString();
                    saveImageFromUri(Uri.fromFile(new File(filePath)));
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbar(getString(R.string.image_not_saved));
                }
            } else {
                showNoWritePermissionSnackbar();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * This method will be called when text is changed.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // user typed: restart the timer, so only the last of quick edits rebuilds
        if (timer != null) timer.cancel();
        // A new Timer is needed each time, because a cancelled Timer cannot schedule further
        // tasks.
        timer = new Timer();
        // The rebuild runs on the UI thread about 200 ms after the edit.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Both arguments are null, so the rebuild takes its text from quote and recaptures
                // the card when write permission is held.
                runOnUiThread(() -> buildShareIntent(null, null));
            }
        }, 200); // 200 is time in ms.
    }
}
