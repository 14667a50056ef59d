/*
 * Page for the empty state, type 0 in VoipRecordActivity$5. Its one action is a button that starts
 * a new multi-party call through VoiceManager.
 */
package com.baidu.hi.voice.record;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.qr.R;
import com.baidu.hi.voice.presenter.VoiceManager;

public class VoipRecordEmptyFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_call_record_empty, container, false);
        root.findViewById(R.id.btn_create_conference).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The host activity is read at click time rather than captured when the view is
                // built.
                VoiceManager.getInstance().startNewMultiCall(VoipRecordEmptyFragment.this.getActivity());
            }
        });
        return root;
    }
}
