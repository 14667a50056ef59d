/*
 * Builds the user:set request that changes one account setting, chosen by type. The uid goes to
 * addParam. buildContent collects the attribute names and values for that type in a map, then
 * writes them by hand as <user><account .../></user>, escaping each value with
 * StringUtil.escapeXml.
 */
package com.baidu.hi.bean.command;

import android.text.TextUtils;

import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.StringUtils2;

import java.util.HashMap;
import java.util.Map;

public class SetUserCommand extends UserCommand{

    private final long uid;
    /**
     * Set only by the UserAccount constructor; every type except 5 reads it, so those types need
     * that constructor.
     */
    private UserAccount personalInfo;
    private final int type;
    /**
     * Defaults to 1 and is sent only for type 5.
     */
    private int mobileMode = 1;


    public SetUserCommand(final long uid, final int mobileMode, final int type) {
        super("set", "2.0");
        this.uid = uid;
        this.mobileMode = mobileMode;
        this.type = type;
        initParams();
    }



    public SetUserCommand(final long uid, final UserAccount personalInfo, final int type) {
        super("set", "2.0");
        this.uid = uid;
        this.personalInfo = personalInfo;
        this.type = type;
        initParams();
    }

    public static String getCommandName(){
        return "user:set";
    }

    private void initParams(){
        addParam("uid", String.valueOf(uid));
    }

    @Override
    protected String buildContent() {
        StringBuilder builder = new StringBuilder();
        builder.append("<user><account ");
        String value;
        Map<String,String> vars = new HashMap<String, String>();
        // An unmatched type adds nothing and yields <user><account /></user>.
        switch (type) {
            case 1:
                value = personalInfo.personalComment;
                // Null becomes "", so the attribute is still written; an empty comment comes out
                // as personal_comment="".
                if (!StringUtils2.isNotEmpty(value)){
                    value = "";
                }
                vars.put("personal_comment", value);
                break;
            case 2: //名称
                value = personalInfo.name;
                if (!StringUtils2.isNotEmpty(value)){
                    value = "";
                }

                vars.put("name", value);

                break;
            case 3: //昵称
                value = personalInfo.nickname;
                if (!StringUtils2.isNotEmpty(value)){
                    value = "";
                }
                vars.put("nickname", value);
                break;
            case 4: // 头像
                value = personalInfo.head;
                if (!StringUtils2.isNotEmpty(value)){
                    value = "";
                }
                vars.put("head", value);
                break;
            case 5: // 模式切换
                vars.put("mobile_mode", String.valueOf(mobileMode));
                break;
            case 6: // 性别
                // Types 6, 7 and 8 also send the account's bduss when it is non-empty.
                vars.put("sex", personalInfo.sex + "");
                //增加bduss的逻辑
                String bdussSex = personalInfo.getBduss();
                if (!TextUtils.isEmpty(bdussSex)) {
                    vars.put("bduss", bdussSex);
                }
                break;
            case 7: // 手机号
                // A null phone is stored as null; the writing loop then emits phone="".
                vars.put("phone", personalInfo.phone);
                //增加bduss的逻辑
                String bdussPhone = personalInfo.getBduss();
                if (!TextUtils.isEmpty(bdussPhone)) {
                    vars.put("bduss", bdussPhone);
                }
                break;
            case 8: // 生日
                vars.put("birthday", personalInfo.birthday + "");
              //增加bduss的逻辑
                String bdussBth = personalInfo.getBduss();
                if (!TextUtils.isEmpty(bdussBth)) {
                    vars.put("bduss", bdussBth);
                }
                break;
        }
        // HashMap iteration has no fixed order, so when bduss is present the two attributes may
        // come out in either order.
        for (String key : vars.keySet()) {
            builder.append(key);
            builder.append("=\"");
            value = vars.get(key);
            // Empty and null values both produce an empty quoted attribute.
            if (!TextUtils.isEmpty(value)) {
                builder.append(StringUtil.escapeXml(value));
            }
            builder.append("\" ");
        }
        builder.append("/></user>");
        return builder.toString();
    }
}
