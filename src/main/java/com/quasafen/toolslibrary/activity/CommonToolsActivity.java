package com.quasafen.toolslibrary.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.Preference;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.core.tools.ArrayIds;
import app.resources.ResourceIds;
import com.core.tools.ViewIds;
import app.util.ImageCopier;
import app.util.PrefsHelper;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Base activity with shared helpers for dialogs, snackbars, permissions, files, sharing and ads.
 */
public class CommonToolsActivity extends AppCompatActivity {

	public boolean doubleBackPending;
	public static Typeface typeface;
	/**
	 * Static, so a loaded interstitial outlives the activity that requested it.
	 */
	public static InterstitialAd interstitialAd;

	public static InterstitialAd setInterstitialAd(InterstitialAd interstitialAd) {
		CommonToolsActivity.interstitialAd = interstitialAd;
		return interstitialAd;
	}

	public static InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	public static Typeface getTypeface() {
		return typeface;
	}

	public static void tintDrawable(Context context, Drawable drawable, int color) {
		// color is a color resource id, not an ARGB value. SRC_ATOP keeps the drawable's alpha
		// shape. Only this drawable is tinted, not others of the same resource. A null drawable is a no-op.
		if (drawable != null) drawable.mutate().setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
	}

	public static void tintPreferenceIcon(Context context, Drawable drawable, Preference preference, int color) {
		if (drawable != null) {
			tintDrawable(context, drawable, color);
			preference.setIcon(drawable);
		}
	}

