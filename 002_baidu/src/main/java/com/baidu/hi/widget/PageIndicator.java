/*
 * A horizontal page indicator that shows one dot per page for fewer than ten pages and a seek bar
 * otherwise. In dot mode, touches on the row map their x position to a dot, switch the enabled dot
 * and report the page; in seek bar mode, progress changes report the page. setSelected moves the
 * indicator from code, and selected holds the current page index for both modes.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ToastUtil;

/**
 * 表情分页指示器：包含dot、seekbar两种样式
 *
 */
public class PageIndicator extends LinearLayout implements OnTouchListener {

	/**
	 * One view per page in dot mode; the enabled dot marks the current page through the selector
	 * background.
	 */
	private View[] dots;

	private int dotMargin;

	int selected = 0;

	private final int pageSize;

	private SeekBar seekBar;

	private int style = DOT;

	final public static int DOT = 2;

	final public static int SEEKBAR = 1;

	IndicatorListener indicatorListener;

	/**
	 * 判断使用seekbar还是dot
	 * @param context 上下文
	 * @param pageSize 页数
	 */
	public PageIndicator(final Context context, final int pageSize) {
		// Ten or more pages switch to the seek bar style, for example 12 pages give a seek bar and
		// 9 give nine dots.
		this(context, pageSize >= 10 ? SEEKBAR : DOT, pageSize);
	}

	@SuppressLint("ClickableViewAccessibility")
	private PageIndicator(final Context context, final int style, final int pageSize) {
		super(context);
		this.style = style;
		this.pageSize = pageSize;
		setOrientation(LinearLayout.HORIZONTAL);
		// Every style except SEEKBAR builds dots.
		if (isDotMode()) {
			// dot style
			PageIndicator.this.setOnTouchListener(this);
			// Each dot is 7dp square with 5dp margins on both sides, converted to pixels.
			int dotPixel = (int) ToastUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0F);
			dotMargin = (int) ToastUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F);
			LayoutParams dotParam = new LayoutParams(
					dotPixel, dotPixel);
			dotParam.setMargins(dotMargin, 0, dotMargin, 0);

			dots = new View[pageSize];
			for (int i = 0; i < pageSize; i++) {
				dots[i] = new View(context);
				dots[i].setBackgroundResource(R.drawable.chat_expressitem_dot_selector);
				dots[i].setLayoutParams(dotParam);
				dots[i].setEnabled(false);
				PageIndicator.this.addView(dots[i]);
			}
			// Requires pageSize of at least 1 in dot mode, since the first dot is enabled as the
			// initial page.
			dots[0].setEnabled(true);
			setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			PageIndicator.this.setOnTouchListener(null);
			// seekbar style
			seekBar = new SeekBar(new ContextThemeWrapper(context,
			R.style.EmotionIndicatorSeekBar), null, 0);
			// Maximum pageSize - 1, so seek bar progress equals the page index.
			seekBar.setMax(pageSize - 1);
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Touches on the seek bar pass through onTouch, which stops the parent from
			// intercepting them.
			seekBar.setOnTouchListener(this);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
					if (null != indicatorListener) {
						indicatorListener.onPageChanged(getStyle(), progress);
						PageIndicator.this.selected = progress;
					}
				}
				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {}
				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {}
			});
			PageIndicator.this.addView(seekBar, lp);
		}
	}

	/**
	 * 判断是否是dot型的指示器
	 * @return 如果是dot型指示器，则返回true；否则false
	 */
	private boolean isDotMode() {
		return SEEKBAR != style;
	}

	/**
	 * 获取指示器第一个子View
	 * @return 返回第一个子View
	 */
	public View getFirstChild() {
		if (isDotMode() && dots != null && dots.length > 0) {
			return dots[0];
		}
		return null;
	}

	/**
	 * 获取当前选中位置
	 * @return 当前选中位置
	 */
	public int getSelected() {
		return selected;
	}

	int getStyle() {
		// Any style other than the two known values is reported as DOT.
		return (style == DOT || style == SEEKBAR) ? style : DOT;
	}

	/**
	 * 屏蔽父类的触摸事件
	 * @return 触摸seekbar时返回false，其余返回true
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (isDotMode()) {
			if ((null == dots) || dots.length <= 1
					|| null == dots[0] || null == dots[dots.length - 1]) {
				// With fewer than two dots the touch is consumed without changing the page.
				return true;
			}
			// The touch area runs from the first dot's left margin to the last dot's right margin,
			// split into equal slots: with three 7px dots and 5px margins starting at x 5, minX is
			// 0, maxX 51 and each slot 17px, so x 30 picks dot 1.
			int minX = dots[0].getLeft() - dotMargin;
			int maxX = dots[dots.length - 1].getRight() + dotMargin;
			double currentX = event.getX();
			if (currentX < minX || currentX > maxX) {
				return true;
			}
			int offset = (maxX - minX) / dots.length;
			int position = (int) (currentX - minX) / offset;
			if (position < 0) {
				position = 0;
			}
			if (position > dots.length - 1) {
				position = dots.length - 1;
			}
			if (position == selected) {
				return true;
			}
			dots[selected].setEnabled(false);
			dots[position].setEnabled(true);
			selected = position;
			if (null != indicatorListener) {
				indicatorListener.onPageChanged(getStyle(), selected);
			}
		} else if (v.equals(seekBar)) {
			if (this.getParent() != null) {
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning false lets the seek bar handle the touch itself.
			return false;
		}
		return true;
	}

	public void setEmotionIndicatorChangeListener(final IndicatorListener l) {
		indicatorListener = l;
	}

	/**
	 * 设置当前选中页
	 * @param position 页码
	 */
	public void setSelected(final int position){
		// Out-of-range pages are ignored. In seek bar mode setProgress notifies the change
		// listener; in dot mode no listener is called.
		if (position < 0 || position > pageSize - 1) {
			return;
		}
		if (position != selected) {
			if (isDotMode() && null != dots) {
				dots[selected].setEnabled(false);
				dots[position].setEnabled(true);
			} else if (!isDotMode() && null != seekBar) {
				seekBar.setProgress(position);
			}
			selected = position;
		}
	}

	public interface IndicatorListener {

		/**
		 * 滑动事件分发
		 * @param stype 类型
		 * @param currentPage 页码
		 */
		public void onPageChanged(final int stype, final int currentPage);

	}
}
