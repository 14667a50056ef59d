/*
 * Turns a raw server reply into a typed response object and passes it to the app's logic modules.
 * parseResponse picks a response class from the reply's superCommand, then its command, and for
 * two commands also its type. An unmatched reply yields null and goes nowhere. A matched object
 * first goes to each non-null listener stored under its "superCommand:command" key, in
 * registration order, and then to the TransactionChannel singleton. The constructor fills the
 * key-to-listeners table once from a fixed list of singletons, registerListener can add more
 * later, and each listener chooses its keys through getCommandNames.
 */
package com.baidu.hi.net2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.hi.attachment.tunnel.AttachmentUploadManager;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.GroupAppContactsResponse;
import com.baidu.hi.bean.response.AddManagerResponse;
import com.baidu.hi.bean.response.AddNotifyResponse;
import com.baidu.hi.bean.response.AppCenterLatestResponse;
import com.baidu.hi.bean.response.AppCenterNotifyResponse;
import com.baidu.hi.bean.response.AppCenterReadAckNotifyResponse;
import com.baidu.hi.bean.response.AppMsgPushNotifyResponse;
import com.baidu.hi.bean.response.AppMsgReadAckNotifyResponse;
import com.baidu.hi.bean.response.AppMsgRouteResponse;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.BinaryResponse;
import com.baidu.hi.bean.response.ChatSyncResponse;
import com.baidu.hi.bean.response.ContactNotifyResponse;
import com.baidu.hi.bean.response.ContactQueryResponse;
import com.baidu.hi.bean.response.ContactsGetLatestResponse;
import com.baidu.hi.bean.response.ContactsLatestResponse;
import com.baidu.hi.bean.response.ConversationDeleteNotifyResponse;
import com.baidu.hi.bean.response.ConversationDeleteResponse;
import com.baidu.hi.bean.response.CorpEventNotifyResponse;
import com.baidu.hi.bean.response.CountResponse;
import com.baidu.hi.bean.response.DeleteManagerResponse;
import com.baidu.hi.bean.response.DeleteMemberResponse;
import com.baidu.hi.bean.response.DisbandNotifyResponse;
import com.baidu.hi.bean.response.GroupDeleteManagerResponse;
import com.baidu.hi.bean.response.EmptyResponse;
import com.baidu.hi.bean.response.EmptyResponse2;
import com.baidu.hi.bean.response.EmptyResponse3;
import com.baidu.hi.bean.response.EmptyResponse4;
import com.baidu.hi.bean.response.GroupAddManagerResponse;
import com.baidu.hi.bean.response.FriendAddNotifyResponse;
import com.baidu.hi.bean.response.FriendChangeResponse;
import com.baidu.hi.bean.response.FriendGetBlockResponse;
import com.baidu.hi.bean.response.FriendTeamResponse;
import com.baidu.hi.bean.response.GroupAddMemberNotifyResponse;
import com.baidu.hi.bean.response.GroupAddMemberResponse;
import com.baidu.hi.bean.response.GroupCorpResponse;
import com.baidu.hi.bean.response.GroupCreateResponse;
import com.baidu.hi.bean.response.GroupDeleteMemberNotifyResponse;
import com.baidu.hi.bean.response.GroupDetailResponse;
import com.baidu.hi.bean.response.GroupInfoResponse;
import com.baidu.hi.bean.response.GroupInfoResponse2;
import com.baidu.hi.bean.response.GroupJoinAckResponse;
import com.baidu.hi.bean.response.GroupMemberIdsResponse;
import com.baidu.hi.bean.response.GroupMembersResponse;
import com.baidu.hi.bean.response.GroupOwnerChangeResponse;
import com.baidu.hi.bean.response.GroupQuitResponse;
import com.baidu.hi.bean.response.GroupSetCard2Response;
import com.baidu.hi.bean.response.GroupSetInfoNotifyResponse;
import com.baidu.hi.bean.response.GroupSetInfoResponse;
import com.baidu.hi.bean.response.GroupSetMsgSchemeResponse;
import com.baidu.hi.bean.response.GroupSysMsgJoinAckNotifyResponse;
import com.baidu.hi.bean.response.GroupSysMsgTransferAckNotifyResponse;
import com.baidu.hi.bean.response.GroupTransferAckResponse;
import com.baidu.hi.bean.response.GroupTransferNotifyResponse;
import com.baidu.hi.bean.response.ImageSrvResponse;
import com.baidu.hi.bean.response.ImidResponse;
import com.baidu.hi.bean.response.JoinNotifyResponse;
import com.baidu.hi.bean.response.GetStaticConfigListResponse;
import com.baidu.hi.bean.response.GetStaticConfigResponse;
import com.baidu.hi.bean.response.LogIdResponse;
import com.baidu.hi.bean.response.GetDynamicConfigResponse;
import com.baidu.hi.bean.response.LogIdResponse3;
import com.baidu.hi.bean.response.LoginResponse;
import com.baidu.hi.bean.response.UserSetResponse;
import com.baidu.hi.bean.response.MessageSyncResponse;
import com.baidu.hi.bean.response.MessagesGetDiffResponse;
import com.baidu.hi.bean.response.MsgDeleteNotifyResponse;
import com.baidu.hi.bean.response.MsgDeleteResponse;
import com.baidu.hi.bean.response.MsgNotifyResponse;
import com.baidu.hi.bean.response.MsgRecallNotifyResponse;
import com.baidu.hi.bean.response.MsgRecallResponse;
import com.baidu.hi.bean.response.MsgReceiptAckNotifyResponse;
import com.baidu.hi.bean.response.MsgReceiptDetailResponse;
import com.baidu.hi.bean.response.MsgReceiptSummaryResponse;
import com.baidu.hi.bean.response.UserSetDeviceResponse;
import com.baidu.hi.bean.response.OfflineMsgResponse;
import com.baidu.hi.bean.response.PassthroughResponse;
import com.baidu.hi.bean.response.PinChangeSessionListResponse;
import com.baidu.hi.bean.response.PinEventListResponse;
import com.baidu.hi.bean.response.PlainAckResponse;
import com.baidu.hi.bean.response.PlainLogResponse;
import com.baidu.hi.bean.response.TopicSetInfoResponse;
import com.baidu.hi.bean.response.PlainResponse;
import com.baidu.hi.bean.response.PlainResponse2;
import com.baidu.hi.bean.response.PlainResponse3;
import com.baidu.hi.bean.response.PlainResponse4;
import com.baidu.hi.bean.response.PlainResponse5;
import com.baidu.hi.bean.response.PlainResponse6;
import com.baidu.hi.bean.response.PublicMsgReadAckNotify;
import com.baidu.hi.bean.response.QueryBothListResponse;
import com.baidu.hi.bean.response.QueryChangeResponse;
import com.baidu.hi.bean.response.QueryGetOpListResponse;
import com.baidu.hi.bean.response.QueryStatusDataResponse;
import com.baidu.hi.bean.response.TopicQuitResponse;
import com.baidu.hi.bean.response.SimpleResponse;
import com.baidu.hi.bean.response.SimpleResponse2;
import com.baidu.hi.bean.response.SimpleResponse3;
import com.baidu.hi.bean.response.SysMessageResponse;
import com.baidu.hi.bean.response.TimestampResponse;
import com.baidu.hi.bean.response.TmsgNotifyResponse;
import com.baidu.hi.bean.response.TopicAckResponse;
import com.baidu.hi.bean.response.TopicAddNotifyResponse;
import com.baidu.hi.bean.response.TopicAddTopicNotifyResponse;
import com.baidu.hi.bean.response.TopicAddMemberResponse;
import com.baidu.hi.bean.response.TopicBatchGetMemberResponse;
import com.baidu.hi.bean.response.TopicBatchGetMsgSchemeResponse;
import com.baidu.hi.bean.response.TopicBatchGetResponse;
import com.baidu.hi.bean.response.TopicBatchGetResponse2;
import com.baidu.hi.bean.response.TopicCreateResponse;
import com.baidu.hi.bean.response.TopicDeleteMemberNotifyResponse;
import com.baidu.hi.bean.response.TopicGetMemberResponse;
import com.baidu.hi.bean.response.TopicGetMsgSchemeResponse;
import com.baidu.hi.bean.response.TopicGetResponse;
import com.baidu.hi.bean.response.TopicInfoNotifyResponse;
import com.baidu.hi.bean.response.TopicQuitNotifyResponse;
import com.baidu.hi.bean.response.TopicPersonalNotifyResponse;
import com.baidu.hi.bean.response.TopicServerModifyInfoNotifyResponse;
import com.baidu.hi.bean.response.TopicSetInfoNotifyResponse;
import com.baidu.hi.bean.response.TopicStatusResponse;
import com.baidu.hi.bean.response.TopicTransferNotifyResponse;
import com.baidu.hi.bean.response.TmsgRequestResponse;
import com.baidu.hi.bean.response.UserGetDataResponse;
import com.baidu.hi.bean.response.UserQueryResponse;
import com.baidu.hi.bean.response.ValueResponse;
import com.baidu.hi.bean.response.VerifyReadAckNotifyResponse;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.bean.response.VipInfoResponse;
import com.baidu.hi.bean.response.VoiceAsrResponse;
import com.baidu.hi.cloud.list.CloudListChannel;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.cloud.command.response.ListAppendResponse;
import com.baidu.hi.cloud.command.response.ListChangeNotifyResponse;
import com.baidu.hi.cloud.command.response.ListItemDeleteResponse;
import com.baidu.hi.cloud.command.response.ListItemModifyResponse;
import com.baidu.hi.cloud.command.response.ListSeqModifyResponse;
import com.baidu.hi.cloud.command.response.ListSyncResponse;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.devicelinkage.d.DeviceEventNotifyResponse;
import com.baidu.hi.devicelinkage.d.DeviceEventResponse;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappCommandLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.group.applogic.GroupCardManager;
import com.baidu.hi.group.parse.GroupCardChangeNotifyResponse;
import com.baidu.hi.group.parse.GroupGetCard2Response;
import com.baidu.hi.group.parse.GroupGetCardResponse;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.logic.VerifyBoxLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.FollowLogic;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.logic.IncrementalUpdateLogic;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.MessageTopLogic;
import com.baidu.hi.logic.NotificationLogic;
import com.baidu.hi.logic.PersonalInfoLogic;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.logic.ReadAckManager;
import com.baidu.hi.logic.TimestampLogic;
import com.baidu.hi.logic.SystemMessageLogic;
import com.baidu.hi.logic.TopicLogic2;
import com.baidu.hi.luckymoney.channel.ChannelListenerHub;
import com.baidu.hi.luckymoney.channel.response2.FinishNotifyResponse;
import com.baidu.hi.luckymoney.channel.response2.OpenNotifyResponse;
import com.baidu.hi.luckymoney.channel.response2.PayNotifyResponse;
import com.baidu.hi.pinevent.PinEventLogic;
import com.baidu.hi.msgsearch.MsgSearchLogic;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.voice.protocol.MultimediaAddMemberNotifyResponse;
import com.baidu.hi.voice.multimedia.MultimediaAddMemberResponse;
import com.baidu.hi.voice.protocol.MultimediaCancelNotifyResponse;
import com.baidu.hi.voice.protocol.MultimediaCancelResponse;
import com.baidu.hi.voice.protocol.MultimediaCreateNotifyResponse;
import com.baidu.hi.voice.protocol.MultimediaCreateResponse;
import com.baidu.hi.voice.protocol.MultimediaGetMemberResponse;
import com.baidu.hi.voice.protocol.MultimediaIdAllocResponse;
import com.baidu.hi.voice.protocol.MultimediaJoinNotifyResponse;
import com.baidu.hi.voice.protocol.MultimediaJoinResponse;
import com.baidu.hi.voice.protocol.MultimediaLeaveNotifyResponse;
import com.baidu.hi.voice.protocol.MultimediaLeaveResponse;
import com.baidu.hi.voice.multimedia.MultimediaQueryConfListResponse;
import com.baidu.hi.voice.protocol.MultimediaQueryConfStaResponse;
import com.baidu.hi.voice.multimedia.MultimediaQueryUsrConfResponse;
import com.baidu.hi.voice.protocol.MultimediaRejectNotifyResponse;
import com.baidu.hi.voice.multimedia.MultimediaRejectResponse;
import com.baidu.hi.voice.protocol.MultimediaStatusNotifyResponse;
import com.baidu.hi.voice.protocol.MultimediaStatusResponse;
import com.baidu.hi.voice.protocol.MultimediaTransferResponse;
import com.baidu.hi.voice.protocol.VoiceLogic;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 分发返回结果
 */
