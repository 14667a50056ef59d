/*
 * A spinner taken from the loading_stub ViewStub, inflated on the first show, or from loading_view
 * already in the parent. show keeps the found view so that hide can hide it later.
 */
package com.baidu.hi.common.chat.viewstub;

import android.view.View;
import android.view.ViewStub;

import com.baidu.hi.push.R;

public class LoadingStubImpl implements LoadingStub {

    private ViewStub viewStub;
    private View mLoadingView;


    @Override
    public void show(View parentView) {
        // The stub is inflated only once. After that the kept view is reused and parentView is not
        // searched again.
        if (viewStub == null) {
            viewStub = (ViewStub) parentView.findViewById(R.id.loading_stub);
            if (viewStub != null) {
                mLoadingView = viewStub.inflate().findViewById(R.id.loading_view);
            } else {
                mLoadingView = parentView.findViewById(R.id.loading_view);
            }
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide(View parentView) {
        // hide before any show does nothing, because no view has been found yet.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
