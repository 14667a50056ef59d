package com.baidu.hi.callback;

/**
 * <pre>
 * 快捷控制界面前后方法
 * </pre>
 */
public interface NavigationController {

    /** 返回上一个页面 */
    void navigatePrevious();

    /** 切换到下一页 */
    void navigateNext();

    /** 重置导航为初始状态 */
    void resetNavigation();
}
