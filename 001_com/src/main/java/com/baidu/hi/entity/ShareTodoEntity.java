/*
 * Converts a to-do share between a hi-rm version 5 message body and a Parcelable value holding
 * title, content and taskId. toMessageXml writes four numbered items that the engine layout refers
 * to by id. fromMessage reads a parsed ArticleBlockV5 back, and parse feeds the XML through
 * MessageBodyParser first. displayMsg is not parceled; each instance loads it from a string
 * resource, so any construction needs HiApplication.context.
 */
package com.baidu.hi.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.message.richmedia.ArticleBlockV5;
import com.baidu.hi.message.richmedia.MsgEngine;
import com.baidu.hi.message.richmedia.MessageBodyParser;

public class ShareTodoEntity implements Parcelable {
    private final String displayMsg = HiApplication.context.getString(R.string.msg_reply_todo);
    private String title;
    private String content;
    private long taskId;

    public static final Creator<ShareTodoEntity> CREATOR = new Creator<ShareTodoEntity>() {
        @Override
        public ShareTodoEntity[] newArray(int size) {
            return new ShareTodoEntity[size];
        }

        @Override
        public ShareTodoEntity createFromParcel(Parcel in) {
            return new ShareTodoEntity(in) ;
        } ;
    } ;

    /**
     * noteAction goes into func_id, name is written without escaping, and robot_uid is left empty.
     */
    private void appendFuncInfo(StringBuilder builder, int id, int noteAction, String name) {
        builder.append("<func_info id=\"")
                .append(id)
                .append("\" func_id=\"")
                .append(noteAction)
                .append("\" name=\"")
                .append(name)
                .append("\" robot_uid=\"")
                .append("\"/>");
    }

    /**
     * The only helper here that escapes its value, so titles and content may contain markup
     * characters.
     */
    private void appendText(StringBuilder builder, int id, String noteTitle) {
        builder.append("<text id=\"")
                .append(id)
                .append("\" c=\"")
                .append(escapeXml(noteTitle))
                .append("\"/>");
    }

    /**
     * Both selectors share one clickUrl, and neither the label nor the URL is escaped; the to-do
     * link built by toMessageXml holds only a number after taskId=.
     */
    private void appendUrl(StringBuilder builder, int id, String noteViewNote, String clickUrl) {
        builder.append("<url id=\"")
                .append(id)
                .append("\" c=\"")
                .append(noteViewNote)
                .append("\">");
        builder.append("<selector platform=\"6\" ref=\"")
                .append(clickUrl)
                .append("\" open_type=\"S\"/>");
        builder.append("<selector platform=\"24\" ref=\"")
                .append(clickUrl)
                .append("\" open_type=\"A\"/>");
        builder.append("</url>");
    }

    /**
     * Reads the entity from a message body XML: the body is parsed as the chat shows it, then read
     * as fromMessage does.
     */
    public static ShareTodoEntity parse(String xml) {
        return fromMessage(new MessageBodyParser().parseMsgEngine(xml));
    }

    public static ShareTodoEntity fromMessage(MsgEngine chatMessage) {
        ShareTodoEntity entity = new ShareTodoEntity();
        // A null message, or one that is not hi-rm, returns an entity with null title and content
        // and taskId 0. The cast relies on isHiRm being true only for ArticleBlockV5 objects.
        if (chatMessage != null && chatMessage.isHiRm()) {
            ArticleBlockV5 articleBlockV5 = (ArticleBlockV5) chatMessage;
            entity.setTitle(articleBlockV5.getTitleItem() == null ? null : articleBlockV5.getTitleItem().getContent());
            entity.setContent(articleBlockV5.getContentItem() == null ? null : articleBlockV5.getContentItem().getContent());
            if (articleBlockV5.getClickItem() != null && !TextUtils.isEmpty(articleBlockV5.getClickItem().getSelector().ref)) {
                Uri uri = Uri.parse(articleBlockV5.getClickItem().getSelector().ref);
                try {
                    entity.setTaskId(Long.valueOf(uri.getQueryParameter("taskId")));
                } catch (NumberFormatException e) {
                    // No usable taskId: keep the default.
                }
            }
        }
        return entity;
    }

    /**
     * & is replaced first, so ampersands added by later replacements are not escaped twice; null
     * or empty input comes back unchanged.
     */
    private String escapeXml(String str) {
        if (TextUtils.isEmpty(str)) return str;
        String result = str.replaceAll("&", "&amp;");
        result = result.replaceAll("<", "&lt;");
        result = result.replaceAll(">", "&gt;");
        result = result.replaceAll("\"", "&quot;");
        result = result.replaceAll("\'", "&apos;");
        return result;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Ids link the contents to the v5 engine: 1 title, 2 content, 3 click URL, and 4 function info
     * shown in the actions bar. With taskId 0, the link ends in taskId=0.
     */
    public String toMessageXml() {
        final String title = "无标题";
        final String reciveMsg = "你收到一条待办消息，";

        StringBuilder xml = new StringBuilder();
        xml.append("<msg>");

        xml.append("<text c")
                .append("=\"")
                .append(reciveMsg)
                .append("\" ")
                .append("cfn")
                .append("=\"")
                .append(8)
                .append("\" ")
                .append("apns")
                .append("=\"")
                .append(displayMsg)
                .append("\" ")
                .append(">");

        xml.append("<contents>");
        // An empty title falls back to the placeholder, and empty content becomes an empty string.
        appendText(xml, 1, TextUtils.isEmpty(this.title) ? title : this.title);
        appendText(xml, 2, TextUtils.isEmpty(this.content) ? "" : this.content);
        appendUrl(xml, 3, "查看代办", "example://todo/?taskId=" + taskId);
        appendFuncInfo(xml, 4, 3, "代办");
        xml.append("</contents>");


        xml.append("<engines>");
        xml.append("<engine t=\"hi-rm\" v=\"5\">");
        xml.append("<title id=\"1\"/>");
        xml.append("<content id=\"2\"/>");
        xml.append("<click_url id=\"3\"/>");
        xml.append("<actions_bar>");
        xml.append("<title type=\"func_info\" id=\"4\" />");
        xml.append("</actions_bar>");
        xml.append("</engine>");
        xml.append("</engines>");

        xml.append("</text>");
        xml.append("<text c=\",请\" cfn=\"999\" /><url ref=\"https://im.example/upgrade\" c=\"下载新版客户端\" cfn=\"999\" t=\"2\" /><text c=\"查看\" cfn=\"999\" />");
        xml.append("</msg>");
        return xml.toString();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ShareNoteEntity{" +
                "apns='" + displayMsg + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", taskId=" + taskId +
                '}';
    }

    public ShareTodoEntity() {

    }

    /**
     * Reads title, content and taskId, the order writeToParcel writes them.
     */
    ShareTodoEntity(Parcel in) {
        title = in.readString();
        content = in.readString();
        taskId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(taskId);
    }
}
