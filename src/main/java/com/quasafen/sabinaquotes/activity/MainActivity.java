/*
 * Hosts the navigation drawer and swaps a fragment into main_content for most drawer items, while
 * the settings and mail items start other actions instead. onCreate wires the drawer and selects
 * its first item, loads the banner, seeds preference defaults, offers the rate dialog, counts
 * launches in preferences, and sets the quote from intent extras or a default. The updated launch
 * count then decides the interstitial via maybeShowInterstitial, and storage permission is
 * requested. onResume re-attaches the drawer listener, and onDestroy removes files under the
 * package's external path.
 */
package com.quasafen.sabinaquotes.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.history.QuoteProvider;
import app.util.PrefsHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.quasafen.sabinaquotes.R;
import com.quasafen.sabinaquotes.fragment.AuxInfoFragment;
import com.quasafen.sabinaquotes.fragment.HistoryFragment;
import com.quasafen.sabinaquotes.fragment.MainFragment;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;
import com.quasafen.toolslibrary.fragment.RateDialogFragment;

import java.util.ArrayList;

public class MainActivity extends MyActivity {

    /**
     * Opened by the toolbar home button and closed after every drawer selection.
     */
    public DrawerLayout drawerLayout;

    /**
     * Used when the launching intent lacks either the quote or the song extra.
     */
    public void setDefaultQuote() {
        quote = new QuoteProvider();
    }

    /**
     * Items without a fragment (settings, send_mail) leave frag null, so no transaction runs, but
     * the title and checked state below still change; choosing settings, for example, sets the
     * title to that item's title while main_content keeps its old fragment.
     */
    public final void showSelectedItem(MenuItem menuItem) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment frag = null;

        if (menuItem.getItemId() == R.id.item_main) {
            frag = new MainFragment();
        } else if (menuItem.getItemId() == R.id.item_favorite) {
            frag = HistoryFragment.newInstance(R.string.favorite);
        } else if (menuItem.getItemId() == R.id.item_recent) {
            frag = HistoryFragment.newInstance(R.string.recent);
        } else if (menuItem.getItemId() == R.id.item_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (menuItem.getItemId() == R.id.item_help) {
            frag = AuxInfoFragment.newInstance("help");
        } else if (menuItem.getItemId() == R.id.item_about) {
            frag = AuxInfoFragment.newInstance("about");
        } else if (menuItem.getItemId() == R.id.send_mail) {
            sendMail(findViewById(android.R.id.content));
        }
        // replace swaps out whatever fragment is in main_content, and no back stack entry is
        // added, so Back does not step through earlier selections.
        if (frag != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_content, frag);
            transaction.commit();
        }
        // show the selected item's title
        setTitle(menuItem.getTitle());
        // mark the selected item as checked
        menuItem.setChecked(true);
    }

    /**
     * Called from both onCreate and onResume; each call replaces the previous listener.
     */
    public final void setupNavigation(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(this::handleNavigationItem);
    }

    private boolean handleNavigationItem(MenuItem item) {
        item.setChecked(true);
        showSelectedItem(item);
        // close the drawer
        drawerLayout.closeDrawers();
        // Returning true tells NavigationView the selection was handled so it shows the item as
        // selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupToolbar();
        drawerLayout = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);
        // The null check lets this layout omit nav_view; the selection, header and listener are
        // then skipped.
        if (navigationView != null) {

            setupNavigation(navigationView);

            // select the first item by default
            showSelectedItem(navigationView.getMenu().getItem(0));

            // Inflate the drawer header and set the logo font
            final View headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
            final TextView logoText = headerView.findViewById(R.id.logo);
            logoText.setTypeface(CommonToolsActivity.getTypeface());

        }

        loadBannerAd(findViewById(R.id.ad), getString(R.string.adview_id));

        // With false, the defaults from the preferences XML are applied only once, so later
        // launches keep the user's changed values.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        RateDialogFragment.showRateDialog(this,getSupportFragmentManager(), R.style.dialogStyle, getString(R.string.app_name));

        // A stored count n becomes n + 1; the interstitial check below reads the count again, so
        // it sees the updated value.
        int launches = PrefsHelper.getInt(this, "launches");
        PrefsHelper.putInt(this, "launches", (launches + 1));

        if (!PrefsHelper.getBoolean(this, "disable_slide_snackbar"))
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.swipe), Snackbar.LENGTH_LONG).show();

        // Check if we are receiving a quote from outside (Intent)
        Intent intent = getIntent();
        String quoteReceived = intent.getStringExtra("quote");
        String sourceReceived = intent.getStringExtra("song");

        // Both extras must be present; if only one arrives, the default quote is used.
        if (quoteReceived != null && sourceReceived != null){
            quote = new QuoteProvider(quoteReceived, sourceReceived);
        } else {
            setDefaultQuote();
        }

        maybeShowInterstitial(getString(R.string.interstitial_id), PrefsHelper.getInt(this, "launches"));

        // Each permission is added with a request code at the same list index.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ArrayList<Integer> requests = new ArrayList<>();
        requests.add(2604);

        requestMissingPermissions(permissions, requests);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteFiles(this, getExternalFile(getPackageName()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Here home opens the drawer, and returning before super keeps MyActivity from treating it
        // as Back.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupNavigation(navigationView);
            // Requires at least four menu items; if the fourth is still checked on return, the
            // screen falls back to the first item.
            if (navigationView.getMenu().getItem(3).isChecked())
                showSelectedItem(navigationView.getMenu().getItem(0));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The default of true means the cookies dialog shows on every start until isFirstRun is
        // stored as false.
        if (PrefsHelper.getBooleanWithDefault(this, "isFirstRun", true)) {
            showCookiesDialog(R.style.dialogStyle);
        }
    }

}
