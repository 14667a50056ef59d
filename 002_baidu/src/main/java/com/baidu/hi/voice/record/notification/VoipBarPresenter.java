/*
 * Drives the VoIP notification bar from a single shared instance. Three listeners receive recent
 * conference lists, conference results and member lists. The presenter turns them into a
 * VoipBarModel and tells the attached VoipBarFragment to show or hide the bar or the record pager.
 * Every callback posts through handler, which attach creates, so attach must run first, and
 * release removes the three listeners again. openRecordList builds one ConferenceRecordFragment
 * per bar item and keeps the adapter that memberListener later edits.
 */
package com.baidu.hi.voice.record.notification;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.interactor.VoiceListeners;
import com.baidu.hi.voice.multimedia.NetworkStatus;
import com.baidu.hi.voice.presenter.CallEventListeners;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.record.RecordPagerAdapter;
import com.baidu.hi.voice.utils.VoiceContactResolver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoipBarPresenter {
    @Nullable
    VoipBarModel barList;
    PresenterHandler handler;
    private static volatile VoipBarPresenter instance = null;
    private final CallEventListeners.CallItemsListener queryListener = new CallEventListeners.CallItemsListener() {
        @Override
        public void onCallItemsLoaded(final List<Conference> conferences) {
            LogUtil.d("VoipBarPresenter", "onQueryUsrConfFinish current meeting num:" + conferences.size());
            // VoipBarModel filters and trims the passed list in place, so conferences.size() below
            // counts the kept items. For example, twelve conferences with no current call leave
            // ten, and the bar is shown.
            VoipBarPresenter.this.barList = new VoipBarModel(conferences);
            VoipBarPresenter.this.handler.post(new PresenterHandler.FragmentTask() {
                @Override
                public void apply(VoipBarFragment voipBarFragment) {
                    if (conferences.size() > 0) {
                        // barList is read when the task runs on the handler thread, so a newer
                        // model may be shown if another list arrived in between.
                        voipBarFragment.showMessageBar(VoipBarPresenter.this.barList);
                    } else {
                        voipBarFragment.hideMessageBar();
                    }
                }
            });
        }
    };
    private final VoiceListeners.ResultListener stateListener = new VoiceListeners.ResultListener() {
        @Override
        public void onResultReceived(NetworkStatus networkStatus) {
            // Any result, whatever its status, triggers a fresh query of recent offline
            // conferences.
            VoipBarPresenter.this.refreshConference();
        }
    };
    private final CallEventListeners.MembersLoadedListener memberListener = new CallEventListeners.MembersLoadedListener() {

        @Override
        public void onMembersLoaded(long cid, List<Participant> list) {
            // Acts only once the pager exists, since recordAdapter is set in openRecordList, and
            // only while a bar model is present.
            if (VoipBarPresenter.this.recordAdapter != null && VoipBarPresenter.this.barList != null && VoipBarPresenter.this.barList.getItems() != null) {
                if (list == null || list.isEmpty()) {
                    // The conference has no members left: drop it from the pager and the bar
                    VoipBarPresenter.this.recordAdapter.removeByConferenceCid(cid);
                    Iterator<Conference> it = VoipBarPresenter.this.barList.getItems().iterator();
                    while (it.hasNext()) {
                        Conference conference = it.next();
                        if (conference.cid == cid) {
                            // Removes by object and breaks at once, so the iterator is never
                            // advanced after the list has changed.
                            VoipBarPresenter.this.barList.getItems().remove(conference);
                            break;
                        }
                    }
                    VoipBarPresenter.this.handler.post(new PresenterHandler.FragmentTask() {
                        @Override
                        public void apply(VoipBarFragment voipBarFragment) {
                            // An empty pager means no conference is left, so the user gets a toast
                            // and the bar is hidden; otherwise the pager is shown again with the
                            // shrunk adapter.
                            if (VoipBarPresenter.this.recordAdapter.getCount() == 0) {
                                ToastUtil.showToast(R.string.voice_pstn_redirect_over);
                                voipBarFragment.hideMessageBar();
                                return;
                            }
                            voipBarFragment.showPager(VoipBarPresenter.this.recordAdapter);
                        }
                    });
                    return;
                }
                // A non-empty list replaces the records shown for that cid.
                VoipBarPresenter.this.recordAdapter.updateRecordsByConferenceCid(cid, list);
            }
        }
    };
    RecordPagerAdapter recordAdapter;

    public static VoipBarPresenter getInstance() {
        // Lazy creation with a second check inside the lock, and the volatile field makes the
        // built instance visible to other threads.
        if (instance == null) {
            synchronized (EappManager.class) {
                if (instance == null) {
                    instance = new VoipBarPresenter();
                }
            }
        }
        return instance;
    }

    private void registerListeners() {
        VoiceManager.getInstance().addCallItemsListener(this.queryListener);
        CallInteractor2.getInstance().addConferenceListener(this.stateListener);
        VoiceManager.getInstance().addMembersLoadedListener(this.memberListener);
    }

    public void attach(VoipBarFragment voipBarFragment) {
        // Each call replaces the handler with one bound to the new fragment. The Handler takes the
        // Looper of the calling thread, so attach is expected on the main thread.
        this.handler = new PresenterHandler(voipBarFragment, this);
        registerListeners();
    }

    public void refreshConference() {
        // Queries with the current user's imid and returns without waiting for results.
        CallInteractor2.getInstance().queryRecentOfflineConfs(VoiceContactResolver.getInstance().getCurrentUser().imid);
    }

    public void openRecordList() {
        // Offline, the user only gets a toast, and with no bar model nothing happens.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.no_network);
        } else if (this.barList != null) {
            TaskExecutor.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    // Builds the fragments on a TaskExecutor thread from the items at that moment.
                    // The adapter is built on the handler thread because it needs the fragment's
                    // child FragmentManager.
                    final List fragments = new ArrayList();
                    for (Conference conference : VoipBarPresenter.this.barList.getItems()) {
                        fragments.add(ConferenceRecordFragment.newInstance(conference.subject, conference.cid));
                    }
                    VoipBarPresenter.this.handler.post(new PresenterHandler.FragmentTask() {
                        @Override
                        public void apply(VoipBarFragment voipBarFragment) {
                            VoipBarPresenter.this.recordAdapter = new RecordPagerAdapter(voipBarFragment.getChildFragmentManager(), fragments);
                            voipBarFragment.showPager(VoipBarPresenter.this.recordAdapter);
                        }
                    });
                }
            });
        }
    }

    @Nullable
    public Conference findConference(long cid) {
        // Returns null until the first conference list has arrived.
        if (this.barList == null) {
            return null;
        }
        return this.barList.findByCid(cid);
    }

    /**
     * Leaves handler, barList and recordAdapter as they are, so tasks already posted still run
     * while the fragment is reachable.
     */
    public void release() {
        VoiceManager.getInstance().removeCallItemsListener(this.queryListener);
        CallInteractor2.getInstance().removeConferenceListener(this.stateListener);
        VoiceManager.getInstance().removeMembersLoadedListener(this.memberListener);
    }

    /**
     * Holds the fragment and presenter only weakly, so a queued task cannot keep either of them
     * alive.
     */
    private static class PresenterHandler extends Handler {
        final WeakReference<VoipBarFragment> fragmentRef;
        final WeakReference<VoipBarPresenter> presenterRef;

        static class FragmentTask {
            /**
             * Empty by default, and each caller overrides it with the UI work to run.
             */
            void apply(VoipBarFragment voipBarFragment) {
            }
        }

        PresenterHandler(VoipBarFragment voipBarFragment, VoipBarPresenter voipBarPresenter) {
            this.presenterRef = new WeakReference<>(voipBarPresenter);
            this.fragmentRef = new WeakReference<>(voipBarFragment);
        }

        void post(FragmentTask fragmentTask) {
            // Takes a pooled Message and carries the task in obj.
            Message message = Message.obtain();
            message.obj = fragmentTask;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message message) {
            VoipBarFragment voipBarFragment = this.fragmentRef.get();
            VoipBarPresenter voipBarPresenter = this.presenterRef.get();
            // When either reference has been cleared, the task is dropped without running.
            if (voipBarFragment != null && voipBarPresenter != null) {
                ((FragmentTask) message.obj).apply(voipBarFragment);
                super.handleMessage(message);
            }
        }
    }
}
