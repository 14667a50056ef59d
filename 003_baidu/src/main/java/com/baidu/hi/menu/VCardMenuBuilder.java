/*
 * Builds a menu for the card screen as three parallel lists of titles, type codes and icon
 * resources. Each add method appends one entry to all three lists in the same call, so index i
 * matches across getTitles, getTypes and getIcons. Several entries share a type code: 2 for both
 * quit items, 3 for both delete items, and 6 for report and both transfer items. A handler
 * therefore cannot tell these apart by type alone.
 */
package com.baidu.hi.menu;

import android.content.Context;

import com.baidu.hi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片界面的menu构造器
 *
 */
public class VCardMenuBuilder {
    /**
     * Used only to look up title strings from resources when an entry is added.
     */
    private final Context context;

    /**
     * 显示菜单的名称
     */
    private final List<String> titles = new ArrayList<>();
    /**
     * 显示菜单的类型
     */
    private final List<Integer> types = new ArrayList<>();

    /**
     * 显示菜单的icon
     */
    private final List<Integer> icons = new ArrayList<>();

    /**
     * 创建VCardMenuBuilder
     *
     * @param context 上下文
     */
    public VCardMenuBuilder(Context context) {
        this.context = context;
    }

    /**
     * 加入会议室服务菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addConferenceRoomService() {
        String title = context.getResources().getString(R.string.vcard_conferenceroom_service);
        types.add(7);
        titles.add(title);
        icons.add(R.drawable.conferenceroom_service);
        return this;
    }

    /**
     * 加入举报菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addReport() {
        String title = context.getResources().getString(R.string.vcard_report);
        types.add(6);
        titles.add(title);
        icons.add(R.drawable.report_menu);
        return this;
    }

    /**
     * 加入共享菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addShare() {
        String title = context.getResources().getString(R.string.vcard_share);
        types.add(0);
        titles.add(title);
        icons.add(R.drawable.share_menu);
        return this;
    }

    /**
     * 加入退出菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addQuit() {
        String title = context.getResources().getString(R.string.vcard_quit);
        types.add(2);
        titles.add(title);
        icons.add(R.drawable.public_menu_quit);
        return this;
    }

    /**
     * 讨论组退出菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addTopicQuit() {
        String title = context.getResources().getString(R.string.topic_quit);
        // Same type 2 and icon as addQuit; only the title string differs.
        types.add(2);
        titles.add(title);
        icons.add(R.drawable.public_menu_quit);
        return this;
    }

    /**
     * 加入编辑菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addEdit() {
        String title = context.getResources().getString(R.string.cface_manage_edit);
        types.add(8);
        titles.add(title);
        icons.add(R.drawable.public_menu_edit);
        return this;
    }

    /**
     * 加入删除菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addDelete() {
        String title = context.getResources().getString(R.string.vcard_delete);
        types.add(3);
        titles.add(title);
        icons.add(R.drawable.menu_delete_friend);
        return this;
    }

    /**
     * 加入删除按钮
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addButtonDelete() {
        String title = context.getResources().getString(R.string.button_delete);
        // Same type 3 and icon as addDelete; only the title string differs.
        types.add(3);
        titles.add(title);
        icons.add(R.drawable.menu_delete_friend);
        return this;
    }

    /**
     * 加入导出菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addExport() {
        String title = context.getResources().getString(R.string.vcard_export);
        types.add(4);
        titles.add(title);
        icons.add(R.drawable.menu_save_card);
        return this;
    }

    /**
     * 加入转让群菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addTransferGroup() {
        String title = context.getResources().getString(R.string.vcard_transfer_group);
        types.add(6);
        titles.add(title);
        icons.add(R.drawable.ic_group_transfer);
        return this;
    }

    /**
     * 加入转让讨论组菜单
     *
     * @return 当前对象
     */
    public VCardMenuBuilder addTransferTopic() {
        String title = context.getResources().getString(R.string.vcard_transfer_topic);
        // Same type 6 and icon as addTransferGroup; only the title string differs.
        types.add(6);
        titles.add(title);
        icons.add(R.drawable.ic_group_transfer);
        return this;
    }

    /**
     * 获取构建的符合bdaction(AlertAction)的字符串数组
     *
     * @return 字符串数组
     */
    public String[] getTitles() {
        // toArray with a zero-length array returns a new array of the right size, so changing it
        // does not affect the builder.
        return titles.toArray(new String[0]);
    }

    /**
     * 获取构建的菜单类型数组
     *
     * @return 类型数组
     */
    public Integer[] getTypes() {
        // Returns boxed Integer values, unlike getIcons.
        return types.toArray(new Integer[0]);
    }

    /**
     * 获取构建的icons
     *
     * @return icon数组
     */
    public int[] getIcons() {
        // Unboxes each stored icon into a primitive int array of the same length and order.
        int[] iconInts = new int[icons.size()];
        for (int i = 0; i < icons.size(); i++) {
            iconInts[i] = icons.get(i);
        }
        return iconInts;
    }
}
