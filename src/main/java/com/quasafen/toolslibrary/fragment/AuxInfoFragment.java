/*
 * Shows a title and a text, choosing help or about from a static field that the subclass sets. For
 * help both come from fixed strings; for about only the title is fixed and the subclass fills the
 * text view through setupAboutView.
 */
package com.quasafen.toolslibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quasafen.sabinaquotes.R;

/**
 * Help or about page: a title and a text. The about text is filled by the subclass.
 */
public abstract class AuxInfoFragment extends Fragment {

  /**
   * "help" or "about"; set by the subclass's newInstance.
   */
  public static String about;

  /**
   * Called only on the about path, after the title is set; it receives the inflated root as well
   * as the text view.
   */
  public abstract void setupAboutView(ViewGroup aContainerView, TextView aAboutView);

  @Override
  public View onCreateView(final LayoutInflater li, final ViewGroup vg, final Bundle b) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    final ViewGroup mainView = (ViewGroup) li.inflate(R.layout.fragment_aux_info, vg, false);
    final TextView title = mainView.findViewById(R.id.tvAboutTitle);
    final TextView text = mainView.findViewById(R.id.tvAboutText);

    // The field is static, so it is shared by every instance; any value other than "about", null
    // included, shows the help page.
    if ("about".equals(about)) {
      title.setText(R.string.about_title);
      setupAboutView(mainView, text);
    } else {
      title.setText(R.string.help_title);
      text.setText(R.string.help_text);
    }
    return mainView;
  }
}
