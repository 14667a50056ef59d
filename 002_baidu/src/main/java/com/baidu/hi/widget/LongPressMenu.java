/*
 * Builds a bubble-shaped popup menu for a long-pressed view and places it above, below or over
 * that view. The constructor takes a missing context from the top activity, then runs initView,
 * setupList and initListener in that order: the list needs the RecyclerView from initView, and the
 * listener needs the adapter from setupList. Only menu type 1 builds anything; for other types the
 * popup stays null and showNearAnchor returns at once. Tapping a grid item passes its position to
 * menuData.itemClickListener and dismisses the popup.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.bubbleview.BubbleFrameLayout;
import com.baidu.hi.bubbleview.BubblePopupWindow;
import com.baidu.hi.bubbleview.RelativePos;
import com.baidu.hi.entity.MenuParams;
import com.baidu.hi.msgsearch.ItemClickListener;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

public class LongPressMenu {
    /**列表控件以及布局*/
    private RecyclerView recyclerView;
    private MenuAdapter adapter;
    BubblePopupWindow popup;
    MenuParams menuData;
    private RelativePos anchorPos;

    /**
     * With null params or no context available, nothing is built, so showNearAnchor and dismiss do
     * nothing.
     */
    public LongPressMenu(final MenuParams menuData) {
        if (menuData != null) {
            this.menuData = menuData;
            if (this.menuData.context == null) {
                this.menuData.context = BaseActivity.getTopActivity();
                if (this.menuData.context == null) {
                    return;
                }
            }
            initView();
            setupList();
            initListener();
        }
    }

    private void setupList() {
        switch (menuData.type) {
            case 0: {
                break;
            }
            case 1: {
                // Columns come from the full title count, not the capped one: 14 titles give 6
                // columns, and the 12 shown items fill two rows.
                RecyclerView.LayoutManager layoutManager =
                        new GridLayoutManager(menuData.context, spanCountFor(menuData.titles.length));
                recyclerView.setLayoutManager(layoutManager);

                String[] data;
                Integer[] icons;
                // At most 12 items are shown; icons is indexed at the same positions as titles, so
                // it needs at least as many entries as the titles used.
                if (menuData.titles.length > 12) {
                    data = new String[12];
                    icons = new Integer[12];
                    for (int i = 0; i < 12; i++) {
                        data[i] = menuData.titles[i];
                        icons[i] = menuData.icons[i];
                    }
                } else {
                    data = menuData.titles;
                    icons = menuData.icons;
                }

                adapter = new MenuAdapter(menuData.context, data, icons);
                recyclerView.setAdapter(adapter);
            }
            break;
        }
    }

    private void initListener() {
        switch (menuData.type) {
            case 0: {
                break;
            }
            case 1: {
                if (adapter != null) {
                    // Long clicks reach an empty handler; only plain taps act.
                    adapter.setClickListener(new ItemClickListener<Integer>() {
                        public void handleLongClick(Integer pos) {
                        }
                        @Override
                        public void onItemClick(Integer pos) {
                            handleClick(pos);
                        }
                        @Override
                        public void onItemLongClick(Integer pos) {
                            handleLongClick(pos);
                        }

                        public void handleClick(Integer pos) {
                            // The receiver gets only the position; parent and view are null and id
                            // is 0.
                            menuData.itemClickListener.onItemClick(null, null, pos, 0);
                            popup.dismiss();
                        }
                    });
                }
            }
            break;
        }
    }

    @SuppressLint("InflateParams")
    private void initView() {
        switch (menuData.type) {
            case 0: {
                break;
            }
            case 1: {
                View view = LayoutInflater.from(menuData.context).inflate(R.layout.custom_popdown_window_layout, null);
                BubbleFrameLayout bubbleFrameLayout = (BubbleFrameLayout) view.findViewById(R.id.custom_anchor_bubble);
                recyclerView = (RecyclerView) view.findViewById(R.id.custom_anchor_container);

                popup = new BubblePopupWindow(view, bubbleFrameLayout);
                popup.setPadding(ToastUtil.dp2px(18.0F));
                popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // Default arrow position; the fallback branches in showNearAnchor do not reassign
                // it, so they reuse whichever value the last call set.
                anchorPos = new RelativePos(0, 1);
            }
            break;
        }
    }

    /**
     * Below 6 items there is one column per item; 6, 11 and 12 or more use 6 columns; 7 to 10 use
     * 5, so 8 items lay out as rows of 5 and 3, and 10 as 5 and 5.
     */
    private int spanCountFor(int size) {
        if (size < 6) {
            return size;
        } else if ((size == 6) || (size == 11) || (size >= 12)) {
            return 6;
        } else {
            return 5;
        }
    }

    /**
     * Rows used to estimate the menu height: one for up to 6 titles, otherwise two, matching the
     * cap of 12 shown items.
     */
    private int rowCountFor(int size) {
        if (size <= 6) {
            return 1;
        } else {
            return 2;
        }
    }

    //尽量进行展示长按菜单
    public void showNearAnchor() {
        if (popup == null || menuData.anchorView == null) {
            return;
        }

        int screenHeight = menuData.context.getResources().getDisplayMetrics().heightPixels;

        View anchor = menuData.anchorView;
        int vMargin = ToastUtil.dp2px(6.0F);
        int titleY = menuData.titleY;
        int chatY = menuData.chatY;
        // Estimated menu height: 6dp plus rows times the px_78 dimension; 8 titles give 6dp plus
        // twice that dimension.
        int vHeight = vMargin
                + rowCountFor(menuData.titles.length) * ((int)menuData.context.getResources().getDimension(R.dimen.px_78));

        int viewY;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // titleY and chatY are compared directly with this screen Y, so they must be screen
        // coordinates bounding the usable area from top and bottom.
        viewY = location[1];//view距离屏幕顶部的位置
        int viewHeight = anchor.getHeight();//view的高度

        LogUtil.d("CustomPopWindow", "titleY: " + titleY +
                        "|chatY: " + chatY + "|viewY: " + viewY
                        + "|viewHeight: " + viewHeight + "|screenHeight: " + screenHeight);

        // Anchor top at or above titleY: show below when the bottom lies between titleY and chatY
        // minus the menu height; otherwise shift by half the visible part plus the hidden part.
        // With titleY 200, viewY 100 and height 300, delta is 100 and the offset is -200.
        if (viewY <= titleY) {
            LogUtil.d("CustomPopWindow", "顶点在屏幕上面");
            if (viewY + viewHeight >= titleY && viewY + viewHeight <= chatY - vHeight) {
                //在屏幕中间而且下方可以显示长按菜单
                LogUtil.d("CustomPopWindow", "在屏幕中间而且下方可以显示长按菜单");
                anchorPos = new RelativePos(0, 2);
                popup.showArrowTo(anchor, anchorPos, 0, vMargin);
            } else if (viewY + viewHeight <= chatY) {//没超出屏幕但是下方显示不下长按菜单
                LogUtil.d("CustomPopWindow", "没超出屏幕但是下方显示不下长按菜单");
                int delta = ((viewHeight - (titleY - viewY)) / 2);
                popup.showArrowTo(anchor, anchorPos, 0, -(delta + titleY - viewY));
            } else {//超出屏幕展示，居中
                LogUtil.d("CustomPopWindow", "超出屏幕");
                // Anchor spans past both bounds: delta is half the gap between titleY and chatY;
                // titleY 200, chatY 1800 and viewY 100 give offset -900.
                int delta = (chatY - titleY) / 2;
                popup.showArrowTo(anchor, anchorPos, 0, -(delta + titleY - viewY));
            }
        } else {
            LogUtil.d("CustomPopWindow", "顶点在屏幕中间");
            // Anchor top below titleY: above is preferred when the gap to titleY holds the menu,
            // then below, then an offset of half the anchor height, then half the part above chatY
            // (viewY 1000 and chatY 1600 give -300).
            if (viewY - titleY >= vHeight) {//在屏幕中间并且上方可以展示
                LogUtil.d("CustomPopWindow", "在屏幕中间且上方可以展示长按菜单");
                anchorPos = new RelativePos(0, 1);
                popup.showArrowTo(anchor, anchorPos, 0, vMargin);
            } else if (viewY + viewHeight <= chatY  - vHeight) {//在屏幕中间并且下方可以展示
                LogUtil.d("CustomPopWindow", "在屏幕中间且下方可以展示长按菜单");
                anchorPos = new RelativePos(0, 2);
                popup.showArrowTo(anchor, anchorPos, 0, vMargin);
            } else if (viewY + viewHeight <= chatY) {//没超出屏幕但是显示不了长按菜单
                LogUtil.d("CustomPopWindow", "没超出屏幕但是显示不了长按菜单");
                popup.showArrowTo(anchor, anchorPos, 0, -viewHeight / 2);
            } else {
                LogUtil.d("CustomPopWindow", "超过了屏幕");
                int delta = (chatY - viewY) /2;
                popup.showArrowTo(anchor, anchorPos, 0, -delta);
            }
        }
    }

    /**
     * Does nothing when the popup was never built or is not showing.
     */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Grid adapter over parallel label and icon arrays, both indexed by the same position.
     */
    class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        final String[] labels;
        final Integer[] icons;
        final Context context;
        ItemClickListener<Integer> clickListener;

        MenuAdapter(Context context, String[] labels, Integer[] icons) {
            this.context = context;
            this.labels = labels;
            this.icons = icons;
        }

        void setClickListener(final ItemClickListener<Integer> listener) {
            this.clickListener = listener;
        }

        public void bindItem(@NonNull final MenuViewHolder holder, int position) {
            holder.bindData(position, labels[position], icons[position]);
        }

        @Override
        public int getItemCount() {
            // Null labels count as an empty list.
            return (labels == null) ? 0 : labels.length;
        }

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            this.bindItem(holder, position);
        }

        @Override
        @NonNull
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateItemHolder(parent, viewType);
        }

        @NonNull
        public MenuViewHolder inflateItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.custom_popdown_item_layout, parent, false));
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView label;

            MenuViewHolder(View view) {
                super(view);
                icon = (ImageView) view.findViewById(R.id.custom_anchor_item_icon);
                label = (TextView) view.findViewById(R.id.custom_anchor_item_label);
            }

            /**
             * Only positive icon ids are loaded; otherwise the icon view is left as it was. The
             * tap handler is attached only if a listener was set before binding, which
             * initListener does before the menu is shown.
             */
            void bindData(final int position, String text, int iconRes) {
                label.setText(text);
                if (iconRes > 0) {
                    Drawable drawable = context.getResources().getDrawable(iconRes);
                    icon.setImageDrawable(drawable);
                }
                if (clickListener != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onItemClick(position);
                        }
                    });
                }
            }
        }
    }
}
