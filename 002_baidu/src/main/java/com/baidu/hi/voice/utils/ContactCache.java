package com.baidu.hi.voice.utils;

import android.widget.ImageView;

import com.baidu.hi.voice.entities.Participant;

import java.util.List;

/**
 * 联系人数据供应者
 */
public interface ContactCache {
    /**
     * 获取用户信息
     * @param imid 用户id
     * @return 返回用户的信息
     */
    Participant findContact(long imid);

    /**
     * 缓存用户信息
     * @param contact 用户成员信息
     */
    void cacheContact(Participant contact);

    /**
     * 加载头像
     * @param uid 用户id
     * @param imageView 头像加载控件
     * @param forceRefresh 是否强制刷新
     * @return 是否成功加载
     */
    boolean loadAvatar(long uid, ImageView imageView, boolean forceRefresh);

    /**
     * 加载话题头像
     * @param tid 话题id
     * @param imageView 头像加载控件
     */
    void loadTopicAvatar(long tid, ImageView imageView);

    /**
     * 处理指定的成员列表
     * @param mems 成员数组
     */
    void removeMembers(List<Participant> mems);

    /**
     * 获取当前用户的信息
     * @return 返回当前用户的信息
     */
    Participant getCurrentUser();

    /**
     * 根据id获取显示名称
     * @param id id
     * @return 返回该id对应的名称
     */
    String getDisplayName(long id);
}
