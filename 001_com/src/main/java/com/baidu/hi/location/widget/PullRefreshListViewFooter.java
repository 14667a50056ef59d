/*
 * A ListView whose footer can be pulled up to trigger load-more, plus a refresh trigger on release
 * at the top, both reported to a PullRefreshListener. onTouchEvent tracks the vertical drag and,
 * while the list is at the bottom, applyPullDelta grows or shrinks the footer. On release it
 * either starts load-more and animates the footer back with scrollBackToFooter, or clears the
 * loading state. computeScroll steps that Scroller animation frame by frame. The list registers
 * itself as its own scroll listener, forwards events to the client's listener, and keeps isAtTop
 * and isAtBottom current for the touch path. All footer behaviour runs only when footerType is
 * FOOTER_SIMPLIE.
 */
package com.baidu.hi.location.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.utils.LogUtil;

public class PullRefreshListViewFooter extends BaseListView implements AbsListView.OnScrollListener {
	/**
	 * Set when onRefresh fires, and cleared only by setPullDownRefreshEnableImmediate(true).
	 */
	private boolean isRefreshing = false;
    public SimplePullRefreshHeader footerView;
	private boolean pullRefreshEnabled = true;
    /**
     * The constructor overwrites this default with its footerT argument.
     */
    private int footerType = 1;
	/**
	 * Only REFRESH is ever assigned, and computeScroll applies the Scroller only in that case.
	 */
	private int scrollAction;
	
	/**
	 * Resting footer height in pixels, read from px_45; it is set only for FOOTER_SIMPLIE.
	 */
	public int footerHeight;
    private View progressBar;
    /**
     * -1 means no drag is being tracked; it is reset on every release.
     */
    private float lastTouchY = -1;
    /**
     * The raw delta of the last move: negative when the finger last moved up. It decides load-more
     * at release and in onScrollStateChanged.
     */
    private float deltaY = 0;
    private boolean isAtTop = false;
    private boolean isAtBottom = false;

    private AbsListView.OnScrollListener mScrollListener;
    private PullRefreshListener listener;
    
    private boolean pullDownEnabled = true;//下拉刷新
    private boolean refreshEnabled = true; //刷新
    private boolean loadMoreEnabled = true;//加载更多
    public static final int FOOTER_SIMPLIE = 5;

    private int state = -1;//初始值，保证第一次还是和默认值不一致

	public static final int INIT = 0;
	public static final int REFRESH = 1;
	
	private Scroller mScroller;
	/**
	 * Only ever set to true here; it gates the onRefresh callback.
	 */
	private boolean notifyRefresh = true;
	
	private boolean isLoadingMore = false;

    /**
     * delayH is both the scroll-back duration and the delay before hiding the progress bar, in ms;
     * hideD adds to that delay for other footer types.
     */
    int delayH = 400;
    int hideD = 200;

	public interface PullRefreshListener {

		void onRefresh();
		void onLoadMore();
        void onStateChanged(int state);
	}
	
	public interface ScrollCallback extends AbsListView.OnScrollListener {
		public void onListScrolled(View listView);
	}
	
	/**
	 * Only a listener that implements ScrollCallback receives onListScrolled.
	 */
	private void notifyScroll() {
		if (mScrollListener instanceof ScrollCallback) {
			((ScrollCallback) mScrollListener).onListScrolled(this);
		}
	}

	public PullRefreshListViewFooter(Context ctx,AttributeSet ats,int footerT){
		super(ctx,ats);
		footerType = footerT;
		notifyRefresh = true;
		// In edit mode the footer, Scroller and attributes are all skipped, leaving footerView and
		// mScroller null.
		if(isInEditMode()) return;
		// initFooter must run first because readAttributes uses footerView.
		initFooter(ctx);
        readAttributes(ats, ctx);
	}

	private void scrollBackToFooter() {
        int start = 0;
        int end = 0;
        if (footerType == PullRefreshListViewFooter.FOOTER_SIMPLIE) {
            start = footerView.getVisiableHeight();
            end = 0;
        }
		
        // Java precedence reads this as start == end || (isLoadingMore && start <= footerHeight).
        // So a collapsed footer, or one not stretched past rest while loading, is left alone.
        if (start == end || isLoadingMore && start <= footerHeight) {
                    return;
		}
        // The animation target is the resting height. For example, with a visible height of 200
        // and footerHeight 120, startScroll runs from 200 with dy -80 over 400 ms.
        int _end = 0;
        if (footerType == PullRefreshListViewFooter.FOOTER_SIMPLIE) {
            _end = footerHeight;
        }
		scrollAction = REFRESH;
        mScroller.startScroll(0, start, 0, _end - start, delayH);

		// trigger computeScroll
		invalidate();
	}

