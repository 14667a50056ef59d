package com.baidu.hi.voice.presenter;

import com.baidu.hi.voice.view.BaseView;

/**
 * 实现了presenter的view
 *
 * @param <U> view类型
 */
public abstract class ViewPresenter<U extends BaseView> {

    /**
     * Set through setView and cleared by detach; getView returns null after detach or before any
     * setView.
     */
    private U view;// View对象的引用，类型为泛型U

    public ViewPresenter() {
        super();
    }

    /**
     * 在当前界面销毁前，执行清理工作
     *
     * @param viewObject 当前界面对象
     */
    void onDetach(U viewObject) {
    }

    /**
     * 获取 view 的引用
     *
     * @return U 泛型对象
     */
    public U getView() {
        return view;
    }

    /**
     * @param view caller中的view
     */
    public void setView(U view) {
        this.view = view;
    }

    /**
     * 销毁完毕，释放引用。
     * 如果多次调用，不会带来错误。
     */
    public final void detach(U viewObject) {
        // onDetach runs before the reference is cleared, so an override can still reach the view
        // through getView.
        onDetach(viewObject);
        view = null;
    }
}
