/*
 * Turns the command list that the host's UICallback parses for a plugin into clickable rows inside
 * a LinearLayout. populateCmdList fetches the list, clears the layout, asks createCmdView for one
 * inflated row per command, and shows the layout only if at least one row was added.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.searchbox.aps.base.utils.ResourceUtils;
import com.baidu.searchbox.aps.center.callback.CenterCallbackController;
import com.baidu.searchbox.aps.center.callback.UICallback;

import java.util.List;

/**
 * 描述:插件详情页命令列表构建
 *
 */

public class CommandListBuilder {

    /**
     * Returns null, and so adds no row, when the command is null, has an empty name or has no
     * listener; otherwise it inflates the row without a parent so that the caller attaches it.
     */
    private static View createCmdView(Context context, final UICallback.CommonCmd cmd) {
        ViewGroup root = null;
        if (cmd == null || TextUtils.isEmpty(cmd.name) || cmd.listener == null) {
            return root;
        } else {
            root = (ViewGroup) LayoutInflater.from(context).inflate(ResourceUtils.getHostLayoutId("aps_center_plugin_detail_cmd"), null);
        }

        View cmdView = root.findViewById(ResourceUtils.getHostIdId("aps_center_frame"));
        TextView cmdText = (TextView) root.findViewById(ResourceUtils.getHostIdId("aps_center_title"));
        cmdText.setText(cmd.name);
        // The click is bound to the inner frame view, not the root, and forwards to the command's
        // own listener.
        cmdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmd.listener.onClick();
            }
        });
        return root;
    }

    public static void populateCmdList(Context context, LinearLayout cmdLayout, String key, String ext) {
        UICallback callback = CenterCallbackController.getInstance(context).getUICallback();
        // With no UICallback the layout is left exactly as it was, neither cleared nor hidden.
        if (callback == null) {
            return;
        }
        List<UICallback.CommonCmd> cmdList = callback.parseCmdList(context, key, ext);
        cmdLayout.removeAllViews();
        boolean hasVisibleCmd = false;
        // Every command goes through createCmdView; e.g. three commands where one has an empty
        // name give two rows and a visible layout, while a null or empty list leaves the layout
        // cleared and hidden.
        if (cmdList != null && cmdList.size() > 0) {
            for (UICallback.CommonCmd cmd : cmdList) {
                View cmdView = createCmdView(context, cmd);
                if (cmdView != null) {
                    hasVisibleCmd = true;
                    cmdLayout.addView(cmdView);
                }
            }
        }
        if (!hasVisibleCmd) {
            cmdLayout.setVisibility(View.GONE);
        } else {
            cmdLayout.setVisibility(View.VISIBLE);
        }
    }
}
