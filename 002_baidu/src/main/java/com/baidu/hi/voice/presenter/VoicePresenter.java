package com.baidu.hi.voice.presenter;

import com.baidu.hi.voice.view.BaseView;

/**
 * 语音
 */
public class VoicePresenter extends ViewPresenter<VoicePresenter.View2> {



    /**
     * 语音界面
     */
    public interface View2 extends BaseView {




    }
}
