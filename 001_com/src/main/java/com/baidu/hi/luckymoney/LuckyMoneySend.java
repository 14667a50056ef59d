/*
 * Activity for sending a lucky money. The "key_start_for" extra picks one of three send fragments,
 * which becomes the only page of a ViewPager. A matching title is shown and the tab bar is hidden.
 * The chosen fragment is kept as baseFragment: it handles touches while page 0 is showing and can
 * veto finish(). A confirmed close hides the keyboard and slides the activity out.
 */
package com.baidu.hi.luckymoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class LuckyMoneySend extends FragmentActivity implements BackHandler {
    /**
     * Set by initPager and also by fragments through setFragment.
     */
    private SwipeBackFragment baseFragment;
    ViewPager mViewPager;
    private LinearLayout tabContainer;
    private TextView titleView;


    @Override
    public void setFragment(SwipeBackFragment baseFragment) {
        this.baseFragment = baseFragment;
    }


    private void initPager() {
        Bundle bundle = getIntent().getExtras();
        final String startFor = bundle.getString("key_start_for");
        Fragment fragment;
        final int chatType = bundle.getInt("key_chat_type");
        final long chatId = bundle.getLong("key_chat_id");

        mViewPager = (ViewPager) findViewById(R.id.lucky_money_view_pager);

        FragmentListAdapter mFragmentListAdapter = new FragmentListAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentListAdapter);

        List<Fragment> fragmentList = new ArrayList<>();
        //0表示普通红包，1表示拼手气红包，2表示点赞红包
        int fragmentIndex = -1;
        switch (startFor){
            case "for_one_getter":
                fragmentIndex=0;
                break;
            case "for_multi_getter_random":
                fragmentIndex=1;
                break;
            // This case falls into default, which only breaks.
            case "for_multi_getter_like":
                fragmentIndex=2;
            default:
                break;
        }

        // Each case shows the title, hides the tabs and gives the fragment only the chat type and
        // chat id.
        switch (fragmentIndex){
            case 0:
                titleView.setVisibility(View.VISIBLE);
                tabContainer.setVisibility(View.GONE);
                titleView.setText(getString(R.string.lucky_money_send_title_normal));
                LuckyMoneySendFragment luckyMoneySendFragment = new LuckyMoneySendFragment();
                Bundle luckyMoneySendFragmentData = new Bundle();
                luckyMoneySendFragmentData.putInt("key_chat_type", chatType);
                luckyMoneySendFragmentData.putLong("key_chat_id", chatId);
                luckyMoneySendFragment.setArguments(luckyMoneySendFragmentData);
                fragmentList.add(luckyMoneySendFragment);
                baseFragment = luckyMoneySendFragment;
                break;
            case 1:
                titleView.setVisibility(View.VISIBLE);
                tabContainer.setVisibility(View.GONE);
                titleView.setText(getString(R.string.lucky_money_send_title_random));
                fragment = new SendLuckyMoneyFragment2();
                // A fresh bundle, so the fragment does not get the other intent extras.
                bundle = new Bundle();
                bundle.putInt("key_chat_type", chatType);
                bundle.putLong("key_chat_id", chatId);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
                baseFragment = (SwipeBackFragment) fragment;
                break;
            case 2:
                titleView.setVisibility(View.VISIBLE);
                tabContainer.setVisibility(View.GONE);
                titleView.setText(getString(R.string.lucky_money_send_title_like));
                fragment = new SendLuckyMoneyFragment();
                bundle = new Bundle();
                bundle.putInt("key_chat_type", chatType);
                bundle.putLong("key_chat_id", chatId);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
                baseFragment = (SwipeBackFragment) fragment;
            default:
                break;
        }
        // The list goes to the adapter after setAdapter, and notifyDataSetChanged makes the pager
        // pick up the new count.
        mFragmentListAdapter.setFragments(fragmentList);
    }

    @Override
    public boolean dispatchFragmentTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no fragment, touches are reported as handled and go nowhere. On page 0 the fragment
        // decides what happens to them, and other pages use normal dispatch.
        if (baseFragment == null) {
            return true;
        }
        if (mViewPager.getCurrentItem() == 0) {
            return baseFragment.dispatchTouchProcess(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The fragment may refuse the close. Otherwise the keyboard is hidden before the activity
        // finishes.
        if (baseFragment != null) {
            boolean result = baseFragment.onBackPressed();
            if (!result) {
                return;
            }
        }
        LuckyMoneyLogic.getInstance().hideKeyboard(this);
        super.finish();
        overridePendingTransition(com.baidu.hi.push.R.anim.act_finish_in_from_left,
                com.baidu.hi.push.R.anim.act_finish_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lucky_money_send);
        TextView closeView = (TextView) findViewById(R.id.lucky_money_close);
        tabContainer = (LinearLayout) findViewById(R.id.lucky_money_tab_container);
        titleView = (TextView) findViewById(R.id.lucky_money_title);
        final TextView tab1 = (TextView) findViewById(R.id.lucky_money_tab_1);
        final TextView tab2 = (TextView) findViewById(R.id.lucky_money_tab_2);
        TextView openPageView = (TextView) findViewById(R.id.open_lucky_money);
        // Must run after titleView and tabContainer are found, because it changes both.
        initPager();
        tab1.setSelected(true);
        tab2.setSelected(false);

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        // Goes through finish(), so the fragment's veto applies here too.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        openPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuckyMoneyLogic.getInstance().openLuckyMoneyPage(LuckyMoneySend.this);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the status bar colour after creation has completed.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(com.baidu.hi.push.R.color.lucky_money_status_6_0), 0);

    }

    /**
     * Serves the fragment list as pages; the FragmentPagerAdapter base asks getItem only for pages
     * it has not yet created.
     */
    private class FragmentListAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();

        FragmentListAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Replaces the list outright rather than adding to it.
         */
        void setFragments(List<Fragment> fragmentList) {
            this.fragmentList = fragmentList;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

}
