/*
 * Shows the user's past codes fetched from the user/code endpoint, with a promo image above them,
 * pull-to-refresh, and separate empty and network-error layouts. onCreate builds the views and the
 * bottom menu, then calls loadData, which also runs on pull-to-refresh and on the reload button. A
 * successful load parses a HistoryCodeModel, loads its image with Glide scaled to the screen
 * width, and fills the RecyclerView, where each row's copy button puts the code on the clipboard.
 * The menu's exit item logs out, and whether or not the server call succeeds, it clears the user
 * data, pops the activity stack and starts SplashActivity.
 */
package net.evvotix.crazycode.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import net.evvotix.crazycode.App;
import net.evvotix.crazycode.R;
import net.evvotix.crazycode.RuntimeContext;
import net.evvotix.crazycode.SplashActivity;
import net.evvotix.crazycode.Tool.GsonUtil;
import net.evvotix.crazycode.Tool.ScreenUtil;
import net.evvotix.crazycode.View.BaseActivity;
import net.evvotix.crazycode.View.LoadingDialog;
import net.evvotix.crazycode.adapter.CommonAdapter;
import net.evvotix.crazycode.adapter.ViewHolder;
import net.evvotix.crazycode.model.HistoryCodeModel;
import net.evvotix.crazycode.model.UserModel;
import net.evvotix.crazycode.network.HttpUtil;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mAdvertisimentImg;

    private View mBack;
    private View mMenu;

    /**
     * Taken from the parsed model's list. When it is null or empty, the empty layout is shown
     * instead of the rows.
     */
    private List<HistoryCodeModel.CodeModel> mDatas;
    private View mEmptyLayout;

    private View mNetErrorLayout;

    private SwipeRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;

    /**
     * Created on the first copy click and reused afterwards.
     */
    ClipboardManager mClipboardManager;

    /**
     * Its text is set once in initView to the logout message, since the exit item is its only
     * user.
     */
    LoadingDialog dialog;

    /**
     * The last parsed response. It stays null until a load succeeds, and the promo click reads its
     * url.
     */
    HistoryCodeModel model;

    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initView();
        loadData();
    }

    /**
     * Wires the views, the clicks and the bottom popup menu. The popup is full-width, wraps its
     * content and slides in with bottomStyle.
     */
    private void initView(){
        dialog = new LoadingDialog(this);
        dialog.setText("正在退出登录..");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mEmptyLayout = findViewById(R.id.empty);
        mNetErrorLayout = findViewById(R.id.net_error);
        mAdvertisimentImg = (ImageView) findViewById(R.id.source);
        mBack = findViewById(R.id.back);
        mMenu = findViewById(R.id.memu);
        mBack.setOnClickListener(this);
        mMenu.setOnClickListener(this);
        mAdvertisimentImg.setOnClickListener(this);
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.bottomStyle);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View pop = LayoutInflater.from(this).inflate(R.layout.layout_menu, null);
        pop.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        // The success and error handlers are identical, so logging out always ends the local
        // session even when the server call fails.
        pop.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
                new HttpUtil().url("index.php?r=user/logout")
                        .success(new HttpUtil.Success() {
                            @Override
                            public void onSuccess(String result) {
                                dialog.cancel();
                                // User data is cleared before the activities are popped and the
                                // splash screen is started.
                                UserModel.getUserInfo().clearData();
                                ((App)RuntimeContext.getApplication()).getActivityManager().popAllActivityExceptOne(null);
                                Intent intent = new Intent(HistoryActivity.this, SplashActivity.class);
                                startActivity(intent);
                            }
                        })
                        .error(new HttpUtil.Error() {
                            @Override
                            public void onError(String result, int code) {
                                dialog.cancel();
                                UserModel.getUserInfo().clearData();
                                ((App)RuntimeContext.getApplication()).getActivityManager().popAllActivityExceptOne(null);
                                Intent intent = new Intent(HistoryActivity.this, SplashActivity.class);
                                startActivity(intent);
                            }
                        })
                        .doRequest(this);
            }
        });
        mPopupWindow.setContentView(pop);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The reload button lives inside the error layout and is handled by the reload case in
        // onClick.
        mNetErrorLayout.findViewById(R.id.reload).setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // The spinner shows from the start because onCreate calls loadData right after this
        // method.
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.memu:
                // The menu button toggles the popup, showing it at the bottom of the window
                // anchored on the list.
                if(mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }else{
                    mPopupWindow.showAtLocation(mRecyclerView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.source:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // This fallback address is used until a load has produced a model with a non-null
                // url.
                Uri content_url = Uri.parse("https://campaign.example/dreamdetail.htm?id=10000000");
                if( model != null && model.url != null){
                    content_url = Uri.parse(model.url);
                }
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.reload:
                // The button is disabled to block repeat taps while loading, and both loadData
                // callbacks enable it again. This case has no break and falls into default, which
                // only breaks.
                mNetErrorLayout.findViewById(R.id.reload).setEnabled(false);
                mRefreshLayout.setRefreshing(true);
                loadData();
                default:
                    break;
        }
    }

    /**
     * Every outcome stops the spinner and re-enables reload. Success hides the error layout and
     * picks between the empty layout and a fresh adapter, while error shows the error layout.
     */
    private void loadData(){
        new HttpUtil().url("index.php?r=user/code")
                    .success(new HttpUtil.Success() {
                        @Override
                        public void onSuccess(String result) {
                            mNetErrorLayout.findViewById(R.id.reload).setEnabled(true);
                            mRefreshLayout.setRefreshing(false);
                            model = GsonUtil.fromJson(result, HistoryCodeModel.class);
                            // The parser can return null, and a new empty model then keeps the
                            // field reads below from dereferencing null.
                            if(model == null){
                                model = new HistoryCodeModel();
                            }
                                // Both listener methods return false, so Glide still puts the
                                // image into the view itself. The listener only resizes the view.
                                Glide.with(HistoryActivity.this)
                                        .load(model.img)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                Point point = ScreenUtil.getScreenRealSize(HistoryActivity.this);
                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdvertisimentImg.getLayoutParams();
                                                params.width = point.x;
                                                // The height keeps the image's aspect ratio at full
                                                // screen width. For example, a 600x300 image on a
                                                // 1080-wide screen gives 300 * 1080 / 600 = 540.
                                                // Multiplying before dividing keeps integer
                                                // precision.
                                                params.height = resource.getIntrinsicHeight() * point.x / resource.getIntrinsicWidth();
                                                mAdvertisimentImg.setLayoutParams(params);
                                                return false;
                                            }
                                        })
                                        .into(mAdvertisimentImg);
                            mDatas = model.list;
                            mNetErrorLayout.setVisibility(View.GONE);
                            if(mDatas == null || mDatas.size() == 0){
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }else{
                                mEmptyLayout.setVisibility(View.GONE);
                                // A new adapter is built on every successful load and replaces the
                                // previous one, so a refresh redraws the whole list.
                                mRecyclerView.setAdapter(new CommonAdapter<HistoryCodeModel.CodeModel>(HistoryActivity.this, R.layout.item_history, mDatas) {
                                    @Override
                                    public void convert(ViewHolder holder, final HistoryCodeModel.CodeModel historyCodeModel) {
                                        holder.setText(R.id.title, historyCodeModel.desp );
                                        holder.setText(R.id.time, historyCodeModel.code_time);
                                        holder.setText(R.id.code, historyCodeModel.code);
                                        holder.setOnClickListener(R.id.copy, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if( mClipboardManager == null){
                                                    mClipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                                                }
                                                // The code is used both as the clip's label and as
                                                // its text.
                                                mClipboardManager.setPrimaryClip(ClipData.newPlainText(historyCodeModel.code, historyCodeModel.code));
                                                Toast.makeText(HistoryActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });

                        }
                        }
                    })
                    .error(new HttpUtil.Error() {
                        @Override
                        public void onError(String result, int code) {
                            // The error layout replaces the empty layout. The RecyclerView keeps
                            // whatever adapter an earlier load set.
                            mNetErrorLayout.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                            mRefreshLayout.setRefreshing(false);
                            mNetErrorLayout.findViewById(R.id.reload).setEnabled(true);
                        }
                    }).doRequest(this);
    }


}
