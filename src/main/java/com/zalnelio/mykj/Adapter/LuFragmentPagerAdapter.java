/*
 * Supplies a ViewPager's pages by delegating the page count, the page fragments and a
 * post-instantiation hook to a callback set after construction. Until setInterface is called the
 * pager has zero pages. Positions double as item ids, and every page reports POSITION_NONE, so
 * notifyDataSetChanged treats all pages as changed.
 */
package com.zalnelio.mykj.Adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class LuFragmentPagerAdapter extends FragmentPagerAdapter {

    private LuFragmentPagerAdapterCallback mInterface = null;
    public LuFragmentPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * The callback can be replaced at any time, and a null callback makes getCount return 0.
     */
    public void setInterface(LuFragmentPagerAdapterCallback iface)
    {
        mInterface = iface;
    }

    @Override
    public int getCount() {
        if(mInterface != null)
        {
            return mInterface.willGetCount();
        }
        return 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int pos) {

        if(mInterface != null)
        {
            return mInterface.willGetItem(pos);
        }
        // Only reachable without a callback, and getCount is then 0, so the pager should not ask
        // for a page.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment already in the FragmentManager under this position's id
        // instead of calling getItem, so the callback is given the object actually used for the
        // page.
        Object object = super.instantiateItem(container, position);
        if(mInterface != null)
        {
            mInterface.willInstantiateItem(object, position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public interface LuFragmentPagerAdapterCallback
    {
        int willGetCount();
        Fragment willGetItem(int position);
        void willInstantiateItem(Object object, int position);
    }
}
