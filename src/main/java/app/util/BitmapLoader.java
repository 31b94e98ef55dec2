/*
 * Holds a context for drawing subclasses and decodes bitmap resources at a reduced size. The
 * static decoder reads the image bounds first and then decodes the pixels once, at a power-of-two
 * sample size chosen from those bounds.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Base for classes that draw with decoded resources; holds the context they draw for.
 */
public class BitmapLoader {

    public final Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Decodes the resource at the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight, with no pixel data allocated, so the
        // size can be chosen before any large allocation.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int inSampleSize = 1;
        // The loop doubles while the next halving still covers the request: a 1000x800 image with
        // a 200x200 request passes at 2 (500x400) and at 4 (250x200), then stops because 125 is
        // below 200, so it decodes at 4 into 250x200.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        // The flag must be cleared, or the second call would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
