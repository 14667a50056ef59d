/*
 * Shows a loading indicator in a fragment: the view is looked up once in onCreateView, then made
 * visible on each start and hidden on each stop, so it shows only while the fragment is started.
 */
package com.baidu.hi.voice.record;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.qr.R;

public class LoadingFragment extends Fragment {
    private View loadingView;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.voip_call_record_loading, container, false);
        // Kept in a field because onStart and onStop toggle it, and both rely on onCreateView
        // having run first.
        this.loadingView = root.findViewById(R.id.loading_view);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        this.loadingView.setVisibility(View.GONE);
        super.onStop();
    }
}
