/*
 * Hosts the lucky-money screens as fragments in one container. Each screen is named by an integer
 * constant that is also its fragment tag and its back-stack entry name. changeFragment adds the
 * screen, sets the status bar colour and the transition, pushes an entry and records
 * current_fragment. The back-stack listener maps the top entry to mBaseFragment. That fragment
 * then takes every touch, may veto finish() and is told when window focus changes. onBackPressed
 * looks at the entry under the top to decide between popping and closing the whole activity.
 */
package com.baidu.hi.luckymoney;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.StatusBarUtils;
import com.baidu.hi.utils.ToastUtil;

public class LuckyMoneyActivity extends BaseBridgeActivity implements BackHandler,
        FragmentManager.OnBackStackChangedListener {
    /**
     * key值
     */
    public static final String FRAGMENT_KEY = "fragment_key";
    /**
     * Key for the optional Parcelable, used both in the launching intent's extras and in each new
     * fragment's arguments.
     */
    public static final String PARCELABLE_KEY = "parcelable_key";

    /**
     * 未知的fragment
     */
    private static final int UNKNOWN_FRAGMENT = 0;
    /**
     * 红包发放页
     */
    public static final int ENVELOPE_FRAGMENT = 1;
    /**
     * 打开红包页
     */
    public static final int OPEN_ENVELOPE_FRAGMENT = 2;
    /**
     * 红包详情页
     */
    public static final int ENVELOPE_DETAIL_FRAGMENT = 4;
    /**
     * 从聊天页进入的红包详情页
     */
    public static final int ENVELOPE_DETAIL_LINKED_FRAGMENT = 3;
    /**
     * 全部红包页
     */
    public static final int ALL_LUCKY_MONEY_FRAGMENT = 5;
    /**
     * 红包点赞页
     */
    public static final int ENVELOPE_LIKE_FRAGMENT = 6;
    /**
     * 打开点赞红包页
     */
    public static final int OPEN_ENVELOPE_LIKE_FRAGMENT = 7;
    /**
     * 从聊天页进入的点赞页
     */
    public static final int ENVELOPE_LIKE_DETAIL_LINKED_FRAGMENT = 8;

    private static final int ENVELOPE_LIKE_DETAIL_FRAGMENT = 9;
    /**
     * 全部发出的红包页，从全部红包页切换过来
     */
    public static final int ALL_SENDED_LUCKY_MONEY_FRAGMENT = 10;

    /**
     * Overlay shown and hidden by showLoading.
     */
    private FrameLayout container_loading;
    /**
     * Fragment of the top back-stack entry, set only by onBackStackChanged; it stays null until
     * the first stack change and keeps its last value when the stack empties.
     */
    private SwipeBackFragment mBaseFragment;
    /**
     * Created once in onCreate; the ALL_LUCKY_MONEY_FRAGMENT branch reuses this instance instead
     * of making a new one.
     */
    private AllLuckyMoneyFragment mAllLuckyMoneyFragment;
    /**
     * Index last shown or revealed; 0 until a screen is opened.
     */
    private int current_fragment;

    /**
     * 切换Fragment
     *
     * @param fragmentIndex index
     */
    public void changeFragment(int fragmentIndex) {
        changeFragment(fragmentIndex, null);
    }

    public void changeFragment(int fragmentIndex, Parcelable data) {
        // Asking again for the screen already recorded as current does nothing, so a double
        // request can't stack two copies. Back navigation resets this to the revealed index, so a
        // popped screen can be opened again.
        if (isFinishing() || current_fragment == fragmentIndex) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        if (data != null) {
            bundle.putParcelable(PARCELABLE_KEY, data);
        }
        // The four envelope screens appear with no transition. The others slide in from the right,
        // and on pop the previous screen slides back in from the left.
        switch (fragmentIndex) {
            case ENVELOPE_FRAGMENT:
            case OPEN_ENVELOPE_FRAGMENT:
            case ENVELOPE_LIKE_FRAGMENT:
            case OPEN_ENVELOPE_LIKE_FRAGMENT:
                //红包相关的入场动画
                fragmentTransaction.setCustomAnimations(0, 0);
                break;
            default:
                fragmentTransaction.setCustomAnimations(R.anim.lucky_money_enter_from_right, R.anim.lucky_money_exit_to_left,
                        R.anim.lucky_money_enter_from_left, R.anim.lucky_money_exit_to_right);
                break;
        }
        // Envelope screens get a black status bar and the other screens the lucky_money_status_6_0
        // colour. Every fragment is tagged with its index as a string, which lets
        // findFragmentByTag and onBackStackChanged find it from an entry name.
        if (fragmentIndex == ENVELOPE_FRAGMENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(android.R.color.black), 0);
            EnvelopeFragment envelopeFragment = new EnvelopeFragment();
            envelopeFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.content_frame, envelopeFragment, ENVELOPE_FRAGMENT + "");
        } else if (fragmentIndex == OPEN_ENVELOPE_FRAGMENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(android.R.color.black), 0);
            OpenEnvelopeFragment openEnvelopeFragment = new OpenEnvelopeFragment();
            openEnvelopeFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.content_frame, openEnvelopeFragment, OPEN_ENVELOPE_FRAGMENT + "");
        } else if (fragmentIndex == ENVELOPE_DETAIL_LINKED_FRAGMENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.lucky_money_status_6_0), 0);
            LuckyMoneyDetailFragment2 luckyMoneyDetailFragmentLinked = new LuckyMoneyDetailFragment2();
            luckyMoneyDetailFragmentLinked.setArguments(bundle);
            fragmentTransaction.add(R.id.content_frame, luckyMoneyDetailFragmentLinked, ENVELOPE_DETAIL_LINKED_FRAGMENT + "");
        } else if (fragmentIndex == ENVELOPE_DETAIL_FRAGMENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.lucky_money_status_6_0), 0);
            LuckyMoneyDetailFragment luckyMoneyDetailFragment = new LuckyMoneyDetailFragment();
            luckyMoneyDetailFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.content_frame, luckyMoneyDetailFragment, ENVELOPE_DETAIL_FRAGMENT + "");
        } else if (fragmentIndex == ALL_LUCKY_MONEY_FRAGMENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.lucky_money_status_6_0), 0);
            // Reuses the single instance from onCreate rather than a new fragment.
            mAllLuckyMoneyFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.content_frame, mAllLuckyMoneyFragment, ALL_LUCKY_MONEY_FRAGMENT + "");
        } else if (fragmentIndex == ENVELOPE_LIKE_FRAGMENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(android.R.color.black), 0);
            EnvelopeLikeFragment envelopeLikeFragment = new EnvelopeLikeFragment();
            envelopeLikeFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.content_frame, envelopeLikeFragment, ENVELOPE_LIKE_FRAGMENT + "");
        } else if (fragmentIndex == OPEN_ENVELOPE_LIKE_FRAGMENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(android.R.color.black), 0);
            OpenEnvelopeLikeFragment openEnvelopeLikeFragment = new OpenEnvelopeLikeFragment();
            openEnvelopeLikeFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.content_frame, openEnvelopeLikeFragment, OPEN_ENVELOPE_LIKE_FRAGMENT + "");
        } else if (fragmentIndex == ENVELOPE_LIKE_DETAIL_LINKED_FRAGMENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.lucky_money_status_6_0), 0);
            LuckyMoneyLikeDetailFragment luckyMoneyLikeDetailFragmentLinked = new LuckyMoneyLikeDetailFragment();
            luckyMoneyLikeDetailFragmentLinked.setArguments(bundle);
            fragmentTransaction.add(R.id.content_frame, luckyMoneyLikeDetailFragmentLinked, ENVELOPE_LIKE_DETAIL_LINKED_FRAGMENT + "");
        } else if (fragmentIndex == ENVELOPE_LIKE_DETAIL_FRAGMENT) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.lucky_money_status_6_0), 0);
            EnvelopeLikeDetailFragment luckyLikeMoneyDetailFragment = new EnvelopeLikeDetailFragment();
            luckyLikeMoneyDetailFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.content_frame, luckyLikeMoneyDetailFragment, ENVELOPE_LIKE_DETAIL_FRAGMENT + "");
        } else if (fragmentIndex == ALL_SENDED_LUCKY_MONEY_FRAGMENT) {
            // Replaces the received records, so that only the sent list's presenter answers the
            // details of a packet opened here; back brings the received records again.
            fragmentTransaction.replace(R.id.content_frame, new AllSendedLuckyMoneyFragment(), ALL_SENDED_LUCKY_MONEY_FRAGMENT + "");
        }
        // The entry name is the index, and getTopFragment, onBackPressed and onBackStackChanged
        // parse it back into a number.
        fragmentTransaction.addToBackStack(fragmentIndex + "");
        // Commits even if the activity state has already been saved, where commit() would throw.
        // The transaction runs later, on the main thread.
        fragmentTransaction.commitAllowingStateLoss();
        // Recorded immediately, even though the commit has not run yet.
        current_fragment = fragmentIndex;
    }


    @Override
    public boolean dispatchFragmentTouchEvent(MotionEvent ev) {
        // Gives the fragment a route into the normal view dispatch, which the override below
        // bypasses.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches reach the views only if the base fragment passes them on, through
        // dispatchFragmentTouchEvent. A false answer from it is returned as is, and with no base
        // fragment the event is just reported as handled.
        if (mBaseFragment != null) {
            boolean result = mBaseFragment.dispatchTouchProcess(ev);
            if (!result) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void finish() {
        // The top fragment can refuse the close by returning false, and then the activity stays
        // open.
        if (mBaseFragment != null) {
            boolean result = mBaseFragment.onBackPressed();
            if (!result) {
                return;
            }
        }
        super.finish();
        overridePendingTransition(0, R.anim.lucky_money_open_exit);
    }

    /**
     * Ignores the fragment, because mBaseFragment comes from the back-stack listener.
     */
    @Override
    public void setFragment(SwipeBackFragment baseFragment) {

    }

    /**
     * Reads the top entry's name as a screen index, or returns UNKNOWN_FRAGMENT (0) when the stack
     * is empty.
     */
    public int getTopFragment() {
        FragmentManager fm = this.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(count - 1);
            String index = backStackEntry.getName();
            return Integer.valueOf(index);
        }
        return UNKNOWN_FRAGMENT;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        int backCount = fragmentManager.getBackStackEntryCount();
        if (backCount >= 1) {
            // With one entry, the activity closes. Envelope and open-envelope screens keep the
            // exit animation from finish(), while every other screen slides out to the right. For
            // example, stack [1] closes with lucky_money_open_exit.
            if (backCount == 1) {
                //只有一层，直接退出
                FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(0);
                String index = backStackEntry.getName();
                int current = UNKNOWN_FRAGMENT;
                if (ToastUtil.isNumeric(index)) {
                    current = Integer.valueOf(index);
                }
                if (current == ENVELOPE_FRAGMENT || current == ENVELOPE_LIKE_FRAGMENT) {
                    //红包fragment退堆栈时，不显示动画
                    this.finish();
                } else if (current == OPEN_ENVELOPE_FRAGMENT || current == OPEN_ENVELOPE_LIKE_FRAGMENT) {
                    //从点开红包关闭
                    this.finish();
                } else {
                    this.finish();
                    this.overridePendingTransition(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
                }
                return;
            }
            // Looks at the entry that popping would reveal. For example, with stack [2, 4] that
            // entry is 2, the opened envelope, so the whole activity closes instead of returning
            // to it.
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backCount - 2);
            String fragmentIndexStr = backStackEntry.getName();
            int fragmentIndex = UNKNOWN_FRAGMENT;
            if (ToastUtil.isNumeric(fragmentIndexStr)) {
                fragmentIndex = Integer.valueOf(fragmentIndexStr);
            }
            if (fragmentIndex == ENVELOPE_FRAGMENT || fragmentIndex == ENVELOPE_LIKE_FRAGMENT) {
                this.finish();
                this.overridePendingTransition(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
            } else if (fragmentIndex == OPEN_ENVELOPE_FRAGMENT) {
                //从点开红包关闭
                this.finish();
                this.overridePendingTransition(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
            } else if (fragmentIndex == OPEN_ENVELOPE_LIKE_FRAGMENT) {
                // An opened like-envelope has its opening animation stopped and is revealed by the
                // pop. If it is missing or not opened, the activity closes.
                OpenEnvelopeLikeFragment fragment = (OpenEnvelopeLikeFragment) fragmentManager.findFragmentByTag(OPEN_ENVELOPE_LIKE_FRAGMENT + "");
                if (fragment != null && fragment.isEnvelopeOpened()) {
                    fragment.stopOpenAnimation(true);
                    fragmentManager.popBackStack();
                    current_fragment = fragmentIndex;
                } else {
                    this.finish();
                    this.overridePendingTransition(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
                }
            } else if (fragmentIndex == ENVELOPE_LIKE_DETAIL_LINKED_FRAGMENT) {
                // A linked like-detail screen has its animation stopped before it is revealed. If
                // the fragment can't be found, the activity closes.
                LuckyMoneyLikeDetailFragment fragment = (LuckyMoneyLikeDetailFragment) fragmentManager.findFragmentByTag(ENVELOPE_LIKE_DETAIL_LINKED_FRAGMENT + "");
                if (fragment != null) {
                    fragment.stopOpenAnimation();
                    fragmentManager.popBackStack();
                    current_fragment = fragmentIndex;
                } else {
                    this.finish();
                    this.overridePendingTransition(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
                }
            } else {
                // Plain pop: current_fragment becomes the revealed index, which keeps the
                // duplicate guard in changeFragment accurate.
                fragmentManager.popBackStack();
                current_fragment = fragmentIndex;
            }
        } else {
            // Empty stack: nothing to pop, so the activity closes.
            this.finish();
            this.overridePendingTransition(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
        }
    }

    @Override
    public void onBackStackChanged() {
        // Finds the top fragment by the entry's name, which works because tag and name are the
        // same index string. The cast requires every screen to extend SwipeBackFragment.
        FragmentManager fm = this.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(count - 1);
            String tag = backStackEntry.getName();
            mBaseFragment = (SwipeBackFragment) fm.findFragmentByTag(tag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lucky_money_fragment);
        //将background层变深
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#66000000"));
        //不可以滑动退出页面
        setSwipeBackEnable(false);
        container_loading = (FrameLayout) findViewById(R.id.container_loading);
        Bundle bundle = getIntent().getExtras();
        //创建全部红包页
        mAllLuckyMoneyFragment = new AllLuckyMoneyFragment();
        // Only a fresh start with a positive FRAGMENT_KEY opens a first screen. The commit runs
        // asynchronously, so the listener added below still sees this first entry.
        if (savedInstanceState == null && bundle != null && bundle.getInt(FRAGMENT_KEY, UNKNOWN_FRAGMENT) > UNKNOWN_FRAGMENT) {
            changeFragment(bundle.getInt(FRAGMENT_KEY), bundle.getParcelable(PARCELABLE_KEY));
        } else if (savedInstanceState != null) {
            // The fields are not saved, so after recreation they are rebuilt from the restored
            // back stack.
            current_fragment = getTopFragment();
            onBackStackChanged();
        }
        this.getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener that onCreate registered.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Calls onPrepare on both gain and loss of focus.
        if (mBaseFragment != null) {
            mBaseFragment.onPrepare();
        }
    }

    public void showLoading(boolean show) {
        if (show) {
            container_loading.setVisibility(View.VISIBLE);
        } else {
            container_loading.setVisibility(View.GONE);
        }
    }

}