	private void initFooter(Context ctx) {
		mScroller = new Scroller(ctx, new DecelerateInterpolator());
		// super is needed because the override below only stores the client listener; this
		// registers the list itself as the real listener.
		super.setOnScrollListener(this);
        if (footerType == FOOTER_SIMPLIE) {
            footerView = new SimplePullRefreshHeader(ctx, true);
            progressBar = footerView.findViewById(R.id.simple_header_progressbar);
            addFooterView(footerView);
            footerHeight = ctx.getResources().getDimensionPixelSize(R.dimen.px_45);
        }
	}

    private void readAttributes(AttributeSet attrs, Context ctx) {
        if (attrs != null) {
            // -1 marks a missing attribute.
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "pullTip", -1);
            int bgId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "pullHeaderBg", -1);
            // The background is applied only when both pullTip and pullHeaderBg are present.
            if (resId > -1 && bgId > -1) {
                if (footerType == FOOTER_SIMPLIE) {
                    footerView.setBg(ctx.getResources().getColor(bgId));
                }
            }
            if (footerType == FOOTER_SIMPLIE) {
                // Any simple footer inflated with attributes starts with pull-down and refresh
                // disabled, and the progress bar is hidden after delayH.
                setPullDownRefreshEnable(false);
            }
        }
    }

    private void setState(int newState) {
        // The footer view always receives the state and ignores repeats itself. INIT (0) equals
        // its STATE_NORMAL, so INIT hides the spinner.
        if (footerType == FOOTER_SIMPLIE && footerView != null) {
            footerView.setState(newState);
        }
        // The listener hears only real changes.
        if(state!=newState){
            state=newState;
            if(listener!=null){
                listener.onStateChanged(state);
            }
		}
	}
	

	private void applyPullDelta(float delta) {
        if (footerType == PullRefreshListViewFooter.FOOTER_SIMPLIE) {
            // The drag is added to the current visible height, and setVisiableHeight clamps
            // negative sums to 0.
            int vh = (int) delta + footerView.getVisiableHeight();
            footerView.setVisiableHeight(vh);

            if (pullDownEnabled && !isLoadingMore) {
                // READY is reached only when refresh is enabled and the footer is pulled past its
                // resting height. With footerHeight 120, a height of 150 gives READY and 110 gives
                // INIT.
                if (!refreshEnabled || footerView.getVisiableHeight() <= footerHeight) {
                    setState(INIT);
                    return;
                }
                setState(SimplePullRefreshHeader.STATE_READY);
            }
        }
	}

	/**
	 * This does not clear isLoadingMore; resetLoadingMore must follow, as the touch path does.
	 */
	public void finishLoadingMore(){
		if (!isLoadingMore) {
			return;
		}
        // Because isLoadingMore is still true at this point, scrollBackToFooter returns early
        // unless the footer is taller than footerHeight.
        if (footerType == FOOTER_SIMPLIE) {
            setState(INIT);
            scrollBackToFooter();
        }
	}
	
	public void resetLoadingMore(){
        if (isLoadingMore) {
            isLoadingMore = false;
        }
	}
	
	@Override
	public void computeScroll() {
        if(isInEditMode()) return;
		if (mScroller.computeScrollOffset()) {

			if(REFRESH == scrollAction) {
                if (footerType == FOOTER_SIMPLIE) {
                    // Each animation frame sets the footer height to the Scroller's current Y.
                    footerView.setVisiableHeight(mScroller.getCurrY());
                }

				// Schedules the next frame until computeScrollOffset reports that the animation is
				// over.
				postInvalidate();
				notifyScroll();
			}
		}

		super.computeScroll();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
        if (footerType == PullRefreshListViewFooter.FOOTER_SIMPLIE) {
            // This field is updated from every scroll event, as is isAtBottom below.
            isAtTop = (firstVisibleItem == 0);
        }
        if (footerType == PullRefreshListViewFooter.FOOTER_SIMPLIE) {
            // Counts as the bottom when the last visible index reaches totalItemCount - 1, which
            // includes the footer. For example, first 10, visible 8 and total 19 gives 18 >= 18,
            // which is true.
            isAtBottom = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		// 滚动到最底部,触发加载更多
		boolean isAtBottom = view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1;
        // The local isAtBottom above hides the field and requires the very last position, the
        // footer, to be visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && footerType == PullRefreshListViewFooter.FOOTER_SIMPLIE) {
            // deltaY <= 0 means the last drag was not downward.
            if (refreshEnabled && isAtBottom && !isLoadingMore && deltaY <= 0) {
				// The flag is set even when there is no listener or load-more is disabled, which
				// blocks further triggers until resetLoadingMore.
				isLoadingMore = true;
                if (listener != null && loadMoreEnabled) {
                    listener.onLoadMore();
                    setState(SimplePullRefreshHeader.STATE_READY);
                    LogUtil.d("SPECIFIC","UnreadMsgLocation::onScrollStateChanged Scroll footer status 触发刷新");
                }
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        // A gesture seen without ACTION_DOWN starts from the current position, so its first delta
        // is 0.
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
            lastTouchY = ev.getRawY();
            deltaY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float moveDelta = ev.getRawY() - lastTouchY;
            deltaY = moveDelta;
            lastTouchY = ev.getRawY();

            if (footerType == PullRefreshListViewFooter.FOOTER_SIMPLIE && pullDownEnabled && isAtBottom) {
                // Once the footer has height, downward moves shrink it too; otherwise only upward
                // moves start a pull.
                if (footerView.getVisiableHeight() > 0 || moveDelta < 0) {
					// Negating makes an upward finger grow the footer, and dividing by 1.8 adds
					// resistance: 36 px up gives +20 px.
					float realDelta = -moveDelta / 1.8f;
					applyPullDelta(realDelta);
					notifyScroll();
				}
			}
            break;
		default:
            // UP, CANCEL and every other action are treated as a release.
            lastTouchY = -1; // reset
			int firstVisibleItem = getFirstVisiblePosition();
			int lastVisibleItem = getLastVisiblePosition();
			// -1 when no adapter is set.
			int itemCount = getAdapter() != null ? getAdapter().getCount() : -1 ;
            if (firstVisibleItem == 0 && footerType == PullRefreshListViewFooter.FOOTER_SIMPLIE) {

                // pullRefreshEnabled is not changed anywhere else in this class, so this branch
                // depends on being at the top and not already refreshing.
                if (pullRefreshEnabled && isAtTop && !isRefreshing) {
                    isRefreshing = true;
                    if (listener != null && notifyRefresh) {
                        listener.onRefresh();
						LogUtil.d("SPECIFIC","UnreadMsgLocation::ACTION_UP触发刷新");
					}
				}
			}
			
			// 最后一个可见item离最后一个item（即footerview)不足2个时，可以上拉加载更多
            if (footerType == PullRefreshListViewFooter.FOOTER_SIMPLIE && itemCount - lastVisibleItem < 2) {
                // An upward last move means load-more; otherwise the footer's loading state is
                // cleared.
                if (deltaY < 0) {
                    if (refreshEnabled && !isLoadingMore) {
						isLoadingMore = true;
                        if (listener != null && loadMoreEnabled) {
                            setState(SimplePullRefreshHeader.STATE_READY);
                            listener.onLoadMore();
                            LogUtil.d("SPECIFIC", "UnreadMsgLocation::ACTION_UP触发刷新onMore");
						}
					}
					// This runs even when already loading, so a stretched footer returns to its
					// resting height.
					scrollBackToFooter();
                } else {
                    // finishLoadingMore acts only while loading, and resetLoadingMore then clears
                    // the flag.
                    if (footerView != null && (footerView.isShown() || footerView.getVisibility() == View.VISIBLE)) {
						finishLoadingMore();
						resetLoadingMore();
					}
				}
			}
			break;
		}
		// super always runs, so normal ListView scrolling continues.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
	}


	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		 // Only stored: the list stays the registered listener and forwards each event to this
		 // one.
		 mScrollListener = l;
	}
	
	public void setPullRefreshListViewListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
	}

	/**
	 * Sets both pullDownEnabled and refreshEnabled. Disabling hides the progress bar after 400 ms
	 * for the simple footer or 600 ms otherwise; enabling re-shows it only for other footer types.
	 */
	public void setPullDownRefreshEnable(boolean enable) {
		pullDownEnabled = enable;
		refreshEnabled = enable;
        if (!enable) {
			Runnable rb = new Runnable() {
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
				}
			};
            if (footerType == FOOTER_SIMPLIE) {
                postDelayed(rb, delayH);
            } else {
                postDelayed(rb, delayH + hideD);
            }
        } else if (footerType != FOOTER_SIMPLIE){
            progressBar.setVisibility(View.VISIBLE);
        }
	}

	public void setPullDownRefreshEnableImmediate(boolean enable) {
		LogUtil.d("PullRefreshListViewFooter", "UnreadMsgLocation::setPullDownRefreshEnableImmediate " + enable);

		// Enabling load-more also ends a refresh, resets the footer and scrolls it back to rest.
		loadMoreEnabled=enable;
        // Passing false only clears loadMoreEnabled.
        if (loadMoreEnabled && footerType == FOOTER_SIMPLIE) {
            isRefreshing = false;
            setState(INIT);
			LogUtil.d("SPECIFIC","stopRefresh--->pull down");
            scrollBackToFooter();
        }
	}
	
	public void setRefreshEnableButPullDown(boolean enable) {
		// Unlike setPullDownRefreshEnable this leaves pullDownEnabled alone, so the footer can
		// still be dragged. It never reaches READY in applyPullDelta, though, and no load-more
		// starts.
		refreshEnabled = enable;
        if (!enable) {
			Runnable rb = new Runnable() {
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
				}
			};
            if (footerType == FOOTER_SIMPLIE) {
                postDelayed(rb, delayH);
            } else {
                postDelayed(rb, delayH + hideD);
            }
        } else if (footerType != FOOTER_SIMPLIE) {
            progressBar.setVisibility(View.VISIBLE);
        }
	}
}
