package it.sephiroth.android.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnotix.applock.AppLockAttributes;

/**
 * Image view showing the tooltip overlay drawable.
 */
public class TooltipOverlay extends ImageView {

    private int a;

    public TooltipOverlay(Context context) {
        this(context, null);
    }

    public TooltipOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 2131427657);
    }

    public TooltipOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor always reads the fixed style here; only the four-argument form takes a
        // caller-supplied style.
        a(context, 2131427656);
    }

    public TooltipOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        a(context, defStyleRes);
    }

    private void a(Context context, int defStyleRes) {
        b drawable = new b(context, defStyleRes);
        setImageDrawable(drawable);

        TypedArray array = context.getTheme().obtainStyledAttributes(defStyleRes, AppLockAttributes.TooltipAttributes.TooltipOverlay);
        // Index 0 is the margin attribute; it falls back to 0 px when the style leaves it unset.
        a = array.getDimensionPixelSize(0, 0);
        array.recycle();
    }

    /**
     * Returns the suggested margins specified in the style used
     */
    public int getLayoutMargins() {
        return a;
    }
}
