// Stand-in for the tooltip library's Tooltip class (it.sephiroth.android.library), under the names
// the app calls it by: a_2.a(context, builder) = make, its a() = show; a_2.b = Builder (b(id);
// a(View, e) anchor; a(d, ms) closePolicy; a(long) activateDelay; b(long) showDelay; a(String)
// text; a(int) maxWidth; b(boolean) withArrow; a(boolean) withOverlay; a(a_3) floatingAnimation;
// a() build); a_2.d = ClosePolicy (a(close, consume) inside, b(close, consume) outside); a_2.e =
// Gravity; a_2.a_3 = AnimationBuilder (e = DEFAULT).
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

public final class a_2 {

    private a_2() {
    }

    /** Gravity: where the tooltip sits against its anchor. */
    public enum e {
        TOP, BOTTOM
    }

    /** ClosePolicy */
    public static final class d {
        boolean insideClose;
        boolean insideConsume;
        boolean outsideClose;
        boolean outsideConsume;

        /** insidePolicy(close, consume): a touch on the tooltip. */
        public d a(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        /** outsidePolicy(close, consume): a touch anywhere else. */
        public d b(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    /** AnimationBuilder: the floating (bobbing) animation of a shown tooltip. */
    public static final class a_3 {
        /** DEFAULT: 8 dp up and down, 400 ms each way. */
        public static final a_3 e = new a_3(8, 400);

        final int radiusDp;
        final long duration;

        a_3(int radiusDp, long duration) {
            this.radiusDp = radiusDp;
            this.duration = duration;
        }
    }

    /** Builder */
    public static final class b {
        View anchor;
        e gravity = e.TOP;
        d closePolicy = new d();
        long closeTimeout;
        long activateDelay;
        long showDelay;
        CharSequence text;
        int maxWidth = -1;
        boolean arrow = true;
        a_3 floating;

        public b(int id) {
        }

        /** anchor(view, gravity) */
        public b a(View view, e gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** closePolicy(policy, timeout ms; 0 = no timeout) */
        public b a(d policy, long timeout) {
            this.closePolicy = policy;
            this.closeTimeout = timeout;
            return this;
        }

        /** activateDelay(ms): touches do not close the tooltip before this. */
        public b a(long ms) {
            this.activateDelay = ms;
            return this;
        }

        /** showDelay(ms) */
        public b b(long ms) {
            this.showDelay = ms;
            return this;
        }

        /** text */
        public b a(String text) {
            this.text = text;
            return this;
        }

        /** maxWidth(px) */
        public b a(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** withArrow */
        public b b(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /** withOverlay: the app asks for none, and no overlay mark is drawn. */
        public b a(boolean overlay) {
            return this;
        }

        /** floatingAnimation */
        public b a(a_3 animation) {
            this.floating = animation;
            return this;
        }

        /** build */
        public b a() {
            return this;
        }
    }

    /** make(context, builder): the tooltip, shown by its a(). */
    public static TooltipView a(Context context, b builder) {
        return new TooltipView(context, builder);
    }

    /** The layer over the activity holding one tooltip bubble. */
    public static final class TooltipView extends FrameLayout {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final b builder;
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

        TooltipView(Context context, b builder) {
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

            arrowView = new ArrowView(context, builder.gravity == e.TOP);
            arrowView.setVisibility(builder.arrow ? View.VISIBLE : View.GONE);
            addView(arrowView, new FrameLayout.LayoutParams(dp(16), dp(8)));
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    getResources().getDisplayMetrics());
        }

        /** show */
        public void a() {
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
                float sign = builder.gravity == e.TOP ? -1f : 1f;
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
            if (builder.gravity == e.TOP) {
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
            d policy = builder.closePolicy;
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
