/*
 * Makes a marked copy of a bitmap: it crops a margin from each side, places a QR image in the
 * bottom-right corner and writes the app name centred near the bottom. The caller's bitmap is not
 * drawn on. The QR is decoded at a reduced sample size near 75x75 and then scaled to the qr_size
 * dimension.
 */
package app.history;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.util.BitmapLoader;

import com.quasafen.sabinaquotes.R;

public class QrWatermarkDrawer extends BitmapLoader {
    public QrWatermarkDrawer(Context context) {
        super(context);
    }


    public Bitmap drawQrCode(Bitmap original) {

        Resources res = context.getResources();

        Bitmap qr = BitmapLoader.decodeSampledResource(res, R.drawable.qr_code, 75, 75);
        int scaleSize = Math.round(res.getDimension(R.dimen.qr_size));
        // getDimension already gives pixels, so the side length is scaleSize. For example, 40dp at
        // density 2.0 gives an 80 px square.
        qr = Bitmap.createScaledBitmap(qr, scaleSize, scaleSize, false);

        // A bitmap can report a null config; ARGB_8888 is used then so that copy gets a valid
        // format.
        Bitmap.Config bitmapConfig = original.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // The mutable copy lets the crop below be drawn on without touching the caller's bitmap.
        original = original.copy(bitmapConfig, true);
        int contentMargin = Math.round(res.getDimension(R.dimen.card_radius));
        // The crop removes card_radius on the left and right, card_radius + 2 at the top and
        // card_radius at the bottom. For a 500x400 bitmap and a 20 px margin, it starts at (20,
        // 22) and is 460x358.
        Bitmap qrBitmap = Bitmap.createBitmap(
                original,
                contentMargin,
                contentMargin + 2,
                original.getWidth() - 2 * contentMargin,
                original.getHeight() - 2 * contentMargin - 2);
        Canvas canvas = new Canvas(qrBitmap);
        // The QR's top-left is placed so its bottom-right corner meets the cropped bitmap's
        // corner.
        canvas.drawBitmap(qr, qrBitmap.getWidth() - qr.getWidth(), qrBitmap.getHeight() - qr.getHeight(), null);
        Rect textBounds = new Rect();

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        float textSize = res.getDimension(R.dimen.text_small_size);
        // The cast drops any fraction of the dimension.
        textPaint.setTextSize((int) textSize);
        textPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        String textToPrint = res.getString(R.string.app_name);

        Typeface typeface = Typeface.createFromAsset(res.getAssets(), "fonts/Calligraffiti.ttf");
        textPaint.setTypeface(typeface);
        // Measured with the font it is drawn in, so the name is centred.
        textPaint.getTextBounds(textToPrint, 0, textToPrint.length(), textBounds);

        // x is half the spare width, e.g. (460 - 200) >> 1 = 130. The y value is a baseline one
        // text height above the bottom edge.
        canvas.drawText(
                textToPrint,
                (qrBitmap.getWidth() - textBounds.width()) >> 1,
                qrBitmap.getHeight() - textBounds.height(),
                textPaint);

        return qrBitmap;
    }
}
