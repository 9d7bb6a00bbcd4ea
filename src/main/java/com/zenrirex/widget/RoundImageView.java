/*
 * Shows its image cropped to a circle whose size is the view's width. setImageBitmap rounds the
 * bitmap at once when the width is known. Images from the other setters, and bitmaps set before
 * layout, are rounded on the first draw that has a width and a BitmapDrawable. isRounded records
 * whether the current drawable is already round, so onDraw rounds each image once.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {

    private boolean isRounded;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Scales the bitmap so its shorter side equals imageSize, centres it, and keeps only the part
     * inside a circle, giving a centre-cropped round bitmap imageSize pixels square. Example: a
     * 100x200 bitmap with imageSize 50 gives aspectRatio 0.5 and a 50x100 scaled bitmap. That
     * makes marginY -25 and destRect (0,-25,50,75), so 25px are cut off the top and the bottom.
     */
    public static Bitmap createRoundBitmap(Bitmap original, int imageSize) {
        // scale to the correct size
        final Bitmap scaledBitmap;
        final Bitmap finalBitmap;

        int scaledWidth = imageSize;
        int scaledHeight = imageSize;

        if (original.getWidth() < original.getHeight()) {
            float aspectRatio = (float) original.getWidth() / (float) original.getHeight();
            scaledHeight = (int) (imageSize / aspectRatio);
        } else {
            float aspectRatio = (float) original.getHeight() / (float) original.getWidth();
            scaledWidth = (int) (imageSize / aspectRatio);
        }

        // Scaling is skipped only when the bitmap is already imageSize square.
        if (original.getWidth() != imageSize || original.getHeight() != imageSize) {
            scaledBitmap = Bitmap.createScaledBitmap(original, scaledWidth, scaledHeight, false);
        } else {
            scaledBitmap = original;
        }

        finalBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(imageSize / 2 , imageSize / 2, imageSize / 2, paint);

        Rect srcRect = new Rect(0, 0, scaledWidth, scaledHeight);

        int marginX = (imageSize - scaledWidth) / 2;
        int marginY = (imageSize - scaledHeight) / 2;
        Rect destRect = new Rect(marginX, marginY, imageSize - marginX, imageSize - marginY);

        // SRC_IN keeps the bitmap's pixels only where the circle was painted, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, srcRect, destRect, paint);

        return finalBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isRounded) {
            final Drawable drawable = getDrawable();
            final int desiredSize = getWidth();

            if (desiredSize > 0 && drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

                Bitmap original = bitmapDrawable.getBitmap();

                if (original != null) {
                    // Rounds a mutable ARGB_8888 copy and recycles only that copy, so the
                    // drawable's own bitmap is not recycled here.
                    original = original.copy(Bitmap.Config.ARGB_8888, true);

                    // super skips the override, which would reset isRounded and round the bitmap
                    // again.
                    super.setImageBitmap(createRoundBitmap(original, desiredSize));

                    original.recycle();
                    isRounded = true;
                }
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        isRounded = false;
        final int desiredSize = getWidth();

        if (desiredSize > 0 && bitmap != null) {
            super.setImageBitmap(createRoundBitmap(bitmap, desiredSize));
            isRounded = true;
        } else {
            super.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any new drawable has to be rounded again at the next draw.
        isRounded = false;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        isRounded = false;
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        isRounded = false;
        super.setImageURI(uri);
    }
}
