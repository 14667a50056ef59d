/*
 * Sends friend-rename and user-profile update commands to the server and handles the replies as a
 * CommandListener. updateFriendInfo keeps the new moniker and contact id in static fields, and
 * onResponse reads them when a LoginResponse arrives, writing the name into the friend database
 * and sending UI events. A ContactQueryResponse is handled only when its seq can be removed from
 * receivedResponseSeq, and its list type is taken from ContactDataLogic.requestTypes before the
 * contacts are stored.
 */
package com.baidu.hi.logic;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.ContactQueryCommand;
import com.baidu.hi.bean.command.FriendSetCommand;
import com.baidu.hi.bean.command.SetUserCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ContactQueryResponse;
import com.baidu.hi.bean.response.LoginResponse;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 个人信息类,负责个人信息所有数据存储，获取，更新等
 *
 */
public class PersonalInfoLogic implements CommandListener {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed object.
     */
    private static volatile PersonalInfoLogic instance = null;
    // 记录更改的联系人的名称
    private static String sgChangedName;
    // 记录命名的联系人的id
    private static long lgContactId;

    /**
     * Sequence numbers of ContactQueryResponse replies that onResponse will accept; removing a seq
     * on use means each seq is handled at most once.
     */
    private final HashSet<Integer> receivedResponseSeq = new HashSet<>();

    public static PersonalInfoLogic getInstance() {

        // double-checked locking
        if (instance == null) {

            synchronized (PersonalInfoLogic.class) {

                // The second check inside the lock makes two threads that both passed the first
                // check create only one instance.
                if (instance == null) {
                    instance = new PersonalInfoLogic();
                }
            }
        }

        return instance;
    }

    /**
     * 更新联系人信息（好友命名）
     */
    public void updateFriendInfo(final long userId, final Contact contact) {

        // When offline, only a text event 38 with the network error string is sent; nothing goes
        // to the server and the pending name is left unchanged.
        if (!NetworkUtil2.isConnected()) {

            String msgRes =
                HiApplication.context.getResources().getString(R.string.group_net_null);
            UIEvent.getInstance().sendTextEvent(38, msgRes);

        } else {

            LogUtil.d("PersonalInfoLogic", "updateFriendInfo " + "当前登录用户【" + userId + "】");

            // A userId of 0 is treated as having no logged-in user, so neither the command nor the
            // pending name is recorded.
            if (userId != 0) {

                // Only one pending rename is remembered; a second call before the reply overwrites
                // both fields, so the reply applies the latest name to the latest id.
                sgChangedName = contact.moniker;
                lgContactId = contact.imId;

                NetManager.getInstance().sendCommand(new FriendSetCommand(userId, contact));
            }
        }
    }

    /**
     * Returns false only when offline; it returns true even for userId 0, where nothing is sent.
     */
    public boolean updateUserInfo(final long userId, final UserAccount userAccount, final int fid) {

        if (!NetworkUtil2.isConnected()) {

            UIEvent.getInstance().sendTextEvent(65,
                HiApplication.context.getResources().getString(R.string.chat_net_null));
            LogUtil.d("PersonalInfoLogic", "updateUserInfo " + "无网络");

            return false;
        }

        LogUtil.d("PersonalInfoLogic", "updateUserInfo " + "当前登录用户【" + userId + "】");

        if (userId != 0) {

            int reqSeq = NetManager.getInstance().sendCommand(new SetUserCommand(userId, userAccount, fid));
            // The request seq goes to LoginLogic.loginRequestSeqs rather than being tracked here.
            LoginLogic.getInstance().loginRequestSeqs.add(reqSeq);
        }

        return true;
    }

    public Contact getFriendInfo(long imid) {

        return FriendManager.getInstance().getFriend(imid);
    }

    @Override
    public List<String> getCommandNames() {

        List<String> commandNames = new ArrayList<>();
        commandNames.add(FriendSetCommand.getCommandKey());
        // Both names are needed so that FriendSetCommand and ContactQueryCommand replies reach
        // onResponse.
        commandNames.add(ContactQueryCommand.getCommandName());

        return commandNames;
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {

    }

    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {

        if (response instanceof LoginResponse) {

            LoginResponse loginResponse = (LoginResponse) response;

            // On SUCCESS the friend for the stored lgContactId gets the stored moniker, is written
            // to the database, and events 34 and 4100 are sent; any other status sends event 35.
            switch (loginResponse.statusCode) {
                case SUCCESS:

                    Contact contact = FriendManager.getInstance().queryFriend(lgContactId);
                    contact.moniker = sgChangedName;
                    FriendsDBUtil.getInstance().updateFriendById(contact, lgContactId);
                    UIEvent.getInstance().sendEvent(34);
                    UIEvent.getInstance().sendEvent(4100);
                    break;

                default:
                    UIEvent.getInstance().sendEvent(35);
                    break;
            }

        } else if (response instanceof ContactQueryResponse) {

            int seq = response.seq;

            if (receivedResponseSeq.remove(seq)) {

                // Stays -1 when ContactDataLogic has no type recorded for this seq; that value is passed
                // on to the database insert unchanged.
                int nType = -1;

                // The containsKey check comes before remove, so the -1 default is kept and a null
                // Integer is never unboxed into nType.
                if (ContactDataLogic.getInstance().requestTypes.containsKey(seq)) {

                    nType = ContactDataLogic.getInstance().requestTypes.remove(seq);
                }

                ContactQueryResponse contactResponse = (ContactQueryResponse) response;

                // Only SUCCESS is acted on; any other status drops the reply, and its seq has
                // already been consumed above.
                switch (response.statusCode) {
                    case SUCCESS:

                        List<Contact> contacts = contactResponse.contactList;
                        FriendsDBUtil.getInstance().insertOrUpdateAll(contacts, nType);

                        UIEvent.getInstance().sendEvent(4101);
                        break;
                }
            }
        }
    }
}
