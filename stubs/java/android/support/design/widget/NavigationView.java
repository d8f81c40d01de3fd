// Stand-in for the design support library's android.support.design.widget.NavigationView (not
// served). A FrameLayout holding the children its layout gives it. The app's drawer layout gives it
// no menu, so there are no item rows to select or icons to tint.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.FrameLayout;

public class NavigationView extends FrameLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
    }

    public void setItemIconTintList(ColorStateList tint) {
    }
}
