package com.app.adapter;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.fragment.PaintLockFragment;
import com.app.fragment.PasswordLockFragment;
import com.app.fragment.PatternLockFragment;
import com.app.fragment.PictureLockFragment;
import com.app.fragment.PinLockFragment;

import java.util.ArrayList;

/**
 * The pages of the lock type screen: 0 pattern, 1 PIN, 2 password, 3 picture, 4 paint.
 * LockTypeActivity finds each page by its pager tag, so the order must stay as it is. The page
 * titles are the list given, in page order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> titles;

    public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
        super(fm);
        // The list is held, not copied, so its size at each getCount call sets the number of
        // pages.
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PatternLockFragment();
            case 1:
                return new PinLockFragment();
            case 2:
                return new PasswordLockFragment();
            case 3:
                return new PictureLockFragment();
            // Position 4 and any higher one get the paint page, so five titles are needed to reach
            // every lock type.
            default:
                return new PaintLockFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws if the pager asks for a position past the end of the titles.
        return titles.get(position);
    }
}
