// Stand-in for the Android support library's android.support.v4.view.ViewPager (not served).
// A stand-in built on FrameLayout. The app keeps every page (its offscreen limit is the page
// count), so setAdapter instantiates all the adapter's pages as children at once; only the current
// page is shown. setCurrentItem switches pages and tells the OnPageChangeListeners. No swipe
// paging: pages change through setCurrentItem (the app's tabs call it).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter mAdapter;
    private int mCurItem;
    private final List<Object> mItems = new ArrayList<Object>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        // A null adapter throws here, though the support ViewPager accepts null to clear the
        // pager.
        for (int position = 0; position < adapter.getCount(); position++) {
            mItems.add(adapter.instantiateItem(this, position));
        }
        adapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) {
            showIfCurrent(getChildAt(i));
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    /** Every page is kept already. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored, and unlike the support ViewPager, item is not clamped to the page
     * range.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (item == mCurItem) {
            return;
        }
        mCurItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            showIfCurrent(getChildAt(i));
        }
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mListeners)) {
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    private void showIfCurrent(View child) {
        for (int position = 0; position < mItems.size(); position++) {
            if (mAdapter.isViewFromObject(child, mItems.get(position))) {
                child.setVisibility(position == mCurItem ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Page views arrive later than instantiateItem (a fragment's view is added by its
        // FragmentManager), so each one is shown or hidden as it comes.
        if (mAdapter != null) {
            showIfCurrent(child);
        }
    }
}
