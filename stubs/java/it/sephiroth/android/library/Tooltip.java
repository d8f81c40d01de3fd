// Stand-in for the tooltip library's Tooltip class (it.sephiroth.android.library).
// A stand-in: after the show delay the tooltip's text appears in a bubble next to its anchor, in a
// layer added over the activity's decor view; it goes away on a touch its close policy allows (once
// the activate delay has passed) or when its time is up.
package it.sephiroth.android.library;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    /** Where the tooltip sits against its anchor. */
    public enum Gravity {
        TOP, BOTTOM
    }

    public static final class ClosePolicy {
        boolean insideClose;
        boolean insideConsume;
        boolean outsideClose;
        boolean outsideConsume;

        /** A touch on the tooltip. */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        /** A touch anywhere else. */
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    /** The floating (bobbing) animation of a shown tooltip. */
    public static final class AnimationBuilder {
        /** 8 dp up and down, 400 ms each way. */
        public static final AnimationBuilder DEFAULT = new AnimationBuilder(8, 400);

        final int radiusDp;
        final long duration;

        AnimationBuilder(int radiusDp, long duration) {
            this.radiusDp = radiusDp;
            this.duration = duration;
        }
    }

    public static final class Builder {
        View anchor;
        Gravity gravity = Gravity.TOP;
        ClosePolicy closePolicy = new ClosePolicy();
        long closeTimeout;
        long activateDelay;
        long showDelay;
        CharSequence text;
        int maxWidth = -1;
        boolean arrow = true;
        AnimationBuilder floating;

        /**
         * The id is ignored in this stub, unlike the tooltip library, which keeps it to tell its
         * tooltips apart.
         */
        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** timeout in ms; 0 = no timeout */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.closePolicy = policy;
            this.closeTimeout = timeout;
            return this;
        }

        /** Touches do not close the tooltip before this. */
        public Builder activateDelay(long ms) {
            this.activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            this.showDelay = ms;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** in px */
        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /** The app asks for none, and no overlay mark is drawn. */
        public Builder withOverlay(boolean overlay) {
            // The overlay argument is ignored here, whereas the tooltip library draws an overlay
            // mark on the anchor when it is true.
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            this.floating = animation;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /** The tooltip, shown by its show(). */
    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /** The layer over the activity holding one tooltip bubble. */
    public static final class TooltipView extends FrameLayout {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final Builder builder;
        private final TextView bubble;
        private final View arrowView;
        private ValueAnimator floating;
        private long shownAt;

        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                attach();
            }
        };

        private final View.OnLayoutChangeListener anchorMoved = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                requestLayout();
            }
        };

        private final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                remove();
            }
        };

        TooltipView(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            setClipChildren(false);

            int pad = dp(10);
            bubble = new TextView(context);
            bubble.setText(builder.text);
            bubble.setTextColor(Color.WHITE);
            bubble.setPadding(pad, pad, pad, pad);
            if (builder.maxWidth > 0) {
                bubble.setMaxWidth(builder.maxWidth);
            }
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE6333333);
            background.setCornerRadius(dp(4));
            bubble.setBackground(background);
            addView(bubble, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            arrowView = new ArrowView(context, builder.gravity == Gravity.TOP);
            arrowView.setVisibility(builder.arrow ? View.VISIBLE : View.GONE);
            addView(arrowView, new FrameLayout.LayoutParams(dp(16), dp(8)));
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    getResources().getDisplayMetrics());
        }

        public void show() {
            if (builder.showDelay > 0) {
                MAIN.postDelayed(showRunnable, builder.showDelay);
            } else {
                attach();
            }
        }

        private void remove() {
            builder.anchor.removeOnLayoutChangeListener(anchorMoved);
            ((ViewGroup) getParent()).removeView(this);
        }

        private void attach() {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            builder.anchor.addOnLayoutChangeListener(anchorMoved);
            shownAt = SystemClock.uptimeMillis();
            if (builder.closeTimeout > 0) {
                MAIN.postDelayed(timeoutRunnable, builder.closeTimeout);
            }
            if (builder.floating != null) {
                float radius = dp(builder.floating.radiusDp);
                float sign = builder.gravity == Gravity.TOP ? -1f : 1f;
                floating = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f, sign * radius);
                floating.setDuration(builder.floating.duration);
                floating.setRepeatMode(ValueAnimator.REVERSE);
                floating.setRepeatCount(ValueAnimator.INFINITE);
                floating.start();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (floating != null) {
                floating.cancel();
                floating = null;
            }
            MAIN.removeCallbacks(timeoutRunnable);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The bubble goes next to the anchor's current place on screen: centred on it,
            // above it (TOP) or below it (BOTTOM), kept inside this layer.
            int[] anchorPos = new int[2];
            int[] ownPos = new int[2];
            builder.anchor.getLocationInWindow(anchorPos);
            getLocationInWindow(ownPos);
            int ax = anchorPos[0] - ownPos[0] - Math.round(getTranslationX());
            int ay = anchorPos[1] - ownPos[1] - Math.round(getTranslationY());
            int aw = builder.anchor.getWidth();
            int ah = builder.anchor.getHeight();
            int width = right - left;
            int height = bottom - top;
            int centerX = ax + aw / 2;

            int arrowW = arrowView.getMeasuredWidth();
            int arrowH = arrowView.getVisibility() == View.VISIBLE ? arrowView.getMeasuredHeight() : 0;
            int bw = bubble.getMeasuredWidth();
            int bh = bubble.getMeasuredHeight();
            int bx = Math.max(0, Math.min(width - bw, centerX - bw / 2));
            int by;
            int arrowY;
            if (builder.gravity == Gravity.TOP) {
                by = Math.max(0, ay - arrowH - bh);
                arrowY = by + bh;
            } else {
                by = Math.min(Math.max(0, height - bh), ay + ah + arrowH);
                arrowY = by - arrowH;
            }
            bubble.layout(bx, by, bx + bw, by + bh);
            int arrowX = Math.max(bx, Math.min(bx + bw - arrowW, centerX - arrowW / 2));
            arrowView.layout(arrowX, arrowY, arrowX + arrowW, arrowY + arrowView.getMeasuredHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (SystemClock.uptimeMillis() - shownAt < builder.activateDelay) {
                return false;
            }
            Rect rect = new Rect();
            bubble.getHitRect(rect);
            boolean inside = rect.contains((int) event.getX(), (int) event.getY());
            ClosePolicy policy = builder.closePolicy;
            if (inside ? policy.insideClose : policy.outsideClose) {
                remove();
            }
            // Without "consume" the touch goes on to the views under the tooltip.
            return inside ? policy.insideConsume : policy.outsideConsume;
        }
    }

    /** The small triangle pointing from the bubble to the anchor. */
    private static final class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final boolean pointsDown;

        ArrowView(Context context, boolean pointsDown) {
            super(context);
            this.pointsDown = pointsDown;
            paint.setColor(0xE6333333);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            path.reset();
            if (pointsDown) {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2f, h);
            } else {
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w / 2f, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
