package com.app.adapter;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.fragment.RecoveryEmailFragment;
import com.app.fragment.RecoveryQuestionFragment;

/**
 * The two recovery pages of ForgotPasswordActivity, in the order of its tabs: 0 the recovery
 * e-mail, 1 the security question.
 */
public class ForgotPasswordPagerAdapter extends FragmentPagerAdapter {

    /**
     * The pager creates each page once through getItem and then reuses the fragment for that
     * position.
     */
    public ForgotPasswordPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new RecoveryEmailFragment();
        }
        // Any position but 0 gets the question page; getCount keeps the pager to 0 and 1.
        return new RecoveryQuestionFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
