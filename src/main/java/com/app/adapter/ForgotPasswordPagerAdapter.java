package com.app.adapter;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.fragment.RecoveryEmailFragment;
import com.app.fragment.RecoveryQuestionFragment;

/**
 * The two recovery pages of ForgotPasswordActivity: 0 the security question, 1 the recovery
 * e-mail.
 */
public class ForgotPasswordPagerAdapter extends FragmentPagerAdapter {

    public ForgotPasswordPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new RecoveryQuestionFragment();
        }
        return new RecoveryEmailFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
