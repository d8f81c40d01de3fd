// Stand-in for the Android support library's android.support.v4.widget.DrawerLayout (not served).
// A stand-in built on FrameLayout: the child with a horizontal layout_gravity (the app's layout has
// one, at start) is the drawer, hidden until openDrawer shows it over the content; closeDrawer or a
// touch outside the open drawer hides it again. The DrawerListener hears each open and close.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    /**
     * The support DrawerListener also has onDrawerSlide and onDrawerStateChanged.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;
    private View drawer;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
                && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0) {
            drawer = child;
            child.setVisibility(View.GONE);
        }
    }

    /**
     * gravity is ignored, and the one drawer appears at once, without the support DrawerLayout's
     * slide.
     */
    public void openDrawer(int gravity) {
        if (drawer.getVisibility() == View.VISIBLE) {
            return;
        }
        drawer.setVisibility(View.VISIBLE);
        drawer.bringToFront();
        if (listener != null) {
            listener.onDrawerOpened(drawer);
        }
    }

    public void closeDrawer(int gravity) {
        if (drawer.getVisibility() != View.VISIBLE) {
            return;
        }
        drawer.setVisibility(View.GONE);
        if (listener != null) {
            listener.onDrawerClosed(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        return drawer.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on the content beside the open drawer closes it, and the content does not get it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isDrawerOpen(Gravity.START)) {
            Rect rect = new Rect();
            drawer.getHitRect(rect);
            if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                closeDrawer(Gravity.START);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