public class ResponseDispatcher {

    /**
     * Maps a key such as "msg:msg_notify" to the listeners for it. Each list keeps registration
     * order, which is the order dispatchToListeners calls them in. A list holds a given listener
     * at most once, because registerListener checks contains before adding. Hashtable rejects null
     * keys, so a null command name from a listener throws a NullPointerException on lookup.
     */
    private final Hashtable<String, List<CommandListener>> listeners;

    /* package */
    ResponseDispatcher() {
        // The map has to exist before init runs, because every registerListener call inside init
        // reads and writes it. If init ran first, the first registration would throw a
        // NullPointerException.
        listeners = new Hashtable<String, List<CommandListener>>();
        // Registration happens eagerly, so building the dispatcher calls getInstance on every
        // singleton listed in init.
        init();
    }

    /**
     * 将返回数据分发给所有监听者
     *
     * @param response 返回数据
     * @param cmd      请求信息
     */
    private void dispatchToListeners(BaseResponse response, BaseCommand cmd) {
        // Builds the key in the same form listeners give their command names. For example,
        // superCommand "group" and command "join_ack" give "group:join_ack". A null field turns
        // into the text "null" through concatenation, so such a response would only match a key
        // that literally contains "null".
        String scAndC = response.superCommand + ":" + response.command;
        // A missing entry means no listener claimed this key. The response then goes to no
        // listener, but parseResponse still hands it to the transaction channel afterwards.
        List<CommandListener> ls = listeners.get(scAndC);
        if (ls != null) {
            // Listeners run one after another on the calling thread. No exception is caught here,
            // so a listener that throws stops the loop: later listeners for the same key are
            // skipped, and the exception leaves parseResponse before the transaction channel is
            // reached.
            for (CommandListener l : ls) {
                // Null entries are skipped, though registerListener never stores one, because
                // instanceof is false for null.
                if (l != null) {
                    // Every listener gets the same response object and the same cmd, which may be
                    // null as parseResponse allows. A listener that changes the response therefore
                    // changes what later listeners and the transaction channel see.
                    l.onResponse(response, cmd);
                }
            }
        }
    }

