/*
 * Converts a shared note between a rich-media chat message body and a Parcelable value.
 * toMessageXml builds a msg element whose contents hold numbered items, and its hi-rm-2 engine
 * layout points at those items by id. fromMessage reads a parsed ArticleBlockV2 back into title,
 * content, shareId, format and image URLs, and parse runs the XML through MessageBodyParser first.
 * Parceling carries every field except displayMsg, which each instance loads from a string
 * resource, so any construction, including from a parcel, needs HiApplication.context.
 */
package com.baidu.hi.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.message.richmedia.ArticleBlockV2;
import com.baidu.hi.message.richmedia.MsgEngine;
import com.baidu.hi.message.richmedia.MessageBodyParser;
import com.baidu.hi.message.richmedia.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ShareNoteEntity implements Parcelable {
    private final String displayMsg = HiApplication.context.getString(R.string.note_display_msg);
    private String title;
    private String content;
    private List<String> imgUrls;
    private String shareId;
    private int format;

    public ShareNoteEntity() {

    }

    /**
     * Reads title, content, shareId, format and then the image URL list, matching writeToParcel's
     * order.
     */
    ShareNoteEntity(Parcel in) {
        title = in.readString();
        content = in.readString();
        shareId = in.readString();
        format = in.readInt();
        imgUrls = new ArrayList<>();
        in.readStringList(imgUrls);
    }

    public static final Creator<ShareNoteEntity> CREATOR = new Creator<ShareNoteEntity>() {
        @Override
        public ShareNoteEntity[] newArray(int size) {
            return new ShareNoteEntity[size];
        }

        @Override
        public ShareNoteEntity createFromParcel(Parcel in) {
            return new ShareNoteEntity(in) ;
        } ;
    } ;

    /**
     * noteAction goes into func_id, name is written without escaping, and robot_uid is always left
     * empty.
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
     * The only helper here that escapes its value, so texts may contain markup characters; a title
     * a<b becomes c="a&lt;b".
     */
    private void appendText(StringBuilder builder, int id, String noteTitle) {
        builder.append("<text id=\"")
                .append(id)
                .append("\" c=\"")
                .append(escapeXml(noteTitle))
                .append("\"/>");
    }

    /**
     * Writes one url element with two selectors for the same clickUrl: platform 6 with open_type S
     * and platform 24 with A. Neither the label nor clickUrl is escaped here, so callers escape
     * what they pass in.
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
     * Only url is filled; every metadata attribute, such as md5, sizes, widths and heights, is
     * written empty, and url goes in unescaped.
     */
    private void appendImg(StringBuilder builder, int id, String url) {
        builder.append("<img id=\"")
                .append(id)
                .append("\" md5=\"")
                .append("\" t=\"")
                .append("\" n=\"")
                .append("\" o_md5=\"")
                .append("\" o_size=\"")
                .append("\" o_t=\"")
                .append("\" w=\"")
                .append("\" h=\"")
                .append("\" o_w=\"")
                .append("\" o_h=\"")
                .append("\" url=\"")
                .append(url)
                .append("\"/>");
    }

    /**
     * Reads the entity from a message body XML: the body is parsed as the chat shows it, then read
     * as fromMessage does.
     */
    public static ShareNoteEntity parse(String xml) {
        return fromMessage(new MessageBodyParser().parseMsgEngine(xml));
    }

    public static ShareNoteEntity fromMessage(MsgEngine chatMessage) {
        ShareNoteEntity entity = new ShareNoteEntity();
        // A null message, or one that is not hi-rm-2, yields an entity with null fields and format
        // 0 rather than null.
        if (chatMessage != null && chatMessage.isHiRm2()) {
            // The cast relies on isHiRm2 being true only for ArticleBlockV2 objects; any other
            // class would throw ClassCastException here.
            ArticleBlockV2 blockV2 = (ArticleBlockV2) chatMessage;
            entity.setTitle(blockV2.getTextItem() == null ? null : blockV2.getTextItem().getContent());
            entity.setContent(blockV2.getMainContentItem() == null ? null : blockV2.getMainContentItem().getContent());
            if (blockV2.getClickItem() != null && !TextUtils.isEmpty(blockV2.getClickItem().getSelector().ref)) {
                Uri uri = Uri.parse(blockV2.getClickItem().getSelector().ref);
                entity.setShareId(uri.getQueryParameter("shareId"));
                String format = uri.getQueryParameter("format");
                if (!TextUtils.isEmpty(format) && TextUtils.isDigitsOnly(format)) {
                    entity.setFormat(Integer.valueOf(format));
                }
            }
            // With no sub images, imgUrls stays null, and toMessageXml then writes no extra img
            // items.
            if (blockV2.getSubImageItems() != null) {
                List<String> imgs = new ArrayList<>();
                for (ImageItem item : blockV2.getSubImageItems()) {
                    // The URL is stored with '&' already escaped because appendImg writes it
                    // unescaped. For example, "a?x=1&y=2" becomes "a?x=1&amp;y=2".
                    String url = item.getUrl().replace("&", "&amp;");
                    imgs.add(url);
                }
                entity.setImgUrls(imgs);
            }
        }
        return entity;
    }

    /**
     * & is replaced first, so the ampersands added by the later replacements are not escaped
     * again; null or empty input comes back unchanged. For example, a<b & 'c' becomes a&lt;b &amp;
     * &apos;c&apos;.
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

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * Items and layout are linked by id: 1 function info, 2 header image, 3 title, 4 content, 5
     * click URL, 6 action URL, then one img per stored URL from 7 on. With two URLs, those images
     * get ids 7 and 8.
     */
    public String toMessageXml() {
        final String noteTitle = "收藏";
        final String noteViewNote = "查看收藏";
        final String title = "无标题";
        final String img = "https://note.im.example/imgs/title.jpg";
        final String reciveMsg = "你收到一条收藏消息，";

        StringBuilder xml = new StringBuilder();
        xml.append("<msg>");

        // The outer text element carries the receive notice in c, cfn 8 and displayMsg in apns,
        // and it wraps both contents and engines.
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
        appendFuncInfo(xml, 1, 1, noteTitle);
        appendImg(xml, 2, img);
        // An empty title falls back to the placeholder and empty content to an empty string, and
        // appendText escapes either one.
        appendText(xml, 3, TextUtils.isEmpty(this.title) ? title : this.title);
        appendText(xml, 4, TextUtils.isEmpty(this.content) ? "" : this.content);
        // shareId is escaped here because appendUrl writes clickUrl as is; a null shareId passes
        // through escapeXml and the concatenation makes the link end in shareId=null.
        appendUrl(xml, 5, noteViewNote, "example://note/?shareId=" + escapeXml(shareId));
        appendUrl(xml, 6, noteViewNote, "example://note/?shareId=" + escapeXml(shareId));

        // The ids start at 7 and count up in step with the sub_image loop below, so each layout
        // reference finds its img item.
        if (imgUrls != null) {
            for (int i = 7; i < 7 + imgUrls.size(); i++) {
                String url = imgUrls.get(i - 7);
                appendImg(xml, i, url);
            }
        }
        xml.append("</contents>");


        xml.append("<engines>");
        xml.append("<engine t=\"hi-rm-2\" v=\"2\">");
        xml.append("<top_bar>")
                .append("<title type=\"func_info\" id=\"1\" />")
                .append("<image id=\"2\" />")
                .append("</top_bar>");

        xml.append("<content_container>")
                .append("<title id=\"3\"/>");
        xml.append("<content>")
                .append("<main_content id=\"4\"/>").append("<sub_contents/>");
        xml.append("<sub_images>");
        if (imgUrls != null) {
            for (int i = 7; i < 7 + imgUrls.size(); i++) {
                xml.append("<sub_image id=\"")
                        .append(i)
                        .append("\"/>");
            }
        }
        xml.append("</sub_images>");
        xml.append(" </content>")
                .append(" </content_container>");

        xml.append("<click_url id=\"5\"/>");
        xml.append("<bottom_bar>")
                .append("<action_url id=\"6\" />")
                .append("</bottom_bar>");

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

    public void setFormat(int format) {
        this.format = format;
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
                ", imgUrls=" + imgUrls +
                ", shareId='" + shareId + '\'' +
                ", format=" + format +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(shareId);
        dest.writeInt(format);
        dest.writeStringList(imgUrls);
    }
}
