// Stand-in for the Android support library's android.support.v7.widget.Toolbar (not served).
// A stand-in: the framework android.widget.Toolbar. Without a navigation icon from its layout it
// shows the framework's menu icon, so a navigation click listener has a button to hear.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The support Toolbar sets no default navigation icon.
        if (getNavigationIcon() == null) {
            setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        }
    }
}
