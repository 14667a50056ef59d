/*
 * Shows a welcome pager of two full-screen images, picked by app language, and then sends the user
 * to login or the main screen. onCreate records the ZoomIn effect, builds the pages, hides the
 * dots for a single image and sets up the buttons. Swiping past the last page or tapping the "use
 * now" button calls gotoLogin. gotoLogin hands the work to TaskExecutor: it stores the app version
 * as guided, checks whether login is needed, and picks the start page. It then posts GOTO_LOGIN or
 * GOTO_MAIN to GuideHandler, which starts the next activity and finishes this one.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.DrawableUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.JazzyViewPager.TransitionEffect;
import com.baidu.hi.widget.MainPageState;
import com.baidu.hi.widget.OutlineContainer;
import com.baidu.hi.widget.ScrollOverViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页
 *
 */
public class Guide extends BaseActivity {
    public static final String TAG = "Guide";

    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static BaseBridgeActivity sSelf = null;
    private TransitionEffect mEffect = TransitionEffect.ZoomIn;

    private View guideButtons;

    private static final int GOTO_LOGIN = 1001;

    private static final int GOTO_MAIN = 1002;

    /**
     * Not final: initBackgrounds replaces it with PICS_EN when the language isn't Chinese, and
     * setCurDot and initDots read its length, so all three must agree on the same array.
     */
    private static int PICS[] = { R.drawable.guide01, R.drawable.guide03 };

    private static final int PICS_EN[] = { R.drawable.guide01_en, R.drawable.guide03_en };

    ScrollOverViewPager viewPager;
    List<View> views;
    final GuideHandler uiHandler = new GuideHandler(this);

