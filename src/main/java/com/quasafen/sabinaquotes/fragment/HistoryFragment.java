/*
 * Shows the history list in a RecyclerView backed by HistoryAdapter. Single rows are removed by
 * swiping, and a toolbar action clears all rows after a confirmation dialog. newInstance stores
 * the position in a static field that onCreateView later hands to the adapter. onCreateView also
 * stores the activity and adapter that the menu callbacks use, so those callbacks depend on it
 * having run.
 */
package com.quasafen.sabinaquotes.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasafen.sabinaquotes.R;
import com.quasafen.sabinaquotes.activity.MainActivity;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;

import app.history.HistoryAdapter;

public class HistoryFragment extends Fragment {

  /**
   * Because the field is static, the latest newInstance call decides what every later onCreateView
   * passes to the adapter, whichever instance is created.
   */
  public static int position;
  public MainActivity activity;
  public HistoryAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    // The menu is inflated with the activity's inflater, and the toolbar icon is tinted with the
    // background color.
    activity.getMenuInflater().inflate(R.menu.delete, menu);
    MenuItem delete = menu.findItem(R.id.menu_delete);

    CommonToolsActivity.tintDrawable(getActivity(), delete.getIcon(), R.color.background);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(final LayoutInflater li, final ViewGroup vg, final Bundle b) {
    activity = (MainActivity) super.getActivity();

    final ViewGroup mainView = (ViewGroup) li.inflate(R.layout.fragment_history, vg, false);

    final RecyclerView recyclerView = mainView.findViewById(R.id.recycler);
    final LinearLayoutManager layout = new LinearLayoutManager(activity);
    // This tells RecyclerView that item changes do not alter the list's own size, so it can skip
    // relayout of the view itself.
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(layout);
    adapter = new HistoryAdapter(activity, position);
    recyclerView.setAdapter(adapter);

    // handling swipe functionality
    HistoryAdapter.SwipeDeleteCallback callback = new HistoryAdapter.SwipeDeleteCallback(adapter);
    // ItemTouchHelper forwards swipe gestures to the callback, which works on the same adapter
    // that displays the rows.
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
    itemTouchHelper.attachToRecyclerView(recyclerView);

    return mainView;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == R.id.menu_delete) {
      // The dialog's copy of the delete icon is tinted with the accent color, unlike the toolbar
      // icon.
      Drawable icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_delete);
      CommonToolsActivity.tintDrawable(getActivity(), icon, R.color.accent_color);
      // Only the positive button clears the list. The negative button has a null listener, so it
      // just dismisses the dialog.
      new AlertDialog.Builder(activity, R.style.dialogStyle).setIcon(icon).setTitle(R.string.delete_images).setMessage(R.string.really_delete_all).setPositiveButton(R.string.yes, (dialog, id) -> deleteAll(dialog, id)).setNegativeButton(R.string.no, null).show();

      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Both parameters are unused; the signature mirrors the dialog click callback so the lambda can
   * forward its arguments.
   */
  private void deleteAll(final DialogInterface aDialog, @SuppressWarnings("unused") final int aId) {
    adapter.clearAll();
  }

  public static HistoryFragment newInstance(int aPosition) {
    position = aPosition;

    return new HistoryFragment();
  }
}