    /**
     * 注册所有的监听者 有新增的，请这里注册
     */
    private void init() {
        // The order of this list sets the call order among listeners that share a key. For any key
        // that two of these singletons both claim, the one registered earlier is called first.
        registerListener(MessageManager.getInstance());
        // Each call stands on its own. An object that is not a CommandListener, or whose
        // getCommandNames returns null, is skipped without error, so adding a line here only has
        // an effect if the singleton implements the interface and names its keys.
        registerListener(ContactDataLogic.getInstance());
        registerListener(LoginLogic.getInstance());
        registerListener(NotificationLogic.getInstance());
        registerListener(PersonalInfoLogic.getInstance());
        registerListener(ImageLoader.getInstance());
        registerListener(SystemMessageLogic.getInstance());
        registerListener(ContactManager.getInstance());
        registerListener(GroupManager.getInstance());
        registerListener(GroupMemberLogic.getInstance());
        registerListener(GroupCardManager.getInstance());
        registerListener(SettingLogic.getInstance());
        registerListener(TimestampLogic.getInstance());
        // The voice upload and download managers ("audio", "audio_download") take their replies
        // through the attachment tunnel's own com.baidu.hi.net.CommandListener, so registering
        // them here adds nothing to the lists.
        registerListener(AttachmentUploadManager.getInstance("audio"));
        registerListener(AttachmentUploadManager.getInstance("audio_download"));
        registerListener(ReadAckManager.getInstance());
        registerListener(TopicLogic2.getInstance());
        registerListener(IncrementalUpdateLogic.getInstance());
        registerListener(TaskLogic.getInstance());
        registerListener(EappLogic.getInstance());
        registerListener(CorpLogic.getInstance());
        registerListener(EappCommandLogic.getInstance());
        registerListener(VoiceLogic.getInstance());
        registerListener(MessageLogic.getInstance());
        registerListener(MessageTopLogic.getInstance());
        // 红包相关的消息注册处理
        registerListener(ChannelListenerHub.getInstance());
        registerListener(CloudListChannel.getInstance());
        registerListener(GroupAppLogic.getInstance());
        registerListener(GroupAppManager.getInstance());
        registerListener(FollowLogic.getInstance());
        registerListener(PinEventLogic.getInstance());
        registerListener(DeviceLinkageLogic.getInstance());
        registerListener(VerifyBoxLogic.getInstance());
        // A new listener added here only gets replies that parseResponse turns into an object.
        // Handling a new command therefore also needs a branch in parseResponse that builds a
        // response for it.
        registerListener(MsgSearchLogic.getInstance());
    }

