// Stand-in for the design support library's android.support.design.widget.TabLayout (not served).
// A stand-in built on HorizontalScrollView: setupWithViewPager makes one tab per page with the
// adapter's page title; clicking a tab selects its page, and the tab of the pager's current page is
// shown selected. The app shows each tab through the custom view it gives the tab.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    public final class Tab {
        private final int position;
        private final CharSequence text;
        private final FrameLayout view;

        private Tab(int position, CharSequence text) {
            this.position = position;
            this.text = text;
            view = new FrameLayout(getContext());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(Tab.this.position);
                }
            });
        }

        public CharSequence getText() {
            return text;
        }

        /**
         * The library's Tab replaces an earlier custom view. This one adds each view beside the
         * ones before.
         */
        public Tab setCustomView(View customView) {
            view.addView(customView);
            customView.setSelected(view.isSelected());
            return this;
        }
    }

    private final LinearLayout tabStrip;
    private final List<Tab> tabs = new ArrayList<Tab>();
    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(tabStrip, -1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Calling this again adds a second set of tabs and listener here, while the library first
     * removes its earlier tabs.
     */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = new Tab(i, adapter.getPageTitle(i));
            tabs.add(tab);
            tabStrip.addView(tab.view, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (Tab tab : tabs) {
            tab.view.setSelected(tab.position == position);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * An out-of-range index throws here; the library's getTabAt returns null.
     */
    public Tab getTabAt(int index) {
        return tabs.get(index);
    }
}
