/*
 * Shows a paged, pull-to-refresh list of product cards, each with an icon, title, expandable text,
 * like count, a banner of files and a download button. Pages of 50 are fetched on a new background
 * thread and handed back as messages to mUIHandler, and handleMessage applies them to mDataList
 * and the adapter. Like requests and download progress follow the same path: a worker or download
 * callback posts a message, and the handler updates the model and rebinds one row. The adapter
 * holds only an item count, and updateHolder reads mDataList by position, so the list and that
 * count must change together.
 */
package com.zalnelio.mykj.Fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalnelio.mykj.Activity.Album.LuLocalImagePreviewActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.Adapter.RecyclerView.BasicRecyclerViewAdapter;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.zalnelio_ProductModel;
import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDownloadManager;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuEmptyView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuProductNewsFragment extends LuRootBasicFragment implements BasicRecyclerViewAdapter.OnRecyclerViewCallBack, LuDownloadManager.LuDownloadManagerCallback{

    /**
     * Backing list for the adapter, created in setupSubviews. The adapter never sees it directly,
     * only its size through updaterOnlyAdapter.
     */
    private ArrayList<zalnelio_ProductModel> mDataList;
    private BasicRecyclerViewAdapter recyclerAdapter;
    private RecyclerView rv_list;

    /**
     * Both values are overwritten from the server's page block on the worker thread and read in
     * handleMessage. A totalPage of 0 shows the empty view.
     */
    private int totalPage = 1;
    private int curPage = 1;
    private TabbarMainActivity mAct = null;
    private RefreshLayout mRefreshLayout = null;
    private LuEmptyView mEmptyView = null;
    /**
     * The root view is cached after the first inflate, so a recreated view returns the same
     * hierarchy with its loaded list instead of inflating and fetching again.
     */
    private View mRootView = null;

    /**
     * These are the message codes handled in handleMessage: a page result, a confirmed like, and a
     * download progress update for one row.
     */
    private final static int g_updater_recycler_msg = 1001;
    private final static int g_updater_likes_msg = 1002;
    private final static int g_message_what_downloadstate = 1003;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuLog.d(TAG, "onCreate");
        mAct = TabbarMainActivity.g_TabbarMainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LuLog.d(TAG, "mRootView = " + mRootView);
        // Returning the cached view skips setupSubviews and reloadData, so mDataList and the
        // adapter keep their current contents.
        if (mRootView != null){
            return mRootView;
        }

        View rootView = inflater.inflate(R.layout.h_activity_product_news, container, false);
        mRootView = rootView;
        setupSubviews(rootView);
        // The first fetch uses curPage, which is still 1 at this point.
        reloadData(curPage);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment registers itself as the download callback on each resume, so progress
        // reaches this fragment after it becomes visible again. Each loaded model is then asked to
        // reload its file state.
        LuDownloadManager.getInstance(m_context).setInterface(this);
        for (zalnelio_ProductModel model : mDataList){
            model.reloadFileState(m_context);
        }
    }

    public void setupSubviews(View rootView){
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mDataList = new ArrayList<>();
        mEmptyView = rootView.findViewById(R.id.emptyview);
        mEmptyView.setEmptyInfo(R.string.hw_user_album_null_pic_text, R.mipmap.blank_file_bg);
        rv_list = rootView.findViewById(R.id.rv_product_news_list);
        // The adapter starts with a count of 0 because mDataList is still empty. Rows appear only
        // after the first page result is handled.
        recyclerAdapter = new BasicRecyclerViewAdapter(mDataList.size(), R.layout.h_item_type_title_img);
        recyclerAdapter.setInterface(this);
        rv_list.setAdapter(recyclerAdapter);
        rv_list.setLayoutManager(new LinearLayoutManager(m_context, RecyclerView.VERTICAL, false));

        // Load-more runs only when the user pulls up, never on reaching the end of the list.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableScrollContentWhenRefreshed(true);
        mRefreshLayout.setPrimaryColors();
        final ClassicsHeader refreshHeader = new ClassicsHeader(m_context);
        refreshHeader.setEnableLastTime(false);
        refreshHeader.setFinishDuration(0);

        mRefreshLayout.setRefreshHeader(refreshHeader);
        // These are static fields on ClassicsHeader, so the texts apply beyond this one header
        // instance.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.lu_refresh_pulldown_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.lu_refresh_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.lu_refresh_release_to_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshAction();
            }
        });

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.lu_refresh_pull_up);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.lu_refresh_release_to_refresh);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.lu_refresh_loading);
        ClassicsFooter classicsFooter = new ClassicsFooter(m_context);
        classicsFooter.setFinishDuration(0);
        mRefreshLayout.setRefreshFooter(classicsFooter);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreAction();
            }
        });
    }

    /**
     * curPage is reset before the request. Page 1 results make handleMessage clear the list
     * instead of appending.
     */
    public void refreshAction(){
        curPage = 1;
        reloadData(1);
    }

    /**
     * curPage advances only when a successful response comes back. After a failed load-more, the
     * next pull asks for the same page again.
     */
    public void loadMoreAction(){
        reloadData(curPage + 1);
    }

    /**
     * Runs the request on a new thread and always ends by posting g_updater_recycler_msg. A null
     * response, a non-zero retCode and a JSON error each post arg1 = -1. A success posts arg1 = 0,
     * arg2 = the server's curPage, and the parsed list in obj. A product whose constructor throws
     * is skipped, and the rest of the page is still delivered.
     */
    public void reloadData(int page){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject resp = LuDataCenter.getInstance().queryPruductList(page, 50);
                if (resp == null){
                    Message message = new Message();
                    message.what = g_updater_recycler_msg;
                    message.arg1 = -1;
                    mUIHandler.sendMessage( message);
                    return;
                }
                try {
                    if (resp.getInt("retCode") == 0){
                        JSONObject data = resp.getJSONObject("page");
                        // This writes the shared page fields from the worker thread before the
                        // message is posted, so handleMessage sees the new values.
                        curPage = data.getInt("curPage");
                        totalPage = data.getInt("totalPage");
                        JSONArray jsonArray = resp.getJSONArray("data");
                        ArrayList<zalnelio_ProductModel> cloudarr = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); ++i){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            try {
                                zalnelio_ProductModel model = new zalnelio_ProductModel(m_context, jsonObject);
                                cloudarr.add(model);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        Message message = new Message();
                        message.what = g_updater_recycler_msg;
                        message.arg1 = 0;
                        message.arg2 = curPage;
                        message.obj = cloudarr;
                        mUIHandler.sendMessage(message);
                    }else {
                        Message message = new Message();
                        message.what = g_updater_recycler_msg;
                        message.arg1 = -1;
                        mUIHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    Message message = new Message();
                    message.what = g_updater_recycler_msg;
                    message.arg1 = -1;
                    mUIHandler.sendMessage( message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * likeNum is the count captured when the card was tapped. A null response or a non-zero
     * retCode posts nothing, so the card stays unchanged and not liked.
     */
    public void updateLikesData(int productId, int likeNum){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject resp = LuDataCenter.getInstance().updatePruductLikes(productId);
                if (resp == null){
                    return;
                }
                try {
                    if (resp.getInt("retCode") == 0){
                        // The new count is the value captured at click time plus one, applied on
                        // the UI thread to the product with this ID.
                        Message message = new Message();
                        message.what = g_updater_likes_msg;
                        message.arg1 = productId;
                        message.arg2 = likeNum;
                        mUIHandler.sendMessage( message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what){
            case g_updater_recycler_msg:
                // On failure a toast is shown, but the code still falls through to the empty-view
                // and refresh-finish steps, so the pull spinners stop either way.
                if (msg.arg1 < 0){
                    showMessage(m_context, R.string.global_net_error);
                }else {
                    // Page 1 replaces the list, and any other page is appended. The whole list is
                    // then re-sorted by the products' own ordering, so appended items can move in
                    // among earlier ones.
                    if (msg.arg2 == 1){
                        mDataList.clear();
                    }
                    mDataList.addAll((ArrayList<zalnelio_ProductModel>) msg.obj);
                    Collections.sort(mDataList);
                }
                // After a failure, totalPage keeps its previous value, so the empty view reflects
                // the last successful page.
                if (totalPage == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }else {
                    mEmptyView.setVisibility(View.GONE);
                }
                recyclerAdapter.updaterOnlyAdapter(mDataList.size());
                mRefreshLayout.finishRefresh();
                // For example, with totalPage 3 a result for page 3 shows the no-more-data footer,
                // while page 2 only ends the load. Load-more stays disabled when there is a single
                // page.
                if (curPage == totalPage){
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }else {
                    mRefreshLayout.finishLoadMore();
                }
                mRefreshLayout.setEnableLoadMore(totalPage > 1);
                break;
            case g_updater_likes_msg:
                // Every row whose index matches the product ID is updated. A captured count of 7
                // becomes 8, and the row is marked liked. Then only that row is rebound, with the
                // "no" payload.
                for (int i = 0; i < mDataList.size(); ++i){
                    if (mDataList.get(i).getIndex() == msg.arg1){
                        mDataList.get(i).setLikes(msg.arg2 + 1);
                        mDataList.get(i).setDidLiked(true);
                        recyclerAdapter.notifyItemChanged(i, "no");
                    }
                }
                break;
            // The position comes from updateDownloadState. The row is rebound with the -1 payload
            // so its progress bar reflects the new state.
            case g_message_what_downloadstate:{
                Bundle bundle = msg.getData();
                if (bundle != null){
                    int position = bundle.getInt("position");
                    recyclerAdapter.notifyItemChanged(position, -1);
                }
            }
                break;
        }
    }

    @Override
    public void updateHolder(int position, BasicRecyclerViewAdapter.ViewHolder holder) {
        // Each file of the product is stamped with the row it is bound to. updateDownloadState
        // uses that stamp to find the product again from a download callback.
        int viewType = holder.getItemViewType();
        zalnelio_ProductModel model = mDataList.get(position);
        for (zalnelio_RemoteFileModel fileModel : model.fileList){
            fileModel.positionInAdapter = position;
        }
        if (viewType == R.layout.h_item_type_title_img) {
            holder.setImageUrl(getActivity(), R.id.img_product_news_user, model.getIconUrl());
            holder.setText(R.id.tv_product_news_title, model.getTitle());
            holder.setExpandableText(R.id.tv_product_news_body, model.getDetail());
            holder.setText(R.id.tv_product_news_like, Integer.toString(model.getLikes()));

            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressbar);
            progressBar.setProgress(model.downloadProgress);
            // state 2: download in progress
            if (model.downloadState == 2){
                progressBar.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.GONE);
            }
            loadImgBanner(holder, model);
        }
    }

    @Override
    public void initHolder(BasicRecyclerViewAdapter.ViewHolder holder, int viewType) {
        // Only the like area and the download button get click listeners. Both are routed to
        // recyclerOnClickListener with the row position.
        holder.setClickListener(R.id.ll_img_product_news_like);
        holder.setClickListener(R.id.img_product_news_down);
    }

    @Override
    public boolean recyclerOnLongClickListener(int position, View view) {
        return false;
    }

    @Override
    public void recyclerOnClickListener(int position, View view) {
        // A like request is sent only if the product is not yet marked liked. That flag is set
        // only when the server confirms.
        zalnelio_ProductModel model = mDataList.get(position);

        int viewId = view.getId();
        if (viewId == R.id.ll_img_product_news_like){
                if (!model.isDidLiked()){
                    updateLikesData(model.getIndex(), model.getLikes());
                }else {
                    showMessage(m_context, R.string.product_did_liked);
                }
        }else if (viewId == R.id.img_product_news_down){
                // Collects the product's files whose state is not 4 and queues them together. If
                // every file is already downloaded, the user gets an OK-only dialog instead.
                List<zalnelio_RemoteFileModel> fileModels = new ArrayList<>();
                for (zalnelio_RemoteFileModel remoteFileModel : model.fileList){
                    // state 4: already downloaded
                    if (remoteFileModel.downloadState == 4){
                        continue;
                    }
                    fileModels.add(remoteFileModel);
                }
                if (fileModels.size() > 0){
                    LuDownloadManager.getInstance(m_context).download(fileModels);
                }else {
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                            getString(R.string.product_all_downloaded), null);
                }
        }
    }

    /**
     * The banner's data is filePathList, but each page is drawn from fileList at the same
     * position, so the two lists are read as parallel. Autoplay is on only when there is more than
     * one path.
     */
    public void loadImgBanner(BasicRecyclerViewAdapter.ViewHolder holder, zalnelio_ProductModel productModel){
        XBanner xBanner = (XBanner)holder.getView(R.id.banner_product_file);
        if (productModel.filePathList.size() <= 1){
            xBanner.setAutoPlayAble(false);
        }else {
            xBanner.setAutoPlayAble(true);
        }
        xBanner.setBannerData(R.layout.view_product_file, productModel.filePathList);
        xBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                zalnelio_RemoteFileModel fileModel = productModel.fileList.get(position);
                String filePath = fileModel.devPath;
                // A downloaded file, in state 4, loads from its local path, and any other file
                // loads from devPath.
                if (fileModel.downloadState == 4){
                     filePath = fileModel.localPath;
                }
                Glide.with(m_context).load(filePath).placeholder(R.mipmap.sensor_default_preview).into((ImageView) view.findViewById(R.id.img_product_file));
            }
        });
        xBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                Log.e(TAG, "onItemClick: " + position);
                playProductFile(productModel, position);
            }
        });
    }

    /**
     * For an image, the previewer gets only the product's image files, and imageIndex is the
     * tapped file's index among them. It starts at -1 and counts each image at or before the tap.
     * For example, with files [video, image, image] and a tap on index 2, imageIndex ends at 1 in
     * a two-item list. A non-image plays locally once downloaded, otherwise from devPath.
     */
    void playProductFile(zalnelio_ProductModel productModel, int index){
        zalnelio_RemoteFileModel fileModel = productModel.fileList.get(index);
        if (fileModel.isImageFile()){
            ArrayList<String> filePathArray = new ArrayList<String>();
            ArrayList<String> fileidArray = new ArrayList<String>();
            int imageIndex = -1;
            for (int i = 0; i < productModel.fileList.size(); ++i){
                zalnelio_RemoteFileModel be_fileModel = productModel.fileList.get(i);
                if (be_fileModel.isImageFile()){
                    if (i <= index) {
                        ++ imageIndex;
                    }
                    filePathArray.add(be_fileModel.downloadState == 4 ? be_fileModel.localPath : be_fileModel.devPath);
                    fileidArray.add(be_fileModel.fileID);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", imageIndex);
            bundle.putStringArrayList("dataArray", filePathArray);
            bundle.putStringArrayList("fileidArray", fileidArray);
            bundle.putBoolean("showTool", false);
            LuUtils.gotoActivity(m_context, LuLocalImagePreviewActivity.class, bundle);
        }else {
            if (fileModel.downloadState == 4){
                LuUtils.playVideoBySystem(fileModel.localPath, m_context);
            }else {
                LuUtils.playNetVideoBySystem(fileModel.devPath, m_context);
            }
        }
    }

    @Override
    public void updateDownloadState(int downloadState, int process, String fileId, int positionInAdapter) {
        // The position is the one stamped in updateHolder. Values outside the current list, for
        // example after a page-1 refresh shrank it, are ignored.
        if (positionInAdapter >= 0 && positionInAdapter < mDataList.size()){
            zalnelio_ProductModel productModel = mDataList.get(positionInAdapter);
            // Progress and state are stored per product, with one bar per card. They are stored
            // and a repaint is posted only when the file ID belongs to this product. The view
            // update runs through mUIHandler.
            if (productModel.fileIDList.contains(fileId)){
                productModel.downloadProgress = process;
                productModel.downloadState = downloadState;
                Message message = new Message();
                message.what = g_message_what_downloadstate;
                Bundle bundle = new Bundle();
                bundle.putInt("position",positionInAdapter);
                bundle.putString("fileid", fileId);
                message.setData(bundle);
                mUIHandler.sendMessage(message);
            }
        }
    }
}
