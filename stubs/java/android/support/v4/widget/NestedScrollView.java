// Stand-in for the Android support library's android.support.v4.widget.NestedScrollView (not served).
// A stand-in: the framework ScrollView, which scrolls its one child.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