    private void initBackgrounds() {
        views = new ArrayList<>();
        if (!HiApplication.isChineseLanguage()) {
            PICS = PICS_EN;
        }
        for (int pic : PICS) {
            // Each page is a fresh guide_layout_1 inflated with no parent; the pager attaches it
            // later in instantiateItem.
            View view = LayoutInflater.from(Guide.this).inflate(R.layout.guide_layout_1, null);
            ImageView image = (ImageView) view.findViewById(R.id.image_view);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageDrawable(DrawableUtil.getDrawable(this, pic));
            views.add(view);
        }
        // The pager must be found here, before the adapter is set, because the adapter calls
        // setViewForPosition on it.
        viewPager = (ScrollOverViewPager) findViewById(R.id.viewpager);
        viewPager.setScrollOverListener(new ScrollOverViewPager.OnScrollOverListener() {
            @Override
            public void onScrollOver() {
                LogUtil.d(TAG, "onScrollOver");
                // Swiping beyond the last page leads to the same flow as the "use now" button.
                gotoLogin("unknown_account");
            }
        });
        // Applies mEffect, so setupJazziest must run before this method; onCreate keeps that
        // order.
        viewPager.setTransitionEffect(mEffect);
        viewPager.setPageMargin(30);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                setCurDot(index);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void initButtons() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        guideButtons = findViewById(R.id.guide_button);
        Button buttonLogin = (Button) findViewById(R.id.btn_login);
        Button buttonRegister = (Button) findViewById(R.id.btn_register);
        Button buttonRegisterNow = (Button) findViewById(R.id.btn_usernow);
        TextView buttonLogin_CM = (TextView) findViewById(R.id.loginWithCM);

        buttonRegisterNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoLogin("unknown_account");
            }
        });

        // Only the "use now" button stays active. Login and register are GONE, while the CM login
        // text is INVISIBLE and so keeps its layout space.
        buttonLogin.setVisibility(View.GONE);
        buttonLogin.setClickable(false);
        buttonRegister.setVisibility(View.GONE);
        buttonRegister.setClickable(false);
        buttonLogin_CM.setVisibility(View.INVISIBLE);
        buttonLogin_CM.setClickable(false);
    }

    private void initDots() {
        LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.guide_selection);
        // 如果只有一张图的话，不需要显示点
        if (PICS.length == 1) {
            dotsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the effect; initBackgrounds applies it to the pager.
     */
    @SuppressLint("InflateParams")
    private void setupJazziest(TransitionEffect effect) {
        mEffect = effect;
    }

    @Override
    protected void checkFling(int gesture) {
    }

    /**
     * finish and both startActivity variants go through the base class's orignal* methods instead
     * of the inherited overrides.
     */
    @Override
    public void finish() {
        super.orignalFinish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide;
    }

    /**
     * The guided flag, login check and conversation count run inside the TaskExecutor task; the
     * next screen is chosen only by message to uiHandler.
     */
    void gotoLogin(final String accountType) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                setGuided();
                if (LoginLogic.getInstance().needLogin(true)) {
                    LogUtil.i(TAG, "开启::Login");
                    Message message = uiHandler.obtainMessage(GOTO_LOGIN, accountType);
                    uiHandler.sendMessage(message);
                } else {
                    LogUtil.i(TAG, "开启::MainActivity");
                    ConversationDBUtil dao = ConversationDBUtil.getInstance();
                    // The main screen opens on page 0 when any conversation exists, otherwise on
                    // page 1; for example, a count of 3 gives page 0. A null DAO also gives page
                    // 1.
                    if (dao != null && dao.getCount() > 0) {
                        MainPageState.currentPage = 0;
                    } else {
                        MainPageState.currentPage = 1;
                    }
                    uiHandler.sendEmptyMessage(GOTO_MAIN);
                }
            }
        });
    }
    void gotoLoginActivity(String accountType) {
        Intent intent = new Intent();
        intent.setClass(this, Login.class);
        intent.putExtra("account_type", accountType);
        intent.putExtra("login_from", TAG);
        startActivity(intent);
        // Finishing after starting Login removes the guide from the back stack.
        finish();
    }

   void gotoMainActivity() {
        Intent goMain = new Intent(Guide.this, MainActivity.class);
        startActivity(goMain);
        finish();
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {}

    @Override
    protected void initParam(Context context) {}

    @Override
    protected void initView(Context context) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Must be set before the pages are built, and it is cleared again in onDestroy.
        sSelf = this;
        setupJazziest(TransitionEffect.ZoomIn);
        initBackgrounds();
        initDots();
        initButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sSelf = null;
        try {
            // Clears each page's image so the drawables can be released. The casts expect a
            // LinearLayout root with the ImageView as its first child; any failure is logged and
            // the rest are skipped.
            for (int i = 0; i < views.size(); i++) {
                ((ImageView)((LinearLayout) views.get(i)).getChildAt(0)).setImageDrawable(null);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Guide onDestroy Exception!\n" + e.getMessage());
        }

    }

    void setCurDot(int index) {
        int total = PICS.length;
        // Out-of-range indexes are ignored. With two pictures, index 1 shows the buttons and index
        // 0 hides them.
        if (index < 0 || index > total - 1) {
            return;
        } else {
            if (index == total - 1) {
                guideButtons.setVisibility(View.VISIBLE);
            } else {
                guideButtons.setVisibility(View.INVISIBLE);
            }
        }
    }

    void setGuided(){
        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    16384);
            // The current versionName is stored as "first_usever" in "first_pref"; apply writes it
            // in the background, and any failure is only logged.
            String versionName = packageInfo.versionName;
            SharedPreferences.Editor editor = getSharedPreferences("first_pref", MODE_PRIVATE).edit();
            editor.putString("first_usever",versionName);
            editor.apply();
        }catch (Exception e){
            LogUtil.e(TAG, "保存首次使用版本参数失败");
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.orignalStartActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.orignalStartActivityForResult(intent, requestCode);
    }

    /**
     * GuidePagerAdapter.
     *
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null page list reports zero pages.
            return views != null ? views.size() : 0;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // -1 for both sizes is MATCH_PARENT. The view is also registered with the pager so
            // destroyItem can find it by position.
            container.addView(views.get(position), -1, -1);
            viewPager.setViewForPosition(views.get(position), position);
            return views.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view the pager registered for the position rather than the passed
            // object.
            container.removeView(viewPager.getViewAtPosition(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // When the pager wraps a page in an OutlineContainer, the match is made against its
            // first child, which is the object instantiateItem returned.
            if (view instanceof OutlineContainer) {
                if (((OutlineContainer) view).getChildAt(0) != object)
                    return false;
            } else if (view != object)
                return false;

            return true;
        }
    }

    /**
     * 使用弱引用的方式clash 避免Handler导致的内存泄露
     */
    private static class GuideHandler extends Handler {

        private final WeakReference<Guide> guideRef;

        GuideHandler(Guide activity) {
            this.guideRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, both navigation messages are dropped.
            Guide guide = guideRef.get();
            switch (msg.what) {
                case GOTO_LOGIN:
                    if (guide != null) {
                        guide.gotoLoginActivity((String)msg.obj);
                    }
                    break;
                case GOTO_MAIN:
                    if (guide != null) {
                        guide.gotoMainActivity();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
