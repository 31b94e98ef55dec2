/*
 * Shows one saved image full-screen, loaded by Glide from the file path in the launching intent,
 * with a share menu item whose intent carries that image and the intent's message text.
 * launchWithTransition sets a fade enter transition on the caller's window, starts the activity
 * with scene-transition options and stores the title resource in the static titleResId. onCreate
 * then reads titleResId for the action bar, and imageFile and message feed both loadImage and the
 * share intent.
 */
package com.quasafen.sabinaquotes.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.bumptech.glide.Glide;
import com.quasafen.sabinaquotes.R;

import java.io.File;
import java.util.Objects;

public class HistoryDetailActivity extends MyActivity {

    /**
     * Set in onCreate from the image_path extra; because it is non-null,
     * MyActivity.buildShareIntent shares this file instead of capturing a card.
     */
    public File imageFile;
    /**
     * Static, so the value written by launchWithTransition is visible to the new instance's
     * onCreate; all instances share it, so the most recent launch's title wins.
     */
    public static int titleResId;
    /**
     * Never null after onCreate, which substitutes an empty string; a non-null message makes
     * buildShareIntent skip the quote, which this screen never sets.
     */
    public String message;
    public ImageView imageView;

    /**
     * The fade is set as the enter transition on the calling activity's window, and the
     * scene-transition options bundle asks the framework to animate the switch.
     */
    public static void launchWithTransition(final Activity activity, final Intent intent, int titleId) {
        final Window window = activity.getWindow();

        // inflate transitions
        final Transition fadeTransition = TransitionInflater.from(activity).inflateTransition(R.transition.fade_transition);

        window.setEnterTransition(fadeTransition);
        // start the new Activity
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        titleResId = titleId;
    }

    /**
     * Needs imageView and imageFile to be assigned first, which is why onCreate calls it only
     * after both.
     */
    public final void loadImage() {
        // Load an image using Glide
        Glide
                .with(imageView.getContext())
                .load(imageFile)
                .into(imageView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();

        // inflate transitions
        final Transition fadeTransition = TransitionInflater.from(this).inflateTransition(R.transition.fade_transition);

        // set transitions
        window.setEnterTransition(fadeTransition);

        // Must come before setupToolbar and the findViewById calls, which look up views in this
        // layout.
        setContentView(R.layout.activity_history_detail);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupToolbar();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(titleResId);
        }

        loadBannerAd(findViewById(R.id.ad), getString(R.string.adview_id));

        imageView = findViewById(R.id.extended_image);

        String imagePath = getIntent().getStringExtra("image_path");
        // The image_path extra is required: without it this throws NullPointerException and
        // creation stops here. This screen has no quote to fall back on, so a missing message extra
        // shares the image with empty text.
        Objects.requireNonNull(imagePath);
        imageFile = new File(imagePath);
        message = Objects.toString(getIntent().getStringExtra("message"), "");

        loadImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        // Set file with share history to the provider
        ShareActionProvider mShareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));

        // Both arguments are set here, so the builder neither reads quote nor captures a card
        // view.
        mShareActionProvider.setShareIntent(buildShareIntent(imageFile, message));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned Intent is not used; the call rebuilds the activity's shareIntent field,
        // which MyActivity.buildShareIntent always returns.
        buildShareIntent(imageFile, message);
    }
}
