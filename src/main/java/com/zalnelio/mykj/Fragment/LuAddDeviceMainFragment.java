/*
 * Hosts a two-page pager for adding devices, with camera tiles on page 0 and network tiles on page
 * 1, and keeps two segment buttons in step with the visible page. setupSubviews builds both child
 * fragments once and hands them to an adapter that reads pageList through this fragment's callback
 * methods. Button taps only move the pager, and onPageSelected then calls updatePager to flip the
 * selected states. willShowPage lets a caller pick a page either before or after the view exists.
 */
package com.zalnelio.mykj.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class LuAddDeviceMainFragment extends LuRootBasicFragment implements View.OnClickListener, LuFragmentPagerAdapter.LuFragmentPagerAdapterCallback, ViewPager.OnPageChangeListener {

    public static final int LuAddDevicePage_camera = 0;
    public static final int LuAddDevicePage_network = 1;

    private LuViewPager mPager;  //页卡内容
    private List<Fragment> pageList = new ArrayList<>();

    private LuFragmentPagerAdapter mPagerAdapter;

    LuAlbumSegmentBtn btn_camera_segment;
    LuAlbumSegmentBtn btn_network_segment;

    /**
     * A value of -1 means no page request is pending. Any other value is applied when
     * setupSubviews runs.
     */
    private int willShowPage = -1;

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
        // Because the view is cached, setupSubviews runs only once. This matters because
        // setupSubviews appends to pageList, and running it again would add two more pages.
        if (mRootView != null) {
            return mRootView;
        }
        LuLog.d(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_add_device, container, false);

        setupSubviews(rootView);

        mRootView = rootView;

        return mRootView;
    }



    public void setupSubviews(View ctrlView){
        btn_camera_segment = ctrlView.findViewById(R.id.btn_camera_segment);
        // The starting selection matches page 0, so a normal first show needs no updatePager call.
        btn_camera_segment.setSelected(true);
        btn_network_segment = ctrlView.findViewById(R.id.btn_network_segment);
        btn_network_segment.setSelected(false);
        mPager =  ctrlView.findViewById(R.id.viewpager);

        btn_camera_segment.setOnClickListener(this);
        btn_network_segment.setOnClickListener(this);


        LuAddCameraDeviceFragment ucFragment = new LuAddCameraDeviceFragment();
        pageList.add(ucFragment);


        LuAddNetworkDeviceFragment msgFragment = new LuAddNetworkDeviceFragment();
        pageList.add(msgFragment);

        FragmentManager childFm = getChildFragmentManager();
        // The child fragment manager is used because the pages are nested inside this fragment.
        mPagerAdapter = new LuFragmentPagerAdapter(childFm, 1);
        mPagerAdapter.setInterface(this);

        mPager.setAdapter(mPagerAdapter);

        // The page-change listener is only added after this block, so setCurrentItem here does not
        // reach onPageSelected. That is why updatePager is called directly when a page was
        // requested.
        if (willShowPage != -1){
            mPager.setCurrentItem(willShowPage);
            updatePager(willShowPage);
        }
        else {
            mPager.setCurrentItem(0);
        }
        mPager.addOnPageChangeListener(this);

    }

    /**
     * Before onCreateView, mPager is null and the index is only stored. After it, the buttons are
     * updated and the pager jumps without a scroll animation. For example, calling willShowPage(1)
     * early stores 1, and setupSubviews later selects page 1 and marks btn_network_segment.
     */
    public void willShowPage(int willShowPageIndex){
        if (mPager != null) {
            updatePager(willShowPageIndex);
            mPager.setCurrentItem(willShowPageIndex, false);
        }
        else {
            willShowPage = willShowPageIndex;
        }
    }


    public void onClick(View v) {
        int vid = v.getId();
        switch (vid){
            case R.id.btn_camera_segment:
                // Only the pager is moved here. The onPageSelected call that follows updates the
                // segment buttons.
                mPager.setCurrentItem(LuAddDevicePage_camera);
                break;
            case R.id.btn_network_segment:
                mPager.setCurrentItem(LuAddDevicePage_network);
                break;

            default:break;
        }
    }

    /**
     * Any index other than 0 or 1 leaves both buttons as they are, and only the log line runs.
     */
    private void updatePager(int pageindex){
        if (pageindex == LuAddDevicePage_network){
            btn_network_segment.setSelected(true);
            btn_camera_segment.setSelected(false);
        } else if(pageindex == LuAddDevicePage_camera){
            btn_network_segment.setSelected(false);
            btn_camera_segment.setSelected(true);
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
