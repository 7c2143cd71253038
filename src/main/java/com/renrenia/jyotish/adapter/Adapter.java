/*
 * Supplies a fixed set of four pages to a fragment pager, building a new tab fragment for each
 * position and handing every tab the rashi name given to the constructor as a "rashiName" string
 * argument, so all four tabs work on the same sign.
 */
package com.renrenia.jyotish.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrenia.jyotish.fragments.DainikTab;
import com.renrenia.jyotish.fragments.MaasikTab;
import com.renrenia.jyotish.fragments.SaaptahikTab;
import com.renrenia.jyotish.fragments.VaarshikTab;

public class Adapter extends FragmentPagerAdapter {

    private final FragmentManager manager;
    private final String rashiName;

    public Adapter(FragmentManager fm, String rashiName) {
        super(fm);
        this.manager = fm;
        this.rashiName = rashiName;
    }

    @Override
    public Fragment getItem(int index) {
        // Positions 0 to 3 map to DainikTab, SaaptahikTab, MaasikTab and VaarshikTab in that
        // order, and getCount keeps the pager inside that range.
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new DainikTab();
                break;
            case 1:
                fragment = new SaaptahikTab();
                break;
            case 2:
                fragment = new MaasikTab();
                break;
            case 3:
                fragment = new VaarshikTab();
                break;
        }

        // A fresh Bundle is made on every call, so no two fragments share one arguments object.
        Bundle bundle = new Bundle();
        bundle.putString("rashiName", rashiName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem's switch.
        return 4;
    }
}
