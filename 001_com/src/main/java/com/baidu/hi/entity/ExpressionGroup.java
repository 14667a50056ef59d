/*
 * Describes one group in the expression list. Boolean flags mark its kind, such as emoji, custom,
 * remote, static or gif, or a header, downloaded-pack or footer row, beside its position, name, id
 * and optional resource arrays. Every flag starts false and enabled starts true. toString reports
 * id, name and four of the flags.
 */
package com.baidu.hi.entity;

/**
 * 表情组
 *
 */
public class ExpressionGroup {

    public ExpressionGroup() {
    }

    public boolean isEmoj = false;
    public boolean isCface = false;
    public boolean isRemote = false;
    public boolean isStatic = false;
    public boolean isGif = false;
    public boolean isHead = false; // 列表头部的分组
    public boolean isExpression = false; // 下载的表情包分组
    public boolean isFooterItem = false; // 列表尾部的分组

    public int position; // 组在列表中的排序位置
    public String name; // 组名称
    public int id; // 组id
    public String[] paths; // 组中表情资源路径，备用
    public String[] aliases; // 组中表情别名，备用
    public int[] indexes; // 组中表情文字所在位置，备用
    public String pattern; // 模糊搜索使用的正则表达式
    public boolean enabled = true;

    @Override
    public String toString() {
        return "id: " + id + " name: " + name
                + " isEmoj: " + isEmoj + " isCface: " + isCface
                + " isRemote: " + isRemote
                + " isGif: " + isGif;
    }
}
