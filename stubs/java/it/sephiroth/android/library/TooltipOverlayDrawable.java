// Stand-in for the tooltip library's TooltipOverlayDrawable (it.sephiroth.android.library), which
// TooltipOverlay draws. A stand-in: a round target mark in the colour and alpha of the style it is
// given (android:color, android:alpha).
package it.sephiroth.android.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class TooltipOverlayDrawable extends Drawable {

    private static final int[] ATTRS = {android.R.attr.color, android.R.attr.alpha};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public TooltipOverlayDrawable(Context context, int defStyleRes) {
        TypedArray array = context.getTheme().obtainStyledAttributes(defStyleRes, ATTRS);
        paint.setColor(array.getColor(0, Color.WHITE));
        paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, array.getFloat(1, 1f)))));
        array.recycle();
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
