/*
 * Builds the contact query request that asks the server for contact details. A constructor fixes
 * what to ask about: a contact list (optionally with a level) or a list of chat group ids. Each
 * constructor also adds the current account uid as a parameter. buildContent then writes one query
 * element whose attributes hold a semicolon-separated field list chosen by level and the matching
 * id list. When the user has a current corp, it also adds staff timestamps, the device id and the
 * bind key. Level picks the field set, while isGroup and the members or groupIds lists pick whose
 * ids are sent.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 好友获取详情
 */
public class ContactQueryCommand extends ContactCommand {
    private final boolean enabled = false;
    //  好友列表，包含imId和staffTimestamp标志集合
    private List<com.baidu.hi.entity.Contact> members;
    //  好友聊天组Id集合
    private List<Long> groupIds;
    //  电话号码
    private List<String> phones;
    //  拉取聊天组成员标志
    private boolean isGroup;
    // 需要拉取的好友信息用level去判断
    // -1 旧逻辑，配置所有需要的字段
    // 0 只有status和cli_type状态
    // [1, 2, 3, 4, 5, 6, 7] 对应的字段请求
    // <下方有每个level代表的字段说明>
    private int level = -1;

    /**
     * Shared by every public constructor, so all queries use command query, version 4.0, and carry
     * the uid parameter.
     */
    private ContactQueryCommand(final String commandName) {
        super(commandName, "4.0");
        addUid();
    }

    /**
     * 拉取好友信息命令构造函数
     * @param members     好友列表
     */
    public ContactQueryCommand(final List<com.baidu.hi.entity.Contact> members) {
        // Leaves level at -1, so members' imIds are sent with the default branch's full field
        // list.
        this("query");
        this.members = members;
    }

    /**
     * 拉取好友信息命令构造函数
     * @param members     好友列表
     * @param level     类型
     */
    public ContactQueryCommand(final List<com.baidu.hi.entity.Contact> members, final int level) {
        // Level 0 to 7 selects a fixed field set; any other value behaves like -1.
        this("query");
        this.members = members;
        this.level = level;
    }


    /**
     * 拉取好友信息命令构造函数
     * @param groupIds     好友的群id列表
     * @param isGroup      用于区分是好友请求还是聊天组
     */
    public ContactQueryCommand(final List<Long> groupIds, final boolean isGroup) {
        // Leaves level at -1 and members null, so the default branch runs and sends these group
        // ids with a zero staff timestamp for each.
        this("query");
        this.isGroup = isGroup;
        this.groupIds = groupIds;
    }

