/*
 * Copies the header fields of a generic response and, when it carries an XML body, turns each team
 * start tag into a TeamInfo appended to teams. Each team gets its id, name, and online and total
 * counts. A non-blank name also sets ownerFlag from whether its first character is Chinese, and a
 * pinyin displayName. A blank name is replaced by the localized default team name. A parsing error
 * is logged and ends the walk, keeping the teams read so far.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.TeamInfo;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.kx.util.UtilPinyin;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 部门response
 */
public class FriendTeamResponse extends BaseResponse {
    /**
     * Null when the source response has no XML body; otherwise a list in document order, possibly
     * empty.
     */
    public List<TeamInfo> teams;

    public FriendTeamResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        super.setLogId(response.getLogId());

        if (super.xml != null) {
            // The list must exist before create() runs, because create() appends to it.
            teams = new ArrayList<>();
            create();
        }
    }

    private void create() {
        XmlPullParser m_crtPullParser = Xml.newPullParser();
        StringReader sr = new StringReader(xml);

        try {
            m_crtPullParser.setInput(sr);
            int event = m_crtPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("team".equals(m_crtPullParser.getName())) {

                            final TeamInfo teamInfo = new TeamInfo();

                            teamInfo.teamId = getAttrInt(m_crtPullParser, "tid");
                            teamInfo.teamName = m_crtPullParser.getAttributeValue(null, "name");
                            teamInfo.onlineCount = getAttrInt(m_crtPullParser, "online");
                            teamInfo.totalCount = getAttrInt(m_crtPullParser, "total");

                            if (StringUtils2.isNotBlank(teamInfo.teamName)) {
                                // Only the first character decides the flag. For example, a name
                                // starting with a Chinese character gives ownerFlag 0, while a
                                // name like "Dev" gives 1.
                                if (ToastUtil.isChineseChar(teamInfo.teamName.charAt(0))) {
                                    teamInfo.ownerFlag = 0;
                                } else {
                                    teamInfo.ownerFlag = 1;
                                }
                                // displayName is set only for non-blank names; the fallback branch
                                // below leaves it unset.
                                teamInfo.displayName = UtilPinyin.getPinyin(teamInfo.teamName);
                            } else {
                                // The name comes from the application-wide context's resources, so
                                // it follows the current locale. ownerFlag and displayName keep
                                // their defaults in this branch.
                                teamInfo.teamName =
                                        HiApplication.context.getResources()
                                                .getString(R.string.default_team_name);
                            }
                            teams.add(teamInfo);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        //pullParser.getName()为结束标签的名字
                        break;

                    default:
                        break;
                }
                //将pullParser指到下一个事件
                event = m_crtPullParser.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            // The walk stops here, and teams added before the error stay in the list.
            LogUtil.e("FriendGetTeamResponse", "", ex);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }

    @Override
    public String toString() {
        // Prints null for the list when no body was parsed.
        return "FriendGetTeamResponse [teamList=" + (teams == null ? null : teams.toString()) + "]";
    }

}
