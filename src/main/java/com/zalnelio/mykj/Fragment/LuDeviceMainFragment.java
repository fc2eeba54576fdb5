/*
 * Hosts a two-page pager of device lists, with LuDeviceListFragment on page 0 and
 * LuMosaicListFragment on page 1, plus two segment buttons and a refresh button. setupSubviews
 * runs once, guarded by the cached root view, and builds both pages, the adapter and the
 * listeners. Button taps move the pager, and onPageSelected calls updatePager, which syncs the
 * buttons and shows the refresh button only on page 0. reloadData and the refresh button pass
 * their work on to the child fragments held in fields.
 */
package com.zalnelio.mykj.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.Adapter.LuFragmentPagerAdapter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.View.LuAlbumSegmentBtn;
import com.zalnelio.mykj.ViewPager.LuViewPager;

import java.util.ArrayList;
import java.util.List;

public class LuDeviceMainFragment extends LuRootBasicFragment implements View.OnClickListener, LuFragmentPagerAdapter.LuFragmentPagerAdapterCallback, ViewPager.OnPageChangeListener {

    public static final int LuDeviceListPage_Camera = 0;
    public static final int LuDeviceListPage_Group = 1;

    private LuViewPager mPager;  //页卡内容
    private List<Fragment> pageList = new ArrayList<>();
    ImageButton refresh_btn;
    /**
     * The pages are kept in fields as well as in pageList, so reloadData and the refresh button
     * can call them directly.
     */
    LuDeviceListFragment deviceListFragment;
    LuMosaicListFragment mosaicListFragment;

    private LuFragmentPagerAdapter mPagerAdapter;

    LuAlbumSegmentBtn btn_camera_segment;
    LuAlbumSegmentBtn btn_group_segment;

    private TabbarMainActivity mAct = null;
    private View mRootView = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuLog.d(TAG, "onCreate");

        mAct = TabbarMainActivity.g_TabbarMainActivity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LuLog.d(TAG, "mRootView = " + mRootView);
        // Because the view is cached, setupSubviews runs only once. A second run would append two
        // more pages to pageList.
        if (mRootView != null) {
            return mRootView;
        }
        LuLog.d(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_camera_device, container, false);

        setupSubviews(rootView);
        mRootView = rootView;
        return mRootView;
    }



    public void setupSubviews(View ctrlView){
        btn_camera_segment = ctrlView.findViewById(R.id.btn_camera_segment);
        btn_camera_segment.setSelected(true);
        btn_group_segment = ctrlView.findViewById(R.id.btn_group_segment);
        btn_group_segment.setSelected(false);
        mPager =  ctrlView.findViewById(R.id.viewpager);

        btn_camera_segment.setOnClickListener(this);
        btn_group_segment.setOnClickListener(this);


        // Pages are added in index order, so their positions in pageList match
        // LuDeviceListPage_Camera and LuDeviceListPage_Group.
        deviceListFragment = new LuDeviceListFragment();
        pageList.add(deviceListFragment);


        mosaicListFragment = new LuMosaicListFragment();
        pageList.add(mosaicListFragment);

        // The pages are nested in this fragment, so the child fragment manager owns them.
        FragmentManager childFm = getChildFragmentManager();
        mPagerAdapter = new LuFragmentPagerAdapter(childFm, 1);
        mPagerAdapter.setInterface(this);

        mPager.setAdapter(mPagerAdapter);

        // The page-change listener is added after this line, so no onPageSelected fires here. The
        // starting button states come from the lines above, and refresh_btn's starting visibility
        // comes from the layout.
        mPager.setCurrentItem(0);


        mPager.addOnPageChangeListener(this);

        refresh_btn = ctrlView.findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the camera list is refreshed. The button is hidden while the group page is
                // shown.
                deviceListFragment.refreshDeviceList();
            }
        });
    }

    /**
     * Each child is null-checked because both are only set once setupSubviews has run. Before
     * that, the call does nothing.
     */
    public void reloadData() {
        if(deviceListFragment != null)deviceListFragment.reloadData();
        if(mosaicListFragment != null)mosaicListFragment.reloadData();
    }


    public void onClick(View v) {
        int vid = v.getId();
        switch (vid){
            case R.id.btn_camera_segment:
                // onPageSelected then updates the buttons and the visibility of the refresh
                // button.
                mPager.setCurrentItem(LuDeviceListPage_Camera);
                break;
            case R.id.btn_group_segment:
                mPager.setCurrentItem(LuDeviceListPage_Group);
                break;

            default:break;
        }
    }

    /**
     * For example, moving to page 1 selects btn_group_segment and sets refresh_btn to GONE, and
     * page 0 reverses both and shows the button again. Any other index changes nothing.
     */
    private void updatePager(int pageindex){
        if (pageindex == LuDeviceListPage_Group){
            btn_group_segment.setSelected(true);
            btn_camera_segment.setSelected(false);
            {
                refresh_btn.setVisibility(View.GONE);
            }
        } else if(pageindex == LuDeviceListPage_Camera){
            btn_group_segment.setSelected(false);
            btn_camera_segment.setSelected(true);
            {
                refresh_btn.setVisibility(View.VISIBLE);
            }
        }
        Log.e(TAG, "addPagerAction: ---------" + pageindex);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        updatePager(arg0);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public Fragment willGetItem(int position) {
        // pageList.get throws for any position outside 0 to 1.
        Fragment rf = pageList.get(position);

        return rf;
    }

    @Override
    public int willGetCount() {
        return pageList.size();
    }

    @Override
    public void willInstantiateItem(Object object, int position) {

    }

}