    /**
     * 解析返回的数据，根据不同的命令解析成不同的对象
     *
     * @param resp 返回的结果
     * @param cmd  请求信息
     * @return 解析后的对象
     */
    public BaseResponse parseResponse(@NonNull BaseResponse resp,
                                      @Nullable BaseCommand cmd) {
        // Stays null unless a branch below matches. Null both prevents any dispatch and is what
        // the caller gets back for an unknown reply.
        BaseResponse response = null;
        // Matching is exact and case-sensitive. Calling equals on the literal means a null
        // superCommand or command does not throw; it simply matches nothing. Only the first
        // matching superCommand branch is examined, so each command name is read within its
        // superCommand.
        if ("security".equals(resp.superCommand)) {
            // 安全相关
            if ("verify".equals(resp.command)) {
                // Any other security command, including a null command, falls through, and the
                // method returns null.
                response = new VerifyResponse(resp);
            }
        } else if ("user".equals(resp.superCommand)) {
            // 用户相关
            if ("login_ready".equals(resp.command)) {
                response = new LogIdResponse(resp);
            } else if ("kickout".equals(resp.command)) {
                response = new PlainLogResponse(resp);
            } else if ("get_data".equals(resp.command)) {
                response = new UserGetDataResponse(resp);
            } else if ("set_data".equals(resp.command)) {
                response = new EmptyResponse3(resp);
            } else if ("query".equals(resp.command)) {
                response = new UserQueryResponse(resp);
            } else if ("set".equals(resp.command)) {
                // The command text "set" also appears under friend, where it builds LoginResponse.
                // The superCommand branch alone decides which class is built.
                response = new UserSetResponse(resp);
            } else if ("set_vip".equals(resp.command)) {
                response = new PlainResponse4(resp);
            } else if ("set_vip_notify2".equals(resp.command)) {
                response = new VipInfoResponse(resp);
            } else if ("set_device".equals(resp.command)) {
                response = new UserSetDeviceResponse(resp);
            } else if ("list_sync".equals(resp.command)) {
                // The list_* commands are only parsed under the user superCommand. The same
                // command text under any other superCommand is not handled and returns null.
                response = new ListSyncResponse(resp);
            } else if ("list_append".equals(resp.command)) {
                response = new ListAppendResponse(resp);
            } else if ("list_item_delete".equals(resp.command)) {
                response = new ListItemDeleteResponse(resp);
            } else if ("list_item_modify".equals(resp.command)) {
                response = new ListItemModifyResponse(resp);
            } else if ("list_seq_modify".equals(resp.command)) {
                response = new ListSeqModifyResponse(resp);
            } else if ("list_change".equals(resp.command)) {
                response = new ListChangeNotifyResponse(resp);
            }
        } else if ("friend".equals(resp.superCommand)) {
            // 关注相关
            if ("get_block".equals(resp.command)) {
                response = new FriendGetBlockResponse(resp);
            } else if ("block".equals(resp.command)) {
                response = new EmptyResponse4(resp);
            } else if ("get_team".equals(resp.command)) {
                response = new FriendTeamResponse(resp);
            } else if ("add".equals(resp.command)) {
                response = new PlainResponse6(resp);
            } else if ("add_ack".equals(resp.command)) {
                response = new LogIdResponse3(resp);
            } else if ("delete".equals(resp.command)) {
                response = new SimpleResponse3(resp);
            } else if ("friend_change".equals(resp.command)) {
                response = new FriendChangeResponse(resp);
            } else if ("q_type".equals(resp.command)) {
                // Within friend, add, add_ack, add_notify and ack_notify are four separate
                // commands, each building its own class. Matching whole strings keeps add from
                // also catching add_ack.
                response = new ValueResponse(resp);
            } else if ("add_notify".equals(resp.command)) {
                response = new AddNotifyResponse(resp);
            } else if ("ack_notify".equals(resp.command)) {
                response = new FriendAddNotifyResponse(resp);
            } else if ("find".equals(resp.command)) {
                // "find" is also a group command, where it builds GroupInfoResponse instead of
                // ImidResponse.
                response = new ImidResponse(resp);
            } else if ("set".equals(resp.command)) {
                response = new LoginResponse(resp);
            }

        } else if ("contact".equals(resp.superCommand)) {
            // contact相关
            if ("query".equals(resp.command)) {
                response = new ContactQueryResponse(resp);
            } else if ("notify".equals(resp.command)) {
                response = new ContactNotifyResponse(resp);
            }
        } else if ("query".equals(resp.superCommand)) {
            // 联系人相关
            if ("get_op_list".equals(resp.command)) {
                // Each query command maps to exactly one class. A query command not listed here
                // returns null and is not dispatched.
                response = new QueryGetOpListResponse(resp);
            } else if ("get_offline_msg".equals(resp.command)) {
                response = new OfflineMsgResponse(resp);
            } else if ("get_latest_contacts".equals(resp.command)) {
                response = new ContactsLatestResponse(resp);
            } else if ("batch_get_diff_msgs".equals(resp.command)) {
                response = new MessagesGetDiffResponse(resp);
            } else if ("get_msg_list".equals(resp.command)) {
                response = new MessageSyncResponse(resp);
            } else if ("get_list_change".equals(resp.command)) {
                response = new QueryChangeResponse(resp);
            } else if ("query_status_data".equals(resp.command)) {
                response = new QueryStatusDataResponse(resp);
            } else if ("get_both_list".equals(resp.command)) {
                response = new QueryBothListResponse(resp);
            }
        } else if ("timestamp".equals(resp.superCommand)) {
            // 时间戳相关
            if ("user".equals(resp.command)) {
                // timestamp only parses the user command. Any other command under timestamp
                // returns null.
                response = new TimestampResponse(resp);
            }
        } else if ("msg".equals(resp.superCommand)) {
            // 单人消息相关
            if ("msg_cancel".equals(resp.command)) {
                // The msg branch holds both request replies and the pushes named with _notify, for
                // example msg_cancel and msg_cancel_notify. Each has its own class.
                response = new MsgRecallResponse(resp);
            } else if ("msg_cancel_notify".equals(resp.command)) {
                response = new MsgRecallNotifyResponse(resp);
            } else if ("msg_notify".equals(resp.command)) {
                response = new MsgNotifyResponse(resp);
            } else if ("tmsg_request".equals(resp.command)) {
                // For tmsg_request the type field decides the class: "R" builds TmsgNotifyResponse
                // and "A" builds TmsgRequestResponse. Any other type, including null, leaves
                // response null and nothing is dispatched.
                if ("R".equals(resp.type)) {
                    response = new TmsgNotifyResponse(resp);
                } else if ("A".equals(resp.type)) {
                    response = new TmsgRequestResponse(resp);
                }
            } else if ("msg_request".equals(resp.command)) {
                response = new MsgReceiptSummaryResponse(resp);
            } else if ("msg_sync".equals(resp.command)) {
                response = new ChatSyncResponse(resp);
            } else if ("msg_read_ack_notify".equals(resp.command)) {
                // msg_read_ack_notify under msg builds ContactsGetLatestResponse, while the same
                // command text under app builds AppMsgReadAckNotifyResponse.
                response = new ContactsGetLatestResponse(resp);
            } else if ("msg_read_ack".equals(resp.command)) {
                // msg_read_ack here builds EmptyResponse2, while under app it builds
                // PlainResponse5. Only the superCommand tells them apart.
                response = new EmptyResponse2(resp);
            } else if ("msg_delete".equals(resp.command)) {
                response = new MsgDeleteResponse(resp);
            } else if ("msg_delete_notify".equals(resp.command)) {
                response = new MsgDeleteNotifyResponse(resp);
            } else if ("contact_delete".equals(resp.command)) {
                response = new ConversationDeleteResponse(resp);
            } else if ("contact_delete_notify".equals(resp.command)) {
                response = new ConversationDeleteNotifyResponse(resp);
            } else if ("msg_receipt_ack".equals(resp.command)) {
                response = new SimpleResponse(resp);
            } else if ("msg_receipt_ack_notify".equals(resp.command)) {
                response = new MsgReceiptAckNotifyResponse(resp);
            } else if ("receipt_detail".equals(resp.command)) {
                response = new MsgReceiptDetailResponse(resp);
            } else if ("verify_read_ack".equals(resp.command)) {
                response = new SimpleResponse2(resp);
            } else if ("verify_read_ack_notify".equals(resp.command)) {
                response = new VerifyReadAckNotifyResponse(resp);
            }
        } else if ("event".equals(resp.superCommand)) {
            // event相关
            if ("event_request".equals(resp.command)) {
                // event_request applies the same type rule as tmsg_request. Only "R" and "A"
                // produce an object here, and any other type returns null without dispatch.
                if ("R".equals(resp.type)) {
                    response = new PublicMsgReadAckNotify(resp);
                } else if ("A".equals(resp.type)) {
                    response = new PlainResponse2(resp);
                }
            } else if ("event_notify".equals(resp.command)) {
                // event_notify has no type check. Every event_notify reply builds
                // CorpEventNotifyResponse.
                response = new CorpEventNotifyResponse(resp);
            }
        } else if ("imagesvr".equals(resp.superCommand)) {
            // image相关
            response = new ImageSrvResponse(resp);
        } else if ("voicesvr".equals(resp.superCommand)) {
            // 上传下载相关
            response = new BinaryResponse(resp);
        } else if ("voice".equals(resp.superCommand)) {
            // asr相关
            if ("asr".equals(resp.command)) {
                // The imagesvr and voicesvr branches above wrap every reply whatever its command.
                // voice, by contrast, only parses asr and returns null for anything else.
                response = new VoiceAsrResponse(resp);
            }
        } else if ("group".equals(resp.superCommand)) {
            // 圈子相关
            if ("notify".equals(resp.command)) {
                // In the group branch, a name with _notify and the same name without it are
                // different commands with different classes, for example delete_member_notify and
                // delete_member. Since the whole string is compared, the order of these checks
                // does not matter.
                response = new EmptyResponse(resp);
            } else if ("info_notify".equals(resp.command)) {
                response = new GroupCorpResponse(resp);
            } else if ("join".equals(resp.command)) {
                response = new PassthroughResponse(resp);
            } else if ("join_notify".equals(resp.command)) {
                response = new JoinNotifyResponse(resp);
            } else if ("get".equals(resp.command)) {
                response = new GroupDetailResponse(resp);
            } else if ("join_ack".equals(resp.command)) {
                response = new GroupJoinAckResponse(resp);
            } else if ("join_ack_notify".equals(resp.command)) {
                response = new GroupSysMsgJoinAckNotifyResponse(resp);
            } else if ("quit".equals(resp.command)) {
                response = new GroupQuitResponse(resp);
            } else if ("get_member".equals(resp.command)) {
                response = new GroupMemberIdsResponse(resp);
            } else if ("get_monicker".equals(resp.command)) {
                response = new GroupMembersResponse(resp);
            } else if ("delete_member_notify".equals(resp.command)) {
                response = new GroupDeleteMemberNotifyResponse(resp);
            } else if ("delete_member".equals(resp.command)) {
                response = new DeleteMemberResponse(resp);
            } else if ("add_manager_notify".equals(resp.command)) {
                response = new AddManagerResponse(resp);
            } else if ("delete_manager_notify".equals(resp.command)) {
                response = new DeleteManagerResponse(resp);
            } else if ("transfer_notify".equals(resp.command)) {
                response = new GroupTransferNotifyResponse(resp);
            } else if ("transfer_ack".equals(resp.command)) {
                response = new GroupTransferAckResponse(resp);
            } else if ("transfer_ack_notify".equals(resp.command)) {
                response = new GroupSysMsgTransferAckNotifyResponse(resp);
            } else if ("find".equals(resp.command)) {
                // find under group builds GroupInfoResponse, while find under friend builds
                // ImidResponse.
                response = new GroupInfoResponse(resp);
            } else if ("transfer_success_notify".equals(resp.command)) {
                response = new GroupOwnerChangeResponse(resp);
            } else if ("set_msg_scheme".equals(resp.command)) {
                response = new GroupSetMsgSchemeResponse(resp);
            } else if ("disband_notify".equals(resp.command)) {
                response = new DisbandNotifyResponse(resp);
            } else if ("add_member_notify".equals(resp.command)) {
                response = new GroupAddMemberNotifyResponse(resp);
            } else if ("set_info_notify".equals(resp.command)) {
                response = new GroupSetInfoNotifyResponse(resp);
            } else if ("personal_notify".equals(resp.command)) {
                response = new GroupInfoResponse2(resp);
            } else if ("quit_notify".equals(resp.command)) {
                // quit_notify here builds SysMessageResponse, while under topic it builds
                // TopicQuitNotifyResponse.
                response = new SysMessageResponse(resp);
            } else if ("create".equals(resp.command)) {
                response = new GroupCreateResponse(resp);
            } else if ("transfer".equals(resp.command)) {
                response = new PlainResponse(resp);
            } else if ("set_info".equals(resp.command)) {
                response = new GroupSetInfoResponse(resp);
            } else if ("set_card2".equals(resp.command)) {
                response = new GroupSetCard2Response(resp);
            } else if ("add_manager".equals(resp.command)) {
                response = new GroupAddManagerResponse(resp);
            } else if ("delete_manager".equals(resp.command)) {
                response = new GroupDeleteManagerResponse(resp);
            } else if ("query_create".equals(resp.command)) {
                // query_create builds CountResponse. Group commands not listed in this branch fall
                // through to a null result.
                response = new CountResponse(resp);
            } else if ("add_member".equals(resp.command)) {
                response = new GroupAddMemberResponse(resp);
            } else if ("get_card".equals(resp.command)) {
                // 群成员名牌相关
                response = new GroupGetCardResponse(resp);
            } else if ("get_card2".equals(resp.command)) {
                // 批量群成员名牌相关
                response = new GroupGetCard2Response(resp);
            } else if ("card_change_notify".equals(resp.command)) {
                // 群成名牌信息变更
                response = new GroupCardChangeNotifyResponse(resp);
            }
        } else if ("config".equals(resp.superCommand)) {
            // 配置相关
            if ("get_static_config".equals(resp.command)) {
                response = new GetStaticConfigResponse(resp);
            } else if ("get_static_config_list".equals(resp.command)) {
                response = new GetStaticConfigListResponse(resp);
            } else if ("get_dynamic_config".equals(resp.command)) {
                response = new GetDynamicConfigResponse(resp);
            }
        } else if ("topic".equals(resp.superCommand)) {
            // 圈子相关
            if ("create".equals(resp.command)) {
                // Topic reuses several group command names, such as create, add_member, quit,
                // transfer and join. The superCommand keeps them apart, so a topic create builds
                // TopicCreateResponse and a group create builds GroupCreateResponse.
                response = new TopicCreateResponse(resp);
            } else if ("create_notify".equals(resp.command)) {
                response = new TopicInfoNotifyResponse(resp);
            } else if ("add_member".equals(resp.command)) {
                response = new TopicAddMemberResponse(resp);
            } else if ("add_member_notify".equals(resp.command)) {
                response = new TopicAddTopicNotifyResponse(resp);
            } else if ("delete_member".equals(resp.command)) {
                // delete_member under topic builds TopicAckResponse, unlike DeleteMemberResponse
                // under group.
                response = new TopicAckResponse(resp);
            } else if ("delete_member_notify".equals(resp.command)) {
                response = new TopicDeleteMemberNotifyResponse(resp);
            } else if ("set_info".equals(resp.command)) {
                response = new TopicSetInfoResponse(resp);
            } else if ("set_info_notify".equals(resp.command)) {
                response = new TopicSetInfoNotifyResponse(resp);
            } else if ("get".equals(resp.command)) {
                response = new TopicGetResponse(resp);
            } else if ("get_member".equals(resp.command)) {
                // get_member under topic builds TopicGetMemberResponse, while under group it
                // builds GroupMemberIdsResponse and under multimedia MultimediaGetMemberResponse.
                response = new TopicGetMemberResponse(resp);
            } else if ("batch_get".equals(resp.command)) {
                response = new TopicBatchGetResponse(resp);
            } else if ("get_msg_scheme".equals(resp.command)) {
                response = new TopicGetMsgSchemeResponse(resp);
            } else if ("set_msg_scheme".equals(resp.command)) {
                response = new PlainResponse3(resp);
            } else if ("personal_notify".equals(resp.command)) {
                response = new TopicPersonalNotifyResponse(resp);
            } else if ("quit".equals(resp.command)) {
                response = new TopicQuitResponse(resp);
            } else if ("quit_notify".equals(resp.command)) {
                response = new TopicQuitNotifyResponse(resp);
            } else if ("batch_get_msg_scheme".equals(resp.command)) {
                response = new TopicBatchGetMsgSchemeResponse(resp);
            } else if ("get_latest_topics".equals(resp.command)) {
                // 圈子批量拉取
                response = new TopicBatchGetResponse2(resp);
            } else if ("batch_get_members".equals(resp.command)) {
                // 圈子成员批量拉取
                response = new TopicBatchGetMemberResponse(resp);
            } else if ("server_modify_info_notify".equals(resp.command)) {
                // 公号信息变更推送
                response = new TopicServerModifyInfoNotifyResponse(resp);
            } else if ("join".equals(resp.command)) {
                // 加入公号回包
                response = new TopicStatusResponse(resp);
            } else if ("join_notify".equals(resp.command)) {
                // 加入公号通知他人
                response = new TopicAddNotifyResponse(resp);
            } else if ("transfer".equals(resp.command)) {
                // 转让公号加入订阅关系
                response = new PlainAckResponse(resp);
            } else if ("transfer_notify".equals(resp.command)) {
                // 转让公号信息通知他人
                response = new TopicTransferNotifyResponse(resp);
            }
        } else if ("appcenter".equals(resp.superCommand)) {
            // APP消息中心
            if ("get_latest_appcenters".equals(resp.command)) {
                // 全量拉取
                response = new AppCenterLatestResponse(resp);
            } else if ("appcenter_read_ack_notify".equals(resp.command)) {
                // 同步已读消息
                response = new AppCenterReadAckNotifyResponse(resp);
            } else if ("appcenter_notify".equals(resp.command)) {
                // 增量推送
                response = new AppCenterNotifyResponse(resp);
            }
        } else if ("multimedia".equals(resp.superCommand)) {
            // 音视频相关
            if ("create".equals(resp.command)) {
                // Multimedia parses twenty commands, each with its own class, in
                // request-and-notify pairs where a notify exists. Any other multimedia command
                // returns null.
                response = new MultimediaCreateResponse(resp);
            } else if ("create_notify".equals(resp.command)) {
                response = new MultimediaCreateNotifyResponse(resp);
            } else if ("cancel".equals(resp.command)) {
                response = new MultimediaCancelResponse(resp);
            } else if ("cancel_notify".equals(resp.command)) {
                response = new MultimediaCancelNotifyResponse(resp);
            } else if ("add_member".equals(resp.command)) {
                response = new MultimediaAddMemberResponse(resp);
            } else if ("add_member_notify".equals(resp.command)) {
                response = new MultimediaAddMemberNotifyResponse(resp);
            } else if ("join".equals(resp.command)) {
                response = new MultimediaJoinResponse(resp);
            } else if ("join_notify".equals(resp.command)) {
                response = new MultimediaJoinNotifyResponse(resp);
            } else if ("leave".equals(resp.command)) {
                response = new MultimediaLeaveResponse(resp);
            } else if ("leave_notify".equals(resp.command)) {
                response = new MultimediaLeaveNotifyResponse(resp);
            } else if ("reject".equals(resp.command)) {
                response = new MultimediaRejectResponse(resp);
            } else if ("reject_notify".equals(resp.command)) {
                response = new MultimediaRejectNotifyResponse(resp);
            } else if ("query_confsta".equals(resp.command)) {
                response = new MultimediaQueryConfStaResponse(resp);
            } else if ("get_member".equals(resp.command)) {
                response = new MultimediaGetMemberResponse(resp);
            } else if ("transfer".equals(resp.command)) {
                response = new MultimediaTransferResponse(resp);
            } else if ("status".equals(resp.command)) {
                response = new MultimediaStatusResponse(resp);
            } else if ("status_notify".equals(resp.command)) {
                response = new MultimediaStatusNotifyResponse(resp);
            } else if ("query_conf_list".equals(resp.command)) {
                response = new MultimediaQueryConfListResponse(resp);
            } else if ("query_usrconf".equals(resp.command)) {
                response = new MultimediaQueryUsrConfResponse(resp);
            } else if ("id_alloc".equals(resp.command)) {
                response = new MultimediaIdAllocResponse(resp);
            }
        } else if ("luckymoney".equals(resp.superCommand)) {
            // 红包相关
            if ("pay_notify_new".equals(resp.command)) {
                // Only these three luckymoney commands are parsed. Any other luckymoney command
                // returns null.
                response = new PayNotifyResponse(resp);
            } else if ("open_notify_new".equals(resp.command)) {
                response = new OpenNotifyResponse(resp);
            } else if ("finish_notify".equals(resp.command)) {
                response = new FinishNotifyResponse(resp);
            }
        } else if ("app".equals(resp.superCommand)) {
            // app相关
            if ("msg_push_notify".equals(resp.command)) {
                // The app branch parses five commands. Any other app command returns null.
                response = new AppMsgPushNotifyResponse(resp);
            } else if ("msg_route".equals(resp.command)) {
                response = new AppMsgRouteResponse(resp);
            } else if ("msg_read_ack".equals(resp.command)) {
                response = new PlainResponse5(resp);
            } else if ("msg_read_ack_notify".equals(resp.command)) {
                response = new AppMsgReadAckNotifyResponse(resp);
            } else if ("get_group_app_contacts".equals(resp.command)) {
                response = new GroupAppContactsResponse(resp);
            }
        } else if ("pin".equals(resp.superCommand)) {
            if ("changed_session_list".equals(resp.command)) {
                // changed_session_list is the only pin command with its own class. The other three
                // listed below share one class.
                response = new PinChangeSessionListResponse(resp);
            } else if ("event_list_sync".equals(resp.command)) {
                // event_list_sync, change_notify and event_user_del all build
                // PinEventListResponse, so the three are parsed the same way and differ only in
                // their command text.
                response = new PinEventListResponse(resp);
            } else if ("change_notify".equals(resp.command)) {
                response = new PinEventListResponse(resp);
            } else if ("event_user_del".equals(resp.command)) {
                response = new PinEventListResponse(resp);
            }

        } else if ("device".equals(resp.superCommand)) {
            if ("event".equals(resp.command)) {
                // Under device, anything besides event and event_notify returns null. A
                // superCommand outside every branch above also leaves response null.
                response = new DeviceEventResponse(resp);
            } else if ("event_notify".equals(resp.command)) {
                response = new DeviceEventNotifyResponse(resp);
            }
        }

        // Only recognised responses reach listeners. The key is taken from the parsed object's
        // superCommand and command fields, not from resp. The transactions waiting on the channel
        // (a message's verify, a history diff) get them too.
        if (response != null) {
            dispatchToListeners(response, cmd);
            // The transaction channel is reached only after every listener has returned. If a
            // listener throws, this call does not happen.
            TransactionChannel.getInstance().dispatchResponse(response, cmd);
        }
        // The parsed object is returned after dispatch, so the caller sees any changes made by
        // listeners. Null tells the caller the reply was not recognised.
        return response;
    }

