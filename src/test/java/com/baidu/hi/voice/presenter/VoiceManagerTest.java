/*
 * Runs the voice stack end to end under Robolectric, with the test playing the server. signIn logs
 * a user in so the voice singletons start, then empties the store of commands waiting for answers.
 * Each test triggers a call action and uses waitFor to let the call handler's worker thread and
 * the main looper progress. It then reads the outgoing command with lastSent and feeds a reply
 * through serverAnswers into the network dispatcher. Assertions cover the current VoiceCall, the
 * call screen, notifications and the chat message table, and stopVoice nulls the singletons so the
 * next test starts fresh.
 */
package com.baidu.hi.voice.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cache.TopicCache;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicDbUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.interactor.VoiceEngine;
import com.baidu.hi.voice.multimedia.CreateCommand;
import com.baidu.hi.voice.multimedia.JoinRequest;
import com.baidu.hi.voice.multimedia.LeaveRequest;
import com.baidu.hi.voice.multimedia.MultimediaAddMemberRequest;
import com.baidu.hi.voice.multimedia.MultimediaQueryUsrConfRequest;
import com.baidu.hi.voice.multimedia.MultimediaRejectRequest;
import com.baidu.hi.voice.record.VoipRecordActivity;
import com.baidu.hi.voice.view.InCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Calls as the voice manager runs them with the call handler: a dial asks the server for the
 * user's calls first; a call the server tells of rings in on the call screen, where answering joins
 * it and declining rejects it; a caller giving up leaves a missed-call record; friends picked during
 * a two-party call are invited; a conference still going on is joined from its record. The server
 * is the test, answering the commands the program sends as the message core hands answers on.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {

    /**
     * ME is the signed-in user, ANN and BOB are friends and TOPIC is a group; the same ids appear
     * in stored rows and in the server text the tests build.
     */
    private static final long ME = 1001L;
    private static final long ANN = 123456L;
    private static final long BOB = 234567L;
    private static final long TOPIC = 5100000001L;
    /** Each call the server tells of is a new one: the program drops notices it has seen. */
    private final long cid = 10000L + System.nanoTime() % 1000000L;

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The core service is created and its binder registered for bind requests, so the login
        // path can reach it.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The test is the server: the core isn't bound, so each command sent waits for the answer handed in.
        NetManager.getInstance().close("the test answers");
        // Marking the component unbindable after the close means no later bind during the test can
        // reopen the connection.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CoreService.class));
        // The user is stored both in the user database and in LoginSession with ME as the current
        // imid, so lookups of the current user by either route find the same account.
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
        // RECORD_AUDIO is granted so the microphone permission check passes during call setup.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The login ends as the user database opens: the voice stack starts.
        LoginLogic.getInstance().onLoginSuccess(null);
        // Idling runs whatever the login posted to the main looper before the pending store is
        // emptied.
        shadowOf(Looper.getMainLooper()).idle();
        // clearAll is private and reached by reflection. Clearing after login keeps a command left
        // over from login or an earlier test from being taken for one sent by this test.
        Method clear = sentStore().getClass().getDeclaredMethod("clearAll");
        clear.setAccessible(true);
        clear.invoke(sentStore());
    }

    /** The voice stack lives as long as the process: each test starts it afresh on its own application. */
    @After
    public void stopVoice() throws Exception {
        // The looper is drained first, so tasks the test posted run against the old singletons
        // before those are dropped.
        shadowOf(Looper.getMainLooper()).idle();
        // Nulling each static instance field makes the next getInstance build a fresh object. The
        // field name is looked up by reflection, so a rename throws NoSuchFieldException here.
        for (Class<?> single : new Class<?>[]{VoiceEngine.class, CallInteractor2.class, VoiceManager.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // In-memory topic and DAO caches are cleared so rows cached for this test's database do
        // not leak into the next.
        TopicCache.getInstance().clear();
        BaseDao.clearAllDbCache();
    }

    /** Lets the call handler's worker thread and the main looper run until the check holds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 1000 times. Each round advances the looper clock by 20 ms and sleeps 10 ms
        // of real time so the worker thread can run, about 10 s real and 20 s of looper time in
        // all. A timeout returns silently, so the assertions that follow are what report the
        // failure.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void dialingAFriendProbesTheNetworkAndAsksForTheCallSettings() throws Exception {
        // Ann is stored as a friend so the outgoing party picks up her nickname.
        storeAnn();
        // The records screen is on top: it hosts the microphone permission request.
        Robolectric.buildActivity(VoipRecordActivity.class).setup();

        // Dialing sends the user-conference query first; the call stays in NETWORK_PROBING because
        // this test never answers that query.
        VoiceManager.getInstance().createDoubleCall(ANN, 0);
        // The query and the current call are set separately, so the wait covers both.
        waitFor(() -> lastSent(MultimediaQueryUsrConfRequest.class) != null
                && VoiceManager.getInstance().getCurrentCall() != null);

        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        assertEquals(VoiceCall.CallState.NETWORK_PROBING, call.getState());
        assertEquals(VoiceCall.CallType.DOUBLE, call.getType());
        assertEquals(ANN, call.getOutgoingParty().imid);
        assertEquals("Ann", call.getOutgoingParty().nickname);
        assertNotNull(lastSent(MultimediaQueryUsrConfRequest.class));
    }
    @Test
    public void serverNoticeOfACallRingsInOnTheCallScreen() throws Exception {
        VoiceCall call = ringIn();

        assertEquals(VoiceCall.CallState.INCOMING, call.getState());
        assertEquals(VoiceCall.CallDirection.INCOMING, call.getDirection());
        assertEquals(ANN, call.getIncomingParty().imid);
        assertEquals(cid, call.getCid());
        // showCallScreen takes the intent that ringIn waited for, so it is called once per ring.
        InCallActivity screen = showCallScreen();
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.in_call_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.in_call_answer).getVisibility());
    }

    @Test
    public void answeringJoinsTheCallAndTheServersYesConnectsIt() throws Exception {
        VoiceCall call = ringIn();
        InCallActivity screen = showCallScreen();

        // Answering does not join at once: answerSettingsQuery replies to the user-conference
        // query with no other calls, and only that reply lets the join go out.
        screen.findViewById(R.id.in_call_answer).performClick();
        JoinRequest join = answerSettingsQuery();
        waitFor(() -> call.getState() == VoiceCall.CallState.JOINING);

        assertEquals(VoiceCall.CallState.JOINING, call.getState());
        // For a two-party call the join's id is the caller, and its cid is the one from the create
        // notice.
        assertEquals(String.valueOf(ANN), param(join, "id"));
        assertEquals(String.valueOf(cid), param(join, "cid"));
        // The reply reuses join.seq and passes join as the command it answers, so the dispatcher
        // pairs it with the pending request; its sid, s1, becomes the call's session key.
        serverAnswers("multimedia 1.0 A " + join.seq + "\r\nmethod:join\r\nuid:" + ME + "\r\ncode:200\r\ntype:1\r\ncid:"
                + cid + "\r\nsid:s1\r\nrelay_id:1", null, join);
        waitFor(() -> call.getState() == VoiceCall.CallState.CONNECTED);
        assertEquals(VoiceCall.CallState.CONNECTED, call.getState());
        assertEquals("s1", call.getSessionKey());
    }

    @Test
    public void decliningSendsTheRejectAndRecordsTheDeclinedCall() throws Exception {
        VoiceCall call = ringIn();
        InCallActivity screen = showCallScreen();

        // Hanging up while the call still rings is a decline: the reject carries reason 3, and the
        // call keeps the same 3 as its disconnect reason.
        screen.findViewById(R.id.in_call_hang_up).performClick();
        waitFor(() -> lastSent(MultimediaRejectRequest.class) != null && VoiceManager.getInstance().getCurrentCall() == null);

        MultimediaRejectRequest reject = lastSent(MultimediaRejectRequest.class);
        assertEquals("3", param(reject, "reason"));
        assertEquals(String.valueOf(cid), param(reject, "cid"));
        assertEquals(VoiceCall.CallState.DISCONNECTED, call.getState());
        assertEquals(3, call.getDisconnectReason());
        // The chat with the caller records the call the user declined (code 23).
        assertEquals("23", callRecordWithAnn());
        assertNull(VoiceManager.getInstance().getCurrentCall());
        assertTrue(screen.isFinishing());
    }
    @Test
    public void callTheCallerGivesUpOnIsRecordedAsMissedAndItsNoticeGoes() throws Exception {
        VoiceCall call = ringIn();
        InCallActivity screen = showCallScreen();
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Ringing posts one notification titled with the caller's name; checking it here gives
        // meaning to its removal later.
        assertEquals(1, shadowOf(notices).getAllNotifications().size());
        assertEquals("Ann", shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentTitle());

        // Ann hangs up before the user answers.
        serverAnswers("multimedia 1.0 N 901\r\nmethod:cancel_notify\r\nuid:" + ANN + "\r\ns_basemsgid:" + (cid + 1)
                + "\r\ntype:1\r\ncid:" + cid + "\r\nid:" + ANN + "\r\nplat:mac", null, null);
        // The cancel notice arrives unasked, so it is passed with no command; it carries the
        // ringing call's cid, which is how it reaches that call.
        waitFor(() -> VoiceManager.getInstance().getCurrentCall() == null);

        assertEquals(VoiceCall.CallState.DISCONNECTED, call.getState());
        // The caller's cancel ends the call with disconnect reason 6 and record code 27, and that
        // code renders as the cancelled-callee string.
        assertEquals(6, call.getDisconnectReason());
        String record = callRecordWithAnn();
        assertEquals("27", record);
        assertEquals(screen.getString(R.string.double_cancelled_callee), CallLogManager.buildCallLogText(null, record));
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());
    }

    @Test
    public void friendsPickedDuringATwoPartyCallAreInvitedToMakeItAConference() throws Exception {
        // The call is connected first because the invite uses its cid and its session key s1.
        VoiceCall call = connectedCallFromAnn();
        Contact bob = new Contact();
        bob.imId = BOB;
        bob.name = "Bob";
        bob.nickName = "Bob";
        bob.validated = 1;
        bob.setIdentity(1);
        // Bob is a stored, validated friend before the invite, and the add-member request names
        // him by imid.
        FriendsDBUtil.getInstance().insertFriend(bob);

        // What the contact picker opened from a two-party call hands on.
        CallInteractor2.getInstance().inviteSelectedContacts(Collections.singletonList(BOB), null, false);
        waitFor(() -> lastSent(MultimediaAddMemberRequest.class) != null);

        MultimediaAddMemberRequest add = lastSent(MultimediaAddMemberRequest.class);
        assertNotNull(add);
        // An invite from a two-party call sends the DOUBLE_TO_MULTI type value. The invited
        // members travel in the body as member elements.
        assertEquals(String.valueOf(VoiceCall.CallType.DOUBLE_TO_MULTI.value()), param(add, "type"));
        assertEquals(String.valueOf(cid), param(add, "cid"));
        assertEquals("s1", param(add, "sid"));
        assertTrue(add.serialize(), add.serialize().contains("<member imid=\"" + BOB + "\" />"));
        // Bob is held as a pending member; no answer to the add-member request is given, so he
        // stays pending.
        assertEquals(1, call.getPendingMembers().size());
        assertEquals(BOB, call.getPendingMembers().get(0).imid);
    }

    /** The call handler marks a talking call CONNECTED: hanging it up leaves it and records it. */
    @Test
    public void hangingUpATalkingCallLeavesItAndRecordsIt() throws Exception {
        VoiceCall call = ringIn();
        InCallActivity screen = showCallScreen();
        screen.findViewById(R.id.in_call_answer).performClick();
        JoinRequest join = answerSettingsQuery();
        serverAnswers("multimedia 1.0 A " + join.seq + "\r\nmethod:join\r\nuid:" + ME + "\r\ncode:200\r\ntype:1\r\ncid:"
                + cid + "\r\nsid:s1\r\nrelay_id:1", null, join);
        waitFor(() -> call.getState() == VoiceCall.CallState.CONNECTED);
        // The call card's timer keeps the talking time on the call.
        call.setDuration("00:42");

        // After CONNECTED, hang-up sends a leave rather than a reject, carrying the call's cid and
        // session key.
        screen.findViewById(R.id.in_call_hang_up).performClick();
        waitFor(() -> lastSent(LeaveRequest.class) != null && call.getState() == VoiceCall.CallState.DISCONNECTED);

        LeaveRequest leave = lastSent(LeaveRequest.class);
        assertNotNull(leave);
        assertEquals(String.valueOf(cid), param(leave, "cid"));
        assertEquals("s1", param(leave, "sid"));
        assertEquals(VoiceCall.CallState.DISCONNECTED, call.getState());
        // A local hang-up of a talking call gives disconnect reason 1 and record code 21.
        assertEquals(1, call.getDisconnectReason());
        assertEquals("21", callRecordWithAnn());
    }

    /** Ann's call, answered and joined. */
    private VoiceCall connectedCallFromAnn() throws Exception {
        // Same ring, answer, settings query and join reply as the talking-call test, ending once
        // the call is CONNECTED.
        VoiceCall call = ringIn();
        showCallScreen().findViewById(R.id.in_call_answer).performClick();
        JoinRequest join = answerSettingsQuery();
        serverAnswers("multimedia 1.0 A " + join.seq + "\r\nmethod:join\r\nuid:" + ME + "\r\ncode:200\r\ntype:1\r\ncid:"
                + cid + "\r\nsid:s1\r\nrelay_id:1", null, join);
        waitFor(() -> call.getState() == VoiceCall.CallState.CONNECTED);
        return call;
    }

    @Test
    public void conferenceStillGoingOnIsJoinedFromItsRecord() throws Exception {
        // The topic is stored so the group the record names exists locally.
        Topic topic = new Topic();
        topic.tid = TOPIC;
        topic.title = "Lunch club";
        TopicDbUtil.getInstance().insertTopic(topic);
        Robolectric.buildActivity(VoipRecordActivity.class).setup();
        Participant ann = new Participant();
        ann.imid = ANN;
        Participant me = new Participant();
        me.imid = ME;

        // What the record's call button does.
        VoiceManager.getInstance().joinExistedMultiFromRecord(TOPIC, cid, "s9", new ArrayList<>(Arrays.asList(ann, me)));
        waitFor(() -> lastSent(MultimediaQueryUsrConfRequest.class) != null);
        MultimediaQueryUsrConfRequest query = lastSent(MultimediaQueryUsrConfRequest.class);
        // The server still has the conference, with Ann in it.
        String confs = "<conf_set>\r\n<conf sid=\"s9\" cid=\"" + cid + "\" type=\"0\" id=\"" + TOPIC + "\" status=\"2\">\r\n"
                + "<peer id=\"" + ANN + "\" plat=\"android\" status=\"4\" />\r\n<self id=\"" + ME + "\" plat=\"android\" status=\"1\" />\r\n"
                + "</conf>\r\n</conf_set>\r\n";
        // The reply lists one conference matching the record's sid s9 and cid, with Ann as a peer
        // and the user as self; finding it makes the program send a join rather than a create.
        serverAnswers("multimedia 1.0 A " + query.seq + "\r\nmethod:query_usrconf\r\nuid:" + ME
                + "\r\ncid:0\r\ncode:200\r\nstatus:1\r\nplat:android", confs, query);
        waitFor(() -> lastSent(JoinRequest.class) != null);

        JoinRequest join = lastSent(JoinRequest.class);
        assertNotNull(join);
        // A conference join carries the topic as id, the record's sid, type 0 and keepalive 1,
        // unlike the two-party join in ringIn, which carried the caller's id.
        assertEquals(String.valueOf(TOPIC), param(join, "id"));
        assertEquals(String.valueOf(cid), param(join, "cid"));
        assertEquals("s9", param(join, "sid"));
        assertEquals("0", param(join, "type"));
        assertEquals("1", param(join, "keepalive"));
        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        assertEquals(VoiceCall.CallState.JOINING, call.getState());
        assertEquals(VoiceCall.CallType.MULTI, call.getType());
        assertEquals(VoiceCall.CallDirection.OUTGOING, call.getDirection());
    }

    /** Once the server knows no other call, the friend dialled is called. */
    @Test
    public void dialledFriendIsCalledOnceTheServerKnowsNoOtherCall() throws Exception {
        storeAnn();
        Robolectric.buildActivity(VoipRecordActivity.class).setup();
        VoiceManager.getInstance().createDoubleCall(ANN, 0);
        waitFor(() -> lastSent(MultimediaQueryUsrConfRequest.class) != null
                && VoiceManager.getInstance().getCurrentCall() != null);
        MultimediaQueryUsrConfRequest query = lastSent(MultimediaQueryUsrConfRequest.class);

        // An empty conf_set with status 0 tells the program the user has no other call, so the
        // call moves from probing to creating.
        serverAnswers("multimedia 1.0 A " + query.seq + "\r\nmethod:query_usrconf\r\nuid:" + ME
                + "\r\ncid:0\r\ncode:200\r\nstatus:0\r\nplat:android", "<conf_set />\r\n", query);
        waitFor(() -> lastSent(CreateCommand.class) != null);

        CreateCommand create = lastSent(CreateCommand.class);
        assertNotNull(create);
        // A two-party create names the friend as id and goes out with type 1.
        assertEquals(ANN, create.id);
        assertEquals("1", param(create, "type"));
        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        assertEquals(VoiceCall.CallState.CREATING, call.getState());
        assertEquals(VoiceCall.CallDirection.OUTGOING, call.getDirection());
    }

    /** A conference started with the friends picked is created with them, without the user. */
    @Test
    public void conferenceStartedWithPickedFriendsIsCreatedWithThem() throws Exception {
        storeAnn();
        Topic topic = new Topic();
        topic.tid = TOPIC;
        topic.title = "Lunch club";
        TopicDbUtil.getInstance().insertTopic(topic);
        Robolectric.buildActivity(VoipRecordActivity.class).setup();

        // What the member chooser hands on: the topic and the friends picked, the user among them.
        VoiceManager.getInstance().createMultiCall(TOPIC, new ArrayList<>(Arrays.asList(ANN, ME)), 6);
        waitFor(() -> lastSent(MultimediaQueryUsrConfRequest.class) != null
                && VoiceManager.getInstance().getCurrentCall() != null);
        // The call is already typed MULTI before any server reply.
        assertEquals(VoiceCall.CallType.MULTI, VoiceManager.getInstance().getCurrentCall().getType());
        MultimediaQueryUsrConfRequest query = lastSent(MultimediaQueryUsrConfRequest.class);
        serverAnswers("multimedia 1.0 A " + query.seq + "\r\nmethod:query_usrconf\r\nuid:" + ME
                + "\r\ncid:0\r\ncode:200\r\nstatus:0\r\nplat:android", "<conf_set />\r\n", query);
        waitFor(() -> lastSent(CreateCommand.class) != null);

        CreateCommand create = lastSent(CreateCommand.class);
        assertNotNull(create);
        assertEquals(TOPIC, create.id);
        assertEquals("0", param(create, "type"));
        // Of the two ids picked, only ANN reaches create.members.
        assertEquals(1, create.members.size());
        assertEquals(ANN, create.members.get(0).imid);
    }

    private static void storeAnn() {
        Contact ann = new Contact();
        ann.imId = ANN;
        ann.name = "Ann";
        ann.nickName = "Ann";
        ann.validated = 1;
        ann.setIdentity(1);
        // Ann is inserted into the friends table, where calls resolve her nickname.
        FriendsDBUtil.getInstance().insertFriend(ann);
    }

    /** Ann calls the user: the server's create notice, as the core hands it on. */
    private VoiceCall ringIn() throws Exception {
        // The notice names Ann as inviter and the user as the only member. Its cid and s_basemsgid
        // use this test's cid, so the program does not drop it as already seen.
        String xml = "<conference>\r\n<inviter imid=\"" + ANN + "\" lid=\"ann\" name=\"Ann\" />\r\n"
                + "<member_set>\r\n<member imid=\"" + ME + "\" lid=\"me\" name=\"Me\" state=\"0\" />\r\n"
                + "</member_set>\r\n</conference>";
        serverAnswers("multimedia 1.0 N 900\r\nmethod:create_notify\r\nuid:" + ANN + "\r\ns_basemsgid:" + cid
                + "\r\ntype:1\r\nid:" + ME + "\r\ncid:" + cid + "\r\nring:1\r\nplat:mac\r\ncontent-type:text", xml, null);
        // Waiting for a started activity as well ensures the call screen's intent exists before
        // showCallScreen takes it.
        waitFor(() -> VoiceManager.getInstance().getCurrentCall() != null
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return VoiceManager.getInstance().getCurrentCall();
    }

    /** The call screen the program started. */
    private static InCallActivity showCallScreen() {
        // getNextStartedActivity removes the intent from the queue, so a second call would get the
        // next started activity or null.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), shown.getComponent().getClassName());
        // Building from the program's own intent gives the screen whatever extras the program put
        // in.
        return Robolectric.buildActivity(InCallActivity.class, shown).setup().get();
    }

    /** Answering first asks the server for the user's calls; with none elsewhere the call is joined. */
    private static JoinRequest answerSettingsQuery() throws Exception {
        // Waits for the query, answers it with an empty set and status 0, then waits for the join
        // that reply unlocks.
        waitFor(() -> lastSent(MultimediaQueryUsrConfRequest.class) != null);
        MultimediaQueryUsrConfRequest query = lastSent(MultimediaQueryUsrConfRequest.class);
        serverAnswers("multimedia 1.0 A " + query.seq + "\r\nmethod:query_usrconf\r\nuid:" + ME
                + "\r\ncid:0\r\ncode:200\r\nstatus:0\r\nplat:android", "<conf_set />\r\n", query);
        waitFor(() -> lastSent(JoinRequest.class) != null);
        return lastSent(JoinRequest.class);
    }

    /** The call record shown in the chat with Ann, once the call handler has written it. */
    private static String callRecordWithAnn() throws Exception {
        // Waits until some record exists, then requires exactly one, so a duplicate write fails.
        waitFor(() -> !callRecords().isEmpty());
        List<MessageChat> rows = callRecords();
        assertEquals(1, rows.size());
        return rows.get(0).getMsgBody();
    }

    private static List<MessageChat> callRecords() {
        // Rows in the chat with Ann whose msg_type is 7 are taken as call records.
        return MessageDao.getInstance().findList("opposite_uid=? and msg_type=7", new String[]{String.valueOf(ANN)}, null);
    }

    /** A header field of a command as it goes out. */
    private static String param(BaseCommand command, String name) throws Exception {
        // Splits the serialized command on line breaks, with or without a carriage return, and
        // returns the text after the first line starting with name and a colon. For example,
        // cid:10123 gives 10123 for cid. It returns null when no line matches.
        for (String line : command.serialize().split("\r?\n")) {
            if (line.startsWith(name + ":")) {
                return line.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The commands sent and waiting for their answers (the network core outlives each test). */
    private static Object sentStore() throws Exception {
        // Both fields are private and reached by reflection. The store belongs to the NetManager
        // singleton, which stopVoice does not reset, so signIn clears it.
        Field manager = NetManager.class.getDeclaredField("commandTimeoutManager");
        manager.setAccessible(true);
        Object timeouts = manager.get(NetManager.getInstance());
        Field commands = timeouts.getClass().getDeclaredField("commands");
        commands.setAccessible(true);
        return commands.get(timeouts);
    }

    /** The last command of this kind the program sent and still waits an answer to. */
    @SuppressWarnings("unchecked")
    private static <T extends BaseCommand> T lastSent(Class<T> kind) throws Exception {
        Object store = sentStore();
        Method pending = store.getClass().getDeclaredMethod("getPendingEntries");
        pending.setAccessible(true);
        T last = null;
        // Among pending commands of the requested class, the one with the highest seq is kept as
        // the latest; for queries with seq 7 and 9, the one with 9 is returned.
        for (Map.Entry<Integer, ?> entry : (Set<Map.Entry<Integer, ?>>) pending.invoke(store)) {
            Method command = entry.getValue().getClass().getDeclaredMethod("getCommand");
            command.setAccessible(true);
            Object sent = command.invoke(entry.getValue());
            if (kind.isInstance(sent) && (last == null || ((BaseCommand) sent).seq > last.seq)) {
                last = (T) sent;
            }
        }
        return last;
    }

    /** A server packet as the core hands it to the dispatcher. */
    private static void serverAnswers(String head, String body, BaseCommand command) {
        // Builds head, a content-length header, a blank line and the body; a 16-character body
        // gives content-length 16. length() counts chars, which matches the UTF-8 byte count
        // because every body here is ASCII.
        String text = head + "\r\ncontent-length:" + (body == null ? 0 : body.length()) + "\r\n\r\n"
                + (body == null ? "" : body);
        BaseResponse response = BaseResponse.parsePacket(text.getBytes(Charset.forName("UTF-8")));
        // Passing the sent command lets the dispatcher match the answer to its request; null is
        // passed for notices the server sends unasked.
        NetManager.getInstance().getDispatcher().parseResponse(response, command);
        // Idling runs the main-looper work the answer posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
