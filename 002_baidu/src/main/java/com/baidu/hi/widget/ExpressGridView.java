/*
 * Shows one screen of expressions in a grid and reports taps to a listener shared by every
 * instance. Items arrive either through addExpressions, which turns an expression group into grid
 * items, or through bindPage, which reads a page config and then refreshes the adapter. Neither
 * clears the list first; both only append to it. Item clicks and long clicks look up the item in
 * the adapter by position and pass it to the static listener. Every touch that ends or is
 * cancelled also sends that listener an up event.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.hi.adapter.ExpressAdapter;
import com.baidu.hi.entity.Expression;
import com.baidu.hi.entity.ExpressGroup;
import com.baidu.hi.entity.ExpressPageConfig;
import com.baidu.hi.expression.ExpressionConstants;
import com.baidu.hi.listener.ExpressClickListener;
import com.baidu.hi.logic.EmojiManager;
import com.baidu.hi.qr.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板的gridview
 *
 */
public class ExpressGridView extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so the listener set through setBaseExpressListener is shared by all grids at once.
     */
    private static ExpressClickListener callBack;
    private GestureDetector gestureDetector;
    private List<Expression> list;
    private ExpressAdapter adapter = null;
    private final Context context;

    /**
     * Fed every touch in onTouchEvent, whose result is ignored there; no gesture callback does any
     * work.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(final MotionEvent e) {
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            return true;
        }
    }

    public ExpressGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initParam(context);
        initView(context);
        initListener();
    }

    public static ExpressClickListener getCallBackClick() {
        return callBack;
    }

    private void initListener() {
        setOnItemClickListener(this);
        setOnItemSelectedListener(this);
        setOnItemLongClickListener(this);
    }

    private void initParam(Context context) {
        list = new ArrayList<>();
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    private void initView(Context context) {
        adapter = new ExpressAdapter(context, list);
        this.setAdapter(adapter);
    }

    public static void setBaseExpressListener(ExpressClickListener callBack) {
        ExpressGridView.callBack = callBack;
    }

    /**
     * 把数据对象转换成adapter所能接受的数据形式
     *
     * @param start     起始位置
     * @param end       结束位置
     * @param groupInfo 表情包信息
     */
    public void addExpressions(int start, int end, ExpressGroup groupInfo) {
        // Range is start inclusive to end exclusive. When start equals end, nothing is added
        // except the delete key of the bottom emoji group.
        if (start > end) {
            return;
        }

        List<Expression> newList = new ArrayList<>();
        int count = 0;
        // count is how many real items the group has, and indices at or beyond it are skipped, so
        // an end past the group is harmless. A custom group counts its cached list, a local group
        // not saved to disk counts its cached list (0 if none), and any other group counts its
        // name array.
        if (groupInfo.isCustomGroup) {
            count = EmojiManager.customExpressions.size();
        } else {
            if (groupInfo.isLocalExoression && !groupInfo.isSaveToDisk) {
                if (EmojiManager.localExpressionGroups.get(groupInfo.id) == null) {
                    count = 0;
                } else {
                    count = ((List) EmojiManager.localExpressionGroups.get(groupInfo.id)).size();
                }
            } else {
                count = groupInfo.expressResName.length;
            }
        }

        for (int i = start; i < end; i++) {
            // In a custom group index 0 is always the add button (displayType 3), so the cached
            // custom expression at index 0 is not shown. For example, start 0 and end 3 give the
            // button, then cached items 1 and 2.
            if (groupInfo.isCustomGroup && i == 0) {
                Expression expression = new Expression();
                expression.isCustomGroup = true;
                expression.displayType = 3;
                expression.drawable = R.drawable.expression_add_cface_selector;
                newList.add(expression);
            } else if (i < count) {
                Expression expression = new Expression();
                if (groupInfo.isCustomGroup || groupInfo.isLocalExoression) {
                    /**
                     * 自定义表情或本地表情包，使用缓存的表情信息
                     */
                    if (groupInfo.isCustomGroup) {
                        // Cached Expression objects are taken from the list itself, so the flags
                        // and group id set below change the shared cache entries.
                        expression = EmojiManager.customExpressions.get(i);
                    } else if (groupInfo.isLocalExoression) {
                        List<Expression> groupExpressionList = EmojiManager.localExpressionGroups.get(groupInfo.id);
                        if (null != groupExpressionList) {
                            expression = groupExpressionList.get(i);
                        }
                    }

                    if (null != expression) {
                        if (groupInfo.isLocalExoression) {
                            expression.isLocalExoression = true;
                        }
                        if (groupInfo.isCustomGroup) {
                            expression.isCustomGroup = true;
                        }
                        expression.setGroupId(groupInfo.id);
                    }
                } else {
                    // Built-in groups use parallel arrays: the name, drawable id and, with
                    // hasExpressId, the id name at the same index describe one expression.
                    expression.message = groupInfo.expressResName[i];
                    expression.drawable = groupInfo.expressResDrawableId[i];

                    //进行缓存
                    Drawable cacheDrawable = EmojiManager.drawableCache.get(expression.drawable);
                    // Drawables are cached by resource id in the shared cache, so a resource
                    // already there is not loaded again.
                    if (cacheDrawable != null) {
                        expression.bmp = cacheDrawable;
                    } else {
                        Drawable resDrawable = context.getResources().getDrawable(expression.drawable.intValue());
                        if (resDrawable != null) {
                            expression.bmp = resDrawable;
                            //缓存到内存中
                            EmojiManager.drawableCache.put(expression.drawable, resDrawable);
                        }
                    }

                    if (groupInfo.isDefaultEmoji) {
                        expression.isDefaultEmoji = true;
                    }
                    if (groupInfo.hasExpressId) {
                        expression.hasExpressId = true;
                        // The id is the group prefix joined to the item's name, e.g. prefix "p_"
                        // and name "smile" give "p_smile".
                        expression.eId = groupInfo.expressIdPrefix + groupInfo.expressIdNames[i];
                    }
                }
                newList.add(expression);
            }
        }

        // The bottom default-emoji screen ends with a delete key (displayType 1), appended after
        // the range for any start and end.
        if (groupInfo.isDefaultEmoji && groupInfo.isBottomGroup) {
            Expression expression = new Expression();
            expression.displayType = 1;
            expression.drawable = R.drawable.expression_delete_normal;
            newList.add(expression);

        }
        // Only appends; the adapter is not notified here, but bindPage does so after calling this.
        list.addAll(newList);
    }

    /**
     * Fills this screen with the items start (inclusive) to end (exclusive) of one pager page. An
     * end past the page's items stops at its last item. Custom and package pages are read as
     * groups (see addExpressions); emoji pages take their names and ids from the config, the big
     * emoji their images from the assets, and the emoji page ends each screen with the delete key.
     */
    public void bindPage(int start, int end, ExpressPageConfig config) {
        if (config.isCustomFacePage || config.isRemotePage) {
            ExpressGroup group = new ExpressGroup();
            group.id = config.id;
            group.isCustomGroup = config.isCustomFacePage;
            group.isLocalExoression = config.isRemotePage;
            addExpressions(start, end, group);
        } else if (config.expressionKeys != null) {
            // Clamps end to the key count. For example, 20 keys with start 16 and end 24 give
            // items 16 to 19, then the delete key on an emoji page.
            int last = Math.min(end, config.expressionKeys.length);
            for (int i = start; i < last; i++) {
                Expression expression = new Expression();
                expression.message = config.expressionKeys[i];
                expression.code = config.expressionKeys[i];
                // Values may be absent or shorter than the keys; keys without a matching value get
                // no id.
                if (config.expressionValues != null && i < config.expressionValues.length) {
                    expression.hasExpressId = true;
                    expression.eId = config.expressionValues[i];
                }
                // Big emoji images come from the assets and stay null when missing. Other keys
                // take the built-in drawable at the same index when one exists.
                if (config.isBigEmojiPage) {
                    expression.bmp = loadAsset(config.assetDir, config.assetNames, i);
                } else if (i < ExpressionConstants.EXPRESSION_RES_IDS.length) {
                    expression.drawable = ExpressionConstants.EXPRESSION_RES_IDS[i];
                }
                expression.isDefaultEmoji = config.isEmojiPage;
                list.add(expression);
            }
            if (config.isEmojiPage) {
                Expression delete = new Expression();
                delete.displayType = 1;
                delete.drawable = R.drawable.expression_delete_normal;
                list.add(delete);
            }
        }
        // Runs after either branch, so groups appended through addExpressions also become visible
        // here.
        adapter.notifyDataSetChanged();
    }

    /**
     * The image of a big emoji from the assets; null when it has none there.
     */
    private Drawable loadAsset(String dir, String[] names, int index) {
        // A null name array or an index beyond it means no image, as does any read failure below.
        if (names == null || index >= names.length) {
            return null;
        }
        // dir is joined to the name as is, with null treated as empty, so dir must end with its
        // own separator: "big/" and "a.png" open "big/a.png".
        String path = (dir == null ? "" : dir) + names[index];
        try {
            InputStream in = context.getAssets().open(path);
            try {
                // The stream is closed in finally whether decoding returns or throws. An
                // IOException from open or close yields null.
                return Drawable.createFromStream(in, path);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public ExpressAdapter getExpressAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the adapter's list are ignored, as is any tap while no listener is set.
        if (callBack != null && adapter.expressions.size() > position) {
            callBack.onExpressClickListener(adapter.expressions.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (callBack != null && adapter.expressions.size() > position) {
            callBack.onExpressLongClickListener(parent, view, adapter.expressions.get(position));
        }
        // The long press is always consumed, so no click follows it even when nothing was
        // reported.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch goes to the detector and then to GridView, so item clicks still work.
        // ACTION_UP and ACTION_CANCEL also tell the listener the touch has ended.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (null != callBack) {
                    callBack.onExpressUpListener();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

}
