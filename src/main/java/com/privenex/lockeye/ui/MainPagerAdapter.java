/*
 * Supplies the main pager's pages by position: activation, log and settings. As a
 * FragmentStatePagerAdapter it gets a new fragment from getItem whenever the pager needs one.
 * restoreState swallows any exception, so unusable saved state does not crash the pager.
 */
package com.privenex.lockeye.ui;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.privenex.lockeye.actionparams.SettingsFragment;
import com.privenex.lockeye.log.LogFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter
{

    /**
     * Must match the cases in getItem; a position outside 0 to 2 would get null.
     */
    int pageCount = 3;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {

        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = new ActivationFragment();
                break;
            case 1:
                fragment = new LogFragment();
                break;
            case 2:
                fragment = new SettingsFragment();
                break;
        }

        return fragment;

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
        try
        {
            super.restoreState(arg0,arg1);
        }
        catch(Exception e)
        {
            // Saved state that can't be restored is ignored
        }
    }
}
