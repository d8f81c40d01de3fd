/*
 * ImageView that displays a TooltipOverlayDrawable built from a style resource and reads a
 * suggested layout margin from that same style. Every constructor ends in init with a style
 * resource: the two-argument constructor passes the layout default style as defStyleAttr, and the
 * three-argument one then uses the overlay default style, while the four-argument one uses the
 * caller's defStyleRes. The margin is read once and returned by getLayoutMargins.
 */
package it.sephiroth.android.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnotix.applock.R;

/**
 * Image view showing the tooltip overlay drawable.
 */
public class TooltipOverlay extends ImageView {

    private int margins;

    public TooltipOverlay(Context context) {
        this(context, null);
    }

    public TooltipOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.ToolTipLayoutDefaultStyle);
    }

    public TooltipOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, R.style.ToolTipOverlayDefaultStyle);
    }

    public TooltipOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, defStyleRes);
    }

    private void init(Context context, int defStyleRes) {
        // The drawable and the margin are both taken from the same style resource.
        TooltipOverlayDrawable drawable = new TooltipOverlayDrawable(context, defStyleRes);
        setImageDrawable(drawable);

        TypedArray array = context.getTheme().obtainStyledAttributes(defStyleRes, R.styleable.TooltipOverlay);
        // Falls back to 0 px when the style leaves the margin unset.
        margins = array.getDimensionPixelSize(R.styleable.TooltipOverlay_android_layout_margin, 0);
        // The TypedArray must not be read after recycle.
        array.recycle();
    }

    /**
     * Returns the suggested margins specified in the style used
     */
    public int getLayoutMargins() {
        return margins;
    }
}
