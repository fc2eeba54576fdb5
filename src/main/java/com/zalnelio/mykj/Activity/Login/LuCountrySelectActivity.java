/*
 * Country picker that builds a list with a recommended default entry first, followed by each
 * country in the server region data grouped under its region key. The list is shown in a
 * RecyclerView next to a letter index bar. Sliding the bar scrolls to the first entry whose index
 * value starts with that letter. Tapping an entry passes its country JSON to the static mInterface
 * and closes the screen. initData must run before setupSubviews, because the index bar and the
 * adapter both take selectAreaBeanList.
 */
package com.zalnelio.mykj.Activity.Login;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.LuIndexRecyclerViewAdapter;
import com.zalnelio.mykj.Adapter.LuIndexSelectModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.View.LuIndexBannerView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
@类描述: 选择当前国家的界面
**/
public class LuCountrySelectActivity extends LuBasicActivity
{
    private static final String TAG = "LuCountrySelectActivity";

    public interface LuCountrySelectActivityInterface
    {
        public void didSelectCountryInfo(JSONObject countryInfo);
    }

    /**
     * Static callback that the opening screen sets; if it is null, a tap only closes the picker.
     */
    public static LuCountrySelectActivityInterface mInterface;

    /**
     * A sticky header whose text is updated while sliding; it starts hidden.
     */
    TextView id_tv_sticky_header_view;

    RecyclerView recyclerView;

    /**
     * List order is the adapter position order: position 0 is the recommended entry when it could
     * be built, followed by the countries.
     */
    List<LuIndexSelectModel> selectAreaBeanList;

    @Override
    protected int getContentView()
    {
        return R.layout.activity_country_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.account_login_country_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        initData();
        setupSubviews();
    }

    @Override
    public void setupSubviews()
    {
        id_tv_sticky_header_view = findViewById(R.id.id_tv_sticky_header_view);
        id_tv_sticky_header_view.setVisibility(View.GONE);

        LuIndexBannerView view_index_banner = findViewById(R.id.view_index_banner);
        view_index_banner.setSelectAreaBeanList(selectAreaBeanList);
        view_index_banner.setOnSlidedListener(new LuIndexBannerView.OnSlidedListener() {
            @Override public void onSlided(String str) {
                dealListstayWhere(str);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LuIndexRecyclerViewAdapter adapter = new LuIndexRecyclerViewAdapter(selectAreaBeanList);
        adapter.setOnItemClickListener(new LuIndexRecyclerViewAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position)
            {
                // userData holds the country JSONObject that initData stored, so the cast matches.
                if (mInterface != null)
                    mInterface.didSelectCountryInfo((JSONObject) selectAreaBeanList.get(position).userData);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does a linear scan and compares only the first character of each index value, so a key such
     * as "Asia" matches the letter "A". The scroll goes to the first such row; with no match,
     * nothing changes.
     */
    private void dealListstayWhere(String letter)
    {
        for (int i = 0 ; i < selectAreaBeanList.size() ; i++) {
            String str = selectAreaBeanList.get(i).getIndexValue().charAt(0) + "";
            if (str.equals(letter)) {
                id_tv_sticky_header_view.setText(str);
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Orders entries by plain String comparison of their index values.
     */
    public class PinyinComparator implements Comparator<LuIndexSelectModel>
    {

        @Override
        public int compare(LuIndexSelectModel o1, LuIndexSelectModel o2)
        {
            return o1.getIndexValue().compareTo(o2.getIndexValue());
        }
    }

    private void initData()
    {
        selectAreaBeanList = new ArrayList<>();

        // If a field is missing from the default country, the exception skips the add, so the list
        // then starts with the first region.
        JSONObject defcountryInfo = LuDefaultSetting.getChinaCountryInfo();
        LuIndexSelectModel defBean = new LuIndexSelectModel();
        try {
            defBean.setTitle(defcountryInfo.getString("countryName"));
            defBean.setIndexValue(getString(R.string.global_recommend));
            defBean.setDetail("+" + defcountryInfo.getInt("areaCode"));
            defBean.userData = defcountryInfo;
            selectAreaBeanList.add(defBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<String> keylst = new ArrayList<>();
        // Region keys are copied into a list so they can be sorted.
        Iterator<String> keysItr = LuDataCenter.getInstance().serverRegionObject.keys();
        while(keysItr.hasNext())
        {
            String key = keysItr.next();
            keylst.add(key);
        }
        // List.sort exists only from API 24, so older devices keep the key order that the
        // JSONObject iterator gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            keylst.sort(new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareTo(t1);
                }
            });
        }

        for (String key : keylst)
        {
            try {
                // A bad country entry stops the rest of its own region, while entries already
                // added stay and later regions still load.
                JSONArray countryLst = LuDataCenter.getInstance().serverRegionObject.getJSONArray(key);
                for (int index = 0; index < countryLst.length() ; index ++)
                {
                    JSONObject obj = countryLst.getJSONObject(index);
                    LuIndexSelectModel countryBean = new LuIndexSelectModel();
                    countryBean.setTitle(obj.getString("countryName"));
                    countryBean.setIndexValue(key);
                    // The area code becomes the detail text with a plus sign, e.g. 44 gives "+44".
                    countryBean.setDetail("+" + obj.getInt("areaCode"));
                    countryBean.userData = obj;
                    selectAreaBeanList.add(countryBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //逐字复制，原样返回输入字符串
    private String parseChineseToPinyin(String chineseLanguage)
    {
        StringBuilder pinyin = new StringBuilder();
        char[] nameChar = chineseLanguage.toCharArray();
        for (int i = 0; i < nameChar.length; i++) {
            pinyin.append(nameChar[i]);
        }
        return pinyin.toString();
    }
}