    /**
     * 将服务器返回结果的监听器们，继续处理来自服务器返回的结果
     *
     * @param object 实现CommandListener的类
     */
    public void registerListener(Object object) {
        // Any object can be passed. Null, or an object that does not implement CommandListener, is
        // ignored without error.
        if (object instanceof CommandListener) {
            CommandListener listener = (CommandListener) object;
            // The listener supplies its own keys. Each must be in the "superCommand:command" form
            // that dispatchToListeners builds, or it will never match.
            List<String> cmdNames = listener.getCommandNames();
            // A null list registers nothing, and an empty list has the same effect.
            if (cmdNames != null) {
                for (String cmdName : cmdNames) {
                    // For a key already in the map, the listener is appended unless the list
                    // already contains it, by equals. Registering the same object twice, or giving
                    // a names list that repeats a key, therefore adds it only once. For example,
                    // if A and then B both name "msg:msg_notify", the list becomes [A, B].
                    if (listeners.get(cmdName) != null) {
                        List<CommandListener> list = listeners.get(cmdName);
                        if (!list.contains(listener)) {
                            list.add(listener);
                        }
                    } else {
                        // The first listener for a key creates that key's list, and later
                        // listeners append to it, so call order stays equal to registration order.
                        List<CommandListener> list = new ArrayList<CommandListener>();
                        list.add(listener);
                        listeners.put(cmdName, list);
                    }
                }
            }
        }
    }

}