	public static void deleteFiles(Context context, File path) {
		if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Without write permission nothing is deleted. Only direct children are removed, so a
			// non-empty subdirectory, and then path itself, stays. A null from listFiles throws.
			if (path.isDirectory()) for (File file : Objects.requireNonNull(path.listFiles())) file.delete();
			path.delete();
		}
	}

	/**
	 * Resets data depending on the action
	 * @param context App's context
	 * @param preference Action to perform: "factory_reset" or "remove_images"
	 * @param savedImagesPath Name of the directory that contains the app's saved images
	 * @param cacheImagesPath Name of the directory that contains the app's cache images
	 */

	public static void resetData(Context context, String preference, String savedImagesPath, String cacheImagesPath) {
		// A null action throws; an unknown action does nothing.
		switch (preference) {
			case "factory_reset":
				PrefsHelper.clearPreferences(context);
				// falls through: a factory reset also removes the images

			case "remove_images":
				File savedImages = getPicturesFile(savedImagesPath);
				if (savedImages.exists()) deleteFiles(context, savedImages);

				File cacheImages = getExternalFile(cacheImagesPath);
				if (cacheImages.exists()) deleteFiles(context, cacheImages);
				break;
		}
	}

	public void showCookiesDialog(int style) {
		String COOKIES_TEXT = getString(ResourceIds.cookies_text);
		String COOKIES_TEXT_CLICKABLE = getString(ResourceIds.cookies_text_clickable);
		String COOKIES_TEXT_AGREE = getString(ResourceIds.cookies_text_agree);

		SpannableString cookiesText = new SpannableString(COOKIES_TEXT);
		cookiesText.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(ResourceIds.cookies_text_url)));
				startActivity(intent);
			}
		}, COOKIES_TEXT.indexOf(COOKIES_TEXT_CLICKABLE), COOKIES_TEXT.indexOf(COOKIES_TEXT_CLICKABLE) + COOKIES_TEXT_CLICKABLE.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		AlertDialog alertDialog =
				new AlertDialog.Builder(this, style)
						.setTitle(getString(ResourceIds.cookies_text_title))
						.setMessage(cookiesText)
						.setNeutralButton(COOKIES_TEXT_AGREE, (dialog, which) -> onCookiesAgreed(dialog, which))
						.show();

		// Lookup must come after show(), because the dialog's views exist only once shown.
		TextView alertDialogText = alertDialog.findViewById(android.R.id.message);
		//Makes the link clickable
		Objects.requireNonNull(alertDialogText).setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void onCookiesAgreed(DialogInterface dialog, int which) {
		// First-run flag is cleared only when the user agrees.
		PrefsHelper.putBoolean(getApplicationContext(), "isFirstRun", false);
	}

	/**
	 * Shows a Snackbar with the specified message
	 *
	 * @param text Message
	 */

	public void showSnackbar(String text) {
		Snackbar
				.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
				.show();
	}

	public void showNoWritePermissionSnackbar() {
		Snackbar snackbar = Snackbar
				.make(findViewById(android.R.id.content), getString(ResourceIds.no_write_permission), Snackbar.LENGTH_LONG)
				.setAction(getString(ResourceIds.no_write_permission_clickable), this::openPermissionHelp);

		//Sets the focus on the Snackbar
		View view = snackbar.getView();
		view.setFocusable(true);
		view.setClickable(true);

		snackbar.show();
	}

	private void openPermissionHelp(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(ResourceIds.help_grant_permission_url))));
	}

	/**
	 * Takes a view and returns it's bitmap counterpart
	 *
	 * @param view Object that will be transformed
	 * @return View's bitmap
	 */

	public Bitmap captureView(View view) {
		// View must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		// Background is drawn first so the view paints over it. White is the backdrop when the
		// view has none.
		if (bgDrawable != null) bgDrawable.draw(canvas);
		else canvas.drawColor(Color.WHITE);
		view.draw(canvas);

		return returnedBitmap;
	}

	private void resetDoubleBack() {
		doubleBackPending = false;
	}

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Requests necessary permissions
	 * @param pendingPermissions Permissions that need to be requested
	 * @param requestCodesList Permissions' request codes
	 */

	public void requestMissingPermissions(ArrayList<String> pendingPermissions, ArrayList<Integer> requestCodesList) {
		// Lists are parallel: requestCodesList needs at least as many entries as
		// pendingPermissions.
		ArrayList<String> missingPermissions = new ArrayList<>();
		int requestCode = 0;
		for (int i = 0; i < pendingPermissions.size(); i++) {
			String permissionName = pendingPermissions.get(i);

			// Only one request may be in progress, so the missing permissions are asked for together
			// with the code of the first one.
			if(!hasPermission(this, permissionName)) {
				if (missingPermissions.isEmpty()) requestCode = requestCodesList.get(i);
				missingPermissions.add(permissionName);
			}
		}
		if (!missingPermissions.isEmpty())
			ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), requestCode);
	}

	public void handleBackPress() {
		// A second press within the 3000 ms window closes the activity.
		if (doubleBackPending) {
			finish();
		} else {
			doubleBackPending = true;

			Snackbar.make(findViewById(android.R.id.content), getString(ResourceIds.double_back), Snackbar.LENGTH_LONG).show();

			// Clears the pending flag on the main thread 3000 ms after the first press.
			new Handler(Looper.getMainLooper()).postDelayed(() -> resetDoubleBack(), 3000);
		}
	}

	public static File getPicturesFile(String app_name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + app_name);
	}

	public static File getExternalFile(String app_name) {
		return new File(Environment.getExternalStorageDirectory().toString() + File.separator + app_name);
	}

	public File ensureDirectory(File file) {
		// mkdirs result is not checked; the file is returned whether or not the directory exists.
		if (!file.exists()) file.mkdirs();

		return file;
	}

	/**
	 * Sets the intent parameters and returns it
	 *
	 * @param image A File with the saved share preview image
	 * @param app_name Text placed before the store link
	 */

	public Intent buildShareIntent(Intent shareIntent, File image, String app_name, String package_name) {
		// Share text is app_name, then "via" text, then the store URL with package_name appended.
		String text = app_name + getString(ResourceIds.via) + getString(ResourceIds.googleplay_url) + package_name;

		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(ResourceIds.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		if (image != null) {
			shareIntent.putExtra("IMAGE_PATH", image.toString());
			// Authority must match a FileProvider declared as package_name + ".provider", or
			// getUriForFile throws.
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, package_name + ".provider", image));
		}

		return shareIntent;
	}

	/**
	 * Saves the received bitmap in a JPG file inside the external storage
	 *
	 * @param bitmap Bitmap to save as a JPG image
	 * @param suffix Text appended to the file name
	 * @return Saved image file, or null when it could not be written
	 */

	public File saveBitmap(Bitmap bitmap, String suffix) {
		File path = getExternalFile(getPackageName());
		ensureDirectory(path);
		// Name is app name plus suffix with nothing between, so suffix must carry the extension.
		// The same suffix overwrites the earlier file.
		String filename = path.toString() + File.separator + getResources().getString(ResourceIds.app_name) + suffix;
		File bitmapFile = new File(filename);

		try (FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

			fileOutputStream.flush();
		}
		// A file that could not be written is not returned, so no caller shares it.
		catch (Exception e) { e.printStackTrace(); return null; }

		return bitmapFile;
	}

	public final List<String> getTestDeviceIds() {
		return Arrays.asList(getResources().getStringArray(ArrayIds.devices_test_array));
	}

	public void setupToolbar() {
		setSupportActionBar(findViewById(ViewIds.toolbar));

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public void sendMail(View view) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));

		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(ResourceIds.email_address)});
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(ResourceIds.email_subject) + " " + getString(ResourceIds.app_name));

		try {
			startActivity(Intent.createChooser(intent, getString(ResourceIds.email_send)));
		} catch (ActivityNotFoundException ex) {
			Snackbar.make(view, getString(ResourceIds.email_app_not_installed), Snackbar.LENGTH_LONG).show();
		}
	}

	public void loadBannerAd(LinearLayout adView, String bannerAdId) {
		AdView ad = new AdView(this);

		ad.setAdUnitId(bannerAdId);
		ad.setAdSize(AdSize.BANNER);

		adView.addView(ad);

		RequestConfiguration.Builder configuration = new RequestConfiguration.Builder();
		configuration.setTestDeviceIds(getTestDeviceIds());

		MobileAds.setRequestConfiguration(configuration.build());

		AdRequest.Builder adRequest = new AdRequest.Builder();
		ad.loadAd(adRequest.build());
	}

	public void maybeShowInterstitial(String interstitialAdId, int threshold) {
		// Runs only when threshold is a multiple of 3, e.g. 0, 3, 6; 4 skips.
		boolean showInterstitial = threshold%3 == 0;
		if (showInterstitial) {
			RequestConfiguration.Builder configuration = new RequestConfiguration.Builder();
			configuration.setTestDeviceIds(getTestDeviceIds());

			MobileAds.setRequestConfiguration(configuration.build());

			AdRequest.Builder adRequest = new AdRequest.Builder();
			InterstitialAd.load(this, interstitialAdId, adRequest.build(),
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						CommonToolsActivity.setInterstitialAd(null);
					}

					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						CommonToolsActivity.setInterstitialAd(interstitialAd);
						CommonToolsActivity.getInterstitialAd().show(CommonToolsActivity.this);
					}
				}
			);
		}
	}

	/**
	 * Begins the copying process
	 *
	 * @param fileUri Image file URI
	 */

	public void saveImageFromUri(Uri fileUri) {
		try {
			// Directory is the path up to where the last segment first appears, e.g.
			// "/cache/img/a.jpg" gives "/cache/img/". A null path or segment throws and lands in
			// the catch below.
			String cacheDirectory = Objects.requireNonNull(fileUri.getPath()).substring(0, fileUri.getPath().indexOf(Objects.requireNonNull(fileUri.getLastPathSegment())));
			ImageCopier imageCopier = new ImageCopier(cacheDirectory, getString(ResourceIds.app_name));

			if (imageCopier.copyToPictures(fileUri)) showSnackbar(getString(ResourceIds.image_saved));
			else showSnackbar(getString(ResourceIds.image_not_saved));
		} catch (Exception e) {
			e.printStackTrace();
			showSnackbar(getString(ResourceIds.image_not_saved));
		}
	}
}
