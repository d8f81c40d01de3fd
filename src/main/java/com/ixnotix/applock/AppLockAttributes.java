package com.ixnotix.applock;

/**
 * Attribute sets read with obtainStyledAttributes, in the form of a styleable: the index of each
 * attribute in its array is the index passed to the TypedArray getters.
 */
public final class AppLockAttributes {

    private AppLockAttributes() {
    }

    public static final class TooltipAttributes {

        private TooltipAttributes() {
        }

        /**
         * Read by it.sephiroth.android.library.TooltipOverlay from its style: index 0 is the
         * margin around the overlay.
         */
        public static final int[] TooltipOverlay = {
                android.R.attr.layout_margin
        };
    }
}
