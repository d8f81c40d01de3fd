// Stand-in for the design support library's android.support.design.widget.NavigationView (not
// served). A stand-in built on FrameLayout: the children its layout gives it sit in it as in any
// FrameLayout, over a scrolling list made of its app:headerLayout and one row per visible item of its
// app:menu resource (when these are given). Clicking a row tells the OnNavigationItemSelectedListener,
// and a checkable item it accepts becomes the checked one.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private LinearLayout content;
    private final int menuRes;
    private Menu menu;
    private final List<TextView> itemRows = new ArrayList<TextView>();
    private ColorStateList itemIconTint;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int header = 0;
        int menuId = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("headerLayout".equals(attrs.getAttributeName(i))) {
                    header = attrs.getAttributeResourceValue(i, 0);
                } else if ("menu".equals(attrs.getAttributeName(i))) {
                    menuId = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        menuRes = menuId;
        if (header != 0 || menuRes != 0) {
            // The header and the menu rows scroll together in a list under the children that the
            // layout puts in this view.
            ScrollView scroll = new ScrollView(context);
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(scroll, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (header != 0) {
                LayoutInflater.from(context).inflate(header, content, true);
            }
            if (menuRes != 0) {
                menu = new PopupMenu(context, this).getMenu();
                new MenuInflater(context).inflate(menuRes, menu);
                addMenuRows();
            }
        }
    }

    private void addMenuRows() {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablePadding(pad);
            row.setPadding(pad, pad, pad, pad);
            row.setEnabled(item.isEnabled());
            row.setActivated(item.isChecked());
            row.setTag(item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener.onNavigationItemSelected(item) && item.isCheckable()) {
                        item.setChecked(true);
                        for (TextView other : itemRows) {
                            other.setActivated(((MenuItem) other.getTag()).isChecked());
                        }
                    }
                }
            });
            itemRows.add(row);
            content.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        applyIcons();
    }

    private void applyIcons() {
        for (TextView row : itemRows) {
            Drawable icon = ((MenuItem) row.getTag()).getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setTintList(itemIconTint);
            }
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemIconTintList(ColorStateList tint) {
        itemIconTint = tint;
        applyIcons();
    }
}
