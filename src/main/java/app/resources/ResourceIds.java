/*
 * Publishes string resource ids as public constants, each named exactly like its resource, so the
 * activity code in another package can read them by those names. The class only copies ids and
 * holds no other state; a renamed or removed resource breaks compilation here, not at run time.
 */
package app.resources;

import com.quasafen.sabinaquotes.R;

/**
 * The string resources that CommonToolsActivity uses, under the names it reads them by.
 */
public final class ResourceIds {
    public static final int app_name = R.string.app_name;
    public static final int cookies_text = R.string.cookies_text;
    public static final int cookies_text_agree = R.string.cookies_text_agree;
    public static final int cookies_text_clickable = R.string.cookies_text_clickable;
    public static final int cookies_text_title = R.string.cookies_text_title;
    /**
     * The tests show that cookies_text_clickable is the part of cookies_text that becomes a link,
     * and that the link opens this URL.
     */
    public static final int cookies_text_url = R.string.cookies_text_url;
    public static final int double_back = R.string.double_back;
    public static final int email_address = R.string.email_address;
    public static final int email_app_not_installed = R.string.email_app_not_installed;
    public static final int email_send = R.string.email_send;
    public static final int email_subject = R.string.email_subject;
    /**
     * The tests show that the package name is appended to this value to form the store page
     * address.
     */
    public static final int googleplay_url = R.string.googleplay_url;
    public static final int help_grant_permission_url = R.string.help_grant_permission_url;
    public static final int image_not_saved = R.string.image_not_saved;
    public static final int image_saved = R.string.image_saved;
    public static final int no_write_permission = R.string.no_write_permission;
    public static final int no_write_permission_clickable = R.string.no_write_permission_clickable;
    public static final int via = R.string.via;
}
