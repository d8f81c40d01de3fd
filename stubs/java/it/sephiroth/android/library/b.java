// Stand-in for the tooltip library's overlay drawable (it.sephiroth.android.library, TooltipOverlay
// draws it as "b"). A stand-in: a pulsing target mark, a solid inner circle inside a fading outer
// ring, in the colour and alpha of the style it is given (android:color, android:alpha), growing
// from the inner to the full size over android:duration.
package it.sephiroth.android.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class b extends Drawable implements Animatable {

    private static final int[] ATTRS = {android.R.attr.color, android.R.attr.alpha, android.R.attr.duration};

    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final ValueAnimator pulse;
    private float progress = 1f;
    private int alpha = 255;

    public b(Context context, int defStyleRes) {
        TypedArray array = context.getTheme().obtainStyledAttributes(defStyleRes, ATTRS);
        int color = array.getColor(0, Color.WHITE);
        float styleAlpha = array.getFloat(1, 1f);
        long duration = array.getInt(2, 400);
        array.recycle();

        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(color);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setColor(color);
        alpha = Math.round(255 * Math.max(0f, Math.min(1f, styleAlpha)));
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());

        pulse = ValueAnimator.ofFloat(0f, 1f);
        pulse.setDuration(duration);
        pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float full = Math.min(bounds.width(), bounds.height()) / 2f;
        float inner = full / 2f;
        // The ring grows from the inner circle to the full size and fades as it grows.
        float ring = inner + (full - inner) * progress;
        outerPaint.setAlpha(Math.round(alpha * 0.5f * (1f - progress * 0.5f)));
        canvas.drawCircle(cx, cy, ring, outerPaint);
        innerPaint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, inner, innerPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        innerPaint.setColorFilter(colorFilter);
        outerPaint.setColorFilter(colorFilter);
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

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            if (restart || !pulse.isRunning()) {
                start();
            }
        } else {
            stop();
        }
        return changed;
    }

    @Override
    public void start() {
        progress = 0f;
        pulse.start();
    }

    @Override
    public void stop() {
        pulse.cancel();
        progress = 1f;
    }

    @Override
    public boolean isRunning() {
        return pulse.isRunning();
    }
}
