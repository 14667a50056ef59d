/*
 * Ties each call-screen fragment to its presenter across the fragment's lifecycle: onCreate makes
 * it, onActivityCreated hands it the view, and onDestroy detaches it. Subclasses supply both
 * pieces through the two abstract methods. getMvpView should return the same view in
 * onActivityCreated and in onDestroy, so the presenter is detached from the view it was given.
 */
package com.baidu.hi.voice.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.hi.voice.presenter.ViewPresenter;

/**
 * Base of the call screen's fragments: each one makes its presenter in onCreate, hands it its
 * view once the view exists, and lets it go in onDestroy.
 */
public abstract class VoiceBaseFragment extends Fragment {

    private ViewPresenter presenter;

    /**
     * @return a new presenter for this fragment
     */
    public abstract ViewPresenter createPresenter();

    /**
     * @return the view the presenter drives, usually this fragment
     */
    public abstract BaseView getMvpView();

    /**
     * @return the presenter made in onCreate, null before it
     */
    public ViewPresenter getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    /**
     * The presenter gets the view only once the view's fields are in place: what a fragment hands
     * it in onCreate arrives while it has no view yet.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.setView(getMvpView());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDestroy() {
        super.onDestroy();
        // createPresenter may have returned null, and then there is nothing to detach.
        if (presenter != null) {
            presenter.detach(getMvpView());
        }
    }
}
