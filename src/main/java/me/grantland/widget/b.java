/*
 * Holds the AutofitTextView attribute array and the index of each attribute in it, so values from
 * obtainStyledAttributes are read by these indexes.
 */
package me.grantland.widget;

/**
 * Cached styleable attributes.
 */
public final class b {

    public static final class a_2 {
        public final static int AutofitTextView_minTextSize = 0;
        public final static int AutofitTextView_precision = 1;
        public final static int AutofitTextView_sizeToFit = 2;
        /**
         * Order must match the indexes above: minTextSize 0, precision 1, sizeToFit 2.
         */
        public static final int[] AutofitTextView = new int[] {
                                            R.attr.minTextSize, R.attr.precision, R.attr.sizeToFit
                                                                  };
    }
}
