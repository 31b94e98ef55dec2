/*
 * Shows the current quote and its author, lets the user pull down to replace them, and adds share
 * and save actions to the toolbar. The hosting MainActivity supplies the quote, builds the share
 * intent and listens to text changes in the quote view. A pull shows the spinner and, 200 ms later
 * on the main thread, calls the activity's setDefaultQuote. It then redraws both views from
 * getQuote and sets the quote's text size from its line count and the screen size class.
 */
package com.quasafen.sabinaquotes.fragment;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quasafen.sabinaquotes.R;
import com.quasafen.sabinaquotes.activity.MainActivity;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;

public class MainFragment extends Fragment {

    public MainActivity activity;

    public TextView quoteView;
    public TextView songView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The host must be a MainActivity or this cast fails; the reference is kept so that later
        // callbacks can use it.
        activity = (MainActivity) super.getActivity();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.getMenuInflater().inflate(R.menu.share, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // The share intent is built once when the menu is created, with null arguments;
        // updateTexts does not touch it.
        mShareActionProvider.setShareIntent(activity.buildShareIntent(null, null));
        activity.getMenuInflater().inflate(R.menu.save, menu);
        MenuItem save = menu.findItem(R.id.menu_save);

        // The tint call uses the fragment's activity, so it runs only while the fragment is
        // attached.
        if (isAdded()) {
            CommonToolsActivity.tintDrawable(getActivity(), save.getIcon(), R.color.background);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater li, final ViewGroup vg, final Bundle b) {
        final ViewGroup mainView = (ViewGroup) li.inflate(R.layout.fragment_main, vg, false);

        // Pull to refresh
        final SwipeRefreshLayout swipe = mainView.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(() -> startRefresh(swipe));
        swipe.setColorSchemeResources(R.color.primary_color, R.color.primary_dark_color);

        quoteView = mainView.findViewById(R.id.tvQuote);
        songView = mainView.findViewById(R.id.tvSong);
        // This first fill happens before the watcher is attached, so it does not notify the
        // activity.
        quoteView.setText(activity.getQuote().getQuote());
        songView.setText(activity.getQuote().getAuthor());

        // The text watcher is added only after setting the text in the views
        quoteView.addTextChangedListener(activity);

        // The font is loaded from the app assets each time the view is created. The quote uses it
        // in bold and the author in normal weight.
        final Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Calligraffiti.ttf");
        quoteView.setTypeface(tf, Typeface.BOLD);
        songView.setTypeface(tf, Typeface.NORMAL);

        return mainView;
    }

    private void onRefreshDone(SwipeRefreshLayout aSwipe) {
        aSwipe.setRefreshing(false);
        updateTexts();
    }

    private void startRefresh(SwipeRefreshLayout aSwipe) {
        // The delayed callback is posted to the main looper, so onRefreshDone updates the views on
        // the UI thread.
        aSwipe.setRefreshing(true);

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> onRefreshDone(aSwipe), 200);
    }

    public final void updateTexts() {
        activity.setDefaultQuote();

        quoteView.setText(activity.getQuote().getQuote());
        songView.setText(activity.getQuote().getAuthor());

        // Shrink the quote text if it has more lines than fit the screen size
        final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // The limit is six lines for normal, xlarge and undefined sizes, five for small and ten
        // for large. For example, a 7-line quote on a normal screen gets text_medium_size, while a
        // 6-line quote keeps text_big_size.
        int lineSize = 6;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                lineSize = 5;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                lineSize = 10;
                break;
            default:
                break;
        }
        if (quoteView.getLineCount() > lineSize) {
            // getDimension returns pixels, hence COMPLEX_UNIT_PX. The default sp unit would scale
            // the value a second time.
            quoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_medium_size));
        } else {
            quoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_big_size));
        }
    }
}
