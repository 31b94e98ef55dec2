/*
 * Fills the about screen with a version string and a text holding three tappable phrases. These
 * open the publisher page, the app's store page and a Facebook profile. newInstance stores the
 * about text in the static field about before creating the fragment. setupAboutView formats the
 * text, places a ClickableSpan over the first occurrence of each phrase and installs the result in
 * the given view.
 */
package com.quasafen.sabinaquotes.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasafen.sabinaquotes.R;
import com.quasafen.toolslibrary.activity.CommonToolsActivity;

public class AuxInfoFragment extends com.quasafen.toolslibrary.fragment.AuxInfoFragment {

  public static AuxInfoFragment newInstance(String aAbout) {
    // Because the field is static, it is shared by every instance, and the next newInstance call
    // overwrites it.
    about = aAbout;

    return new AuxInfoFragment();
  }

  @Override
  public void setupAboutView(ViewGroup aContainerView, TextView aAboutView) {
    final TextView tvAboutTitle = aContainerView.findViewById(R.id.tvAboutTitle);
    tvAboutTitle.setTypeface(CommonToolsActivity.getTypeface(), Typeface.BOLD);
    // If the package lookup fails, this stays empty and the about text is formatted with an empty
    // version.
    String versionName = "";
    try {
      PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
      // The result is the app's version name and the tools_version string joined by a hyphen.
      versionName = String.format("%s-%s", pInfo.versionName, getString(R.string.tools_version));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    final String text = String.format(getString(R.string.about_text), versionName, getString(R.string.copyright_year), String.format(getString(R.string.rate_text_like), getString(R.string.app_name)));
    final String clickablePublisher = getString(R.string.about_clickable);
    final String clickableRate = getString(R.string.rate_text_clickable);
    final String clickableFacebook = getString(R.string.facebook_text_clickable);
    final SpannableString ss = new SpannableString(text);
    // Setting up the publisher profile on Google Play
    final ClickableSpan googlePlayPublisher = new ClickableSpan() {

      @Override
      public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.googleplay_publisher_url)));
        startActivity(intent);
      }
    };

    // Setting up the application on Google Play
    final ClickableSpan googlePlay = new ClickableSpan() {

      @Override
      public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.googleplay_url) + requireActivity().getPackageName()));
        startActivity(intent);
      }
    };

    // Setting up the Developer Facebook profile
    final ClickableSpan facebook = new ClickableSpan() {

      @Override
      public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url)));
        startActivity(intent);
      }
    };

    // Each span runs from the phrase's start index for the phrase's length. Each phrase must
    // appear verbatim in the formatted text, because indexOf otherwise returns -1 and setSpan
    // rejects a negative start.
    ss.setSpan(googlePlayPublisher, text.indexOf(clickablePublisher), text.indexOf(clickablePublisher) + clickablePublisher.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    ss.setSpan(googlePlay, text.indexOf(clickableRate), text.indexOf(clickableRate) + clickableRate.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    ss.setSpan(facebook, text.indexOf(clickableFacebook), text.indexOf(clickableFacebook) + clickableFacebook.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    aAboutView.setText(ss);
    // LinkMovementMethod passes taps on the text to the ClickableSpans; without it the spans would
    // not react.
    aAboutView.setMovementMethod(LinkMovementMethod.getInstance());
    aAboutView.setTypeface(CommonToolsActivity.getTypeface(), Typeface.BOLD);
  }
}