    /**
     * Every case builds its lists the same way: append each item followed by a semicolon, then
     * delete the final character if anything was appended. With members whose imIds are 11 and 22
     * and whose staffTimestamps are 5 and 0, id becomes "11;22" and staff_timestamp becomes "5;0".
     * An empty or null list gives an empty attribute.
     */
    @Override
    protected String buildContent() {
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            s.startTag(null, "query");

            // tmpAyas collects staff timestamps in step with tmpIds, one entry per id, so the two
            // lists stay aligned by position.
            final StringBuilder fields = new StringBuilder();
            final StringBuilder tmpIds = new StringBuilder();
            final StringBuilder tmpAyas = new StringBuilder();

            // Cases differ in the fields requested, the id source (imId, baiduId or group id) and
            // whether timestamps and corp attributes are sent.
            switch (level) {
                case 1: {
                    // 1.配置提供的字段：
                    fields.append("baiduid").append(";").append("status").append(";").append("nickname")
                            .append(";").append("head").append(";").append("name").append(";")
                            .append("baiduer_info").append(";")
                            .append("personal_comment").append(";").append("cli_type")
                            .append(";").append("psp_status").append(";").append("friendee_relation")
                            .append(";").append("corp_relation");
                    s.attribute(null, "fields", fields.toString());

                    // 2.填充需要拉取的id列表，基础数据模式，拉取的是聊天组id
                    if (isGroup) {
                        // With the shown constructors, isGroup is true only when level is -1, so
                        // in cases 1 to 4 only the members branch actually runs.
                        if (groupIds != null) {
                            for (final Long cid : groupIds) {
                                tmpIds.append(cid).append(";");
                                tmpAyas.append(0).append(";");
                            }
                        }
                    } else {
                        if (members != null) {
                            for (final com.baidu.hi.entity.Contact contact : members) {
                                // A null entry in members throws NullPointerException here, which
                                // the catch below does not cover, so it reaches the caller.
                                tmpIds.append(contact.imId).append(";");
                                tmpAyas.append(contact.staffTimestamp).append(";");
                            }
                        }
                    }
                    if (tmpIds.length() > 0) {
                        //去掉最后一个分号
                        tmpIds.deleteCharAt(tmpIds.length() - 1);
                    }
                    if (tmpAyas.length() > 0) {
                        //去掉最后一个分号
                        tmpAyas.deleteCharAt(tmpAyas.length() - 1);
                    }

                    s.attribute(null, "id", tmpIds.toString());
                    // Corp-only attributes: staff timestamps aligned with the ids, the device id
                    // and the bind key. Outside a corp, level 1 carries only fields and id.
                    if (CorpLogic.getInstance().hasCurrentCorp()) {
                        s.attribute(null, "staff_timestamp", tmpAyas.toString());

                        s.attribute(null, "bind_device_id", PreferenceUtil.getDeviceId());
                        // A null bind key is sent as an empty string, so the attribute is present
                        // whenever the corp branch runs.
                        s.attribute(null, "bind_key", (AccountManager.getInstance().getBindKey()== null) ? "" : AccountManager.getInstance().getBindKey());
                    }
                    break;
                }

                // Level 2 asks only for comment, client type and passport status, so no timestamps
                // are collected and no corp attributes are sent.
                case 2: {
                    // 1.配置提供的字段：
                    fields.append("personal_comment").append(";")
                            .append("cli_type")
                            .append(";").append("psp_status");
                    s.attribute(null, "fields", fields.toString());

                    // 2.填充需要拉取的id列表，基础数据模式，拉取的是聊天组id
                    if (isGroup) {
                        if (groupIds != null) {
                            for (final Long cid : groupIds) {
                                tmpIds.append(cid).append(";");
                            }
                        }
                    } else {
                        if (members != null) {
                            for (final com.baidu.hi.entity.Contact contact : members) {
                                tmpIds.append(contact.imId).append(";");
                            }
                        }
                    }
                    if (tmpIds.length() > 0) {
                        //去掉最后一个分号
                        tmpIds.deleteCharAt(tmpIds.length() - 1);
                    }

                    s.attribute(null, "id", tmpIds.toString());
                    break;
                }

                // Level 3 asks for profile details. Like level 2, it sends ids without timestamps
                // or corp attributes.
                case 3: {
                    // 1.配置提供的字段：
                    fields.append("phone").append(";")
                            .append("birthday")
                            .append(";").append("personal_desc").append(";")
                            .append("sex").append(";").append("email").append(";")
                            .append("head");
                    s.attribute(null, "fields", fields.toString());

                    // 2.填充需要拉取的id列表，基础数据模式，拉取的是聊天组id
                    if (isGroup) {
                        if (groupIds != null) {
                            for (final Long cid : groupIds) {
                                tmpIds.append(cid).append(";");
                            }
                        }
                    } else {
                        if (members != null) {
                            for (final com.baidu.hi.entity.Contact contact : members) {
                                tmpIds.append(contact.imId).append(";");
                            }
                        }
                    }
                    if (tmpIds.length() > 0) {
                        //去掉最后一个分号
                        tmpIds.deleteCharAt(tmpIds.length() - 1);
                    }

                    s.attribute(null, "id", tmpIds.toString());
                    break;
                }

                case 4: {
                    // 1.配置提供的字段：
                    if (CorpLogic.getInstance().hasCurrentCorp()) {
                        // Outside a corp, level 4 writes no fields attribute at all, though ids
                        // are still sent and timestamps are collected.
                        fields.append("baiduid").append(";").append("staff_detail");
                        s.attribute(null, "fields", fields.toString());
                    }
                    // 2.填充需要拉取的id列表，基础数据模式，拉取的是聊天组id
                    if (isGroup) {
                        if (groupIds != null) {
                            for (final Long cid : groupIds) {
                                tmpIds.append(cid).append(";");
                                tmpAyas.append(0).append(";");
                            }
                        }
                    } else {
                        if (members != null) {
                            for (final com.baidu.hi.entity.Contact contact : members) {
                                tmpIds.append(contact.imId).append(";");
                                tmpAyas.append(contact.staffTimestamp).append(";");
                            }
                        }
                    }
                    if (tmpIds.length() > 0) {
                        //去掉最后一个分号
                        tmpIds.deleteCharAt(tmpIds.length() - 1);
                    }
                    if (tmpAyas.length() > 0) {
                        //去掉最后一个分号
                        tmpAyas.deleteCharAt(tmpAyas.length() - 1);
                    }
                    s.attribute(null, "id", tmpIds.toString());

                    if (CorpLogic.getInstance().hasCurrentCorp()) {
                        s.attribute(null, "staff_timestamp", tmpAyas.toString());

                        s.attribute(null, "bind_device_id", PreferenceUtil.getDeviceId());
                        s.attribute(null, "bind_key", (AccountManager.getInstance().getBindKey()== null) ? "" : AccountManager.getInstance().getBindKey());
                    }
                    break;
                }

                // Level 5 identifies contacts by baiduId instead of imId and ignores isGroup and
                // groupIds. It also marks the ids as user names with is_uname.
                case 5: {
                    // 1.配置提供的字段：
                    fields.append("nickname").append(";")
                            .append("personal_comment")
                            .append(";").append("phone").append(";")
                            .append("head")
                            .append(";").append("info_open_level").append(";")
                            .append("friendly_level");
                    s.attribute(null, "fields", fields.toString());

                    // 2.填充需要拉取的id列表，百度uid模式
                    if (members != null) {
                        // Only members is read here, so a query built from group ids sends an
                        // empty baiduid.
                        for (final com.baidu.hi.entity.Contact contact : members) {
                            tmpIds.append(contact.baiduId).append(";");
                        }
                    }
                    if (tmpIds.length() > 0) {
                        //去掉最后一个分号
                        tmpIds.deleteCharAt(tmpIds.length() - 1);
                    }
                    s.attribute(null, "baiduid", tmpIds.toString());
                    s.attribute(null, "is_uname", "true");
                    break;
                }

                // Levels 6, 7 and 0 always take imIds from members and never look at groupIds or
                // add timestamps.
                case 6: {
                    // 1.配置提供的字段：
                    fields.append("baiduid").append(";").append("baiduer_info").append(";")
                            .append("corp_relation");
                    s.attribute(null, "fields", fields.toString());

                    // 2.填充需要拉取的id列表
                    if (members != null) {
                        for (final com.baidu.hi.entity.Contact contact : members) {
                            tmpIds.append(contact.imId).append(";");
                        }
                    }
                    if (tmpIds.length() > 0) {
                        //去掉最后一个分号
                        tmpIds.deleteCharAt(tmpIds.length() - 1);
                    }
                    s.attribute(null, "id", tmpIds.toString());
                    break;
                }

                // Level 7 requests relation, presence and client fields, with no corp attributes.
                case 7: {
                    // 1.配置提供的字段：
                    fields.append("baiduid").append(";").append("friendee_relation").append(";")
                            .append("status").append(";").append("psp_status").append(";")
                            .append("cli_type")
                            .append(";").append("corp_relation");
                    s.attribute(null, "fields", fields.toString());

                    // 2.填充需要拉取的id列表
                    if (members != null) {
                        for (final com.baidu.hi.entity.Contact contact : members) {
                            tmpIds.append(contact.imId).append(";");
                        }
                    }
                    if (tmpIds.length() > 0) {
                        //去掉最后一个分号
                        tmpIds.deleteCharAt(tmpIds.length() - 1);
                    }
                    s.attribute(null, "id", tmpIds.toString());
                    break;
                }

                // Level 0 asks only for status and client type, giving the smallest field set.
                case 0: {
                    fields.append("status").append(";").append("cli_type");
                    s.attribute(null, "fields", fields.toString());

                    // 2.填充需要拉取的id列表
                    if (members != null) {
                        for (final com.baidu.hi.entity.Contact contact : members) {
                            tmpIds.append(contact.imId).append(";");
                        }
                    }
                    if (tmpIds.length() > 0) {
                        //去掉最后一个分号
                        tmpIds.deleteCharAt(tmpIds.length() - 1);
                    }
                    s.attribute(null, "id", tmpIds.toString());
                    break;
                }
                // Used for level -1 and any unknown level. It is the only branch that writes the
                // phones and is_phone attributes.
                default: {
                    // 1.配置提供的字段：
                    // 1.1有手机号时只请求baiduid和name
                    if (phones != null && phones.size() > 0) {
                        // When phones has entries, only baiduid and name are requested, whether or
                        // not a corp is current.
                        fields.append("baiduid").append(";").append("name");
                    } else {
                        if (CorpLogic.getInstance().hasCurrentCorp()) {
                            // Corp users get baiduer_info and corp_relation at the end of the
                            // list. Others get friendee_relation instead, and the rest of the list
                            // is the same.
                            fields.append("baiduid").append(";").append("status").append(";")
                                    .append("personal_comment")
                                    .append(";").append("nickname").append(";").append("phone")
                                    .append(";").append("head")
                                    .append(";").append("name").append(";").append("birthday")
                                    .append(";").append("personal_desc")
                                    .append(";").append("sex").append(";").append("cli_type")
                                    .append(";").append("email")
                                    .append(";").append("psp_status").append(";")
                                    .append("baiduer_info").append(";").append("corp_relation");
                        }else{
                            fields.append("baiduid").append(";").append("status").append(";")
                                    .append("personal_comment")
                                    .append(";").append("nickname").append(";").append("phone")
                                    .append(";").append("head")
                                    .append(";").append("name").append(";").append("birthday")
                                    .append(";").append("personal_desc")
                                    .append(";").append("sex").append(";").append("cli_type")
                                    .append(";").append("email")
                                    .append(";").append("psp_status").append(";")
                                    .append("friendee_relation");
                        }

                    }
                    s.attribute(null, "fields", fields.toString());

                    // 2.填充需要拉取的id列表，基础数据模式，拉取的是聊天组id
                    if (isGroup) {
                        // Each group id gets a 0 timestamp, so tmpAyas keeps one entry per id.
                        if (groupIds != null) {
                            for (final Long cid : groupIds) {
                                tmpIds.append(cid).append(";");
                                tmpAyas.append(0).append(";");
                            }
                        }
                    } else {
                        if (members != null) {
                            for (final com.baidu.hi.entity.Contact contact : members) {
                                tmpIds.append(contact.imId).append(";");
                                tmpAyas.append(contact.staffTimestamp).append(";");
                            }
                        }
                    }
                    if (tmpIds.length() > 0) {
                        //去掉最后一个分号
                        tmpIds.deleteCharAt(tmpIds.length() - 1);
                    }
                    if (tmpAyas.length() > 0) {
                        //去掉最后一个分号
                        tmpAyas.deleteCharAt(tmpAyas.length() - 1);
                    }

                    s.attribute(null, "id", tmpIds.toString());

                    // 3.传递需要拉取的手机号列表
                    final StringBuilder phoneIds = new StringBuilder();
                    // For phones "a" and "b" the attribute is "a;b". With none, it is still
                    // written as an empty string.
                    if (phones != null && phones.size() > 0) {
                        for (final String phone : phones) {
                            phoneIds.append(phone).append(";");
                        }
                    }
                    if (phoneIds.length() > 0) {
                        //去掉最后一个分号
                        phoneIds.deleteCharAt(phoneIds.length() - 1);
                    }
                    s.attribute(null, "phones", phoneIds.toString());
                    // is_phone is false in this branch even when phones are sent.
                    s.attribute(null, "is_phone", "false");
                    if (CorpLogic.getInstance().hasCurrentCorp()) {
                        s.attribute(null, "staff_timestamp", tmpAyas.toString());

                        s.attribute(null, "bind_device_id", PreferenceUtil.getDeviceId());
                        s.attribute(null, "bind_key", (AccountManager.getInstance().getBindKey() == null) ? "" : AccountManager.getInstance().getBindKey());
                    }
                    break;
                }
                }

            // The query element closes after whichever case ran, and endDocument finishes the
            // output before the text is read.
            s.endTag(null, "query");
            s.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            // Serializer errors are logged and the partly written text is still returned, so the
            // body may be a truncated query element.
            LogUtil.e("ContactQueryCommand", "", e);
        }
        // Text is read before the writer is closed.
        final String content = w.toString();
        IoUtils.closeQuietly(w);
        return content;
    }

    /**
     * 增加uid字段
     */
    private void addUid() {
        // The uid comes from the current account at construction time, not at the moment the body
        // is built.
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
    }

    /**
     * Static name joining the contact category and the query command.
     */
    public static String getCommandName() {
        return "contact:query";
    }
}
