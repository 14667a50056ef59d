/*
 * Mocks server answers to three kinds of conference query: the conference list, the user's own
 * conference state and the state of given conferences. Each handle method builds a 200 "A" packet
 * that reuses the request's seq and the account uid from AccountManager2, then passes it to
 * sendDelayedPacket. The headers end with a blank line, and the body follows with its String
 * length in content-length. Only handleQueryUsrConf varies its reply, chosen by actionType. The
 * other two always answer with success. No actions are registered, and onActionChanged ignores its
 * argument.
 */
package com.baidu.hi.voice.mock;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.utils.ActionHolder;
import com.baidu.hi.utils.ActionProvider;
import com.baidu.hi.utils.PacketSender;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.multimedia.MultimediaQueryConfStateRequest;
import com.baidu.hi.voice.multimedia.MultimediaQueryUsrConfRequest;
import com.baidu.hi.voice.multimedia.QueryConfListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来Mock Query相关信息
 */

public class MockQuery extends PacketSender implements ActionProvider {
    private static volatile MockQuery sInstance;

    private final List<ActionHolder> actions;

    /**
     * Picks the reply of handleQueryUsrConf; it starts as QUERY_USR_CONF_IDEL and no method in
     * this class reassigns it, so the idle answer is the default.
     */
    private QueryActionType actionType = QueryActionType.QUERY_USR_CONF_IDEL;

    /**
     * The list stays empty, so getActions offers no triggerable actions.
     */
    private MockQuery() {
        actions = new ArrayList<>();
    }

    public static MockQuery getInstance() {
        if (null == sInstance) {
            synchronized (MockQuery.class) {
                if (null == sInstance) {
                    sInstance = new MockQuery();
                }
            }
        }
        return sInstance;
    }

    /**
     * Echoes the request's index, limit and time, but the body is a fixed conflist with two conf
     * entries whose data attributes are opaque strings; the request does not change the list
     * contents.
     */
    private String buildQueryConfListXml(QueryConfListRequest request) {
        StringBuilder stringBuilder = new StringBuilder();
        // content-length is computed from a second literal of the body, so the two literals must
        // stay character-for-character identical or the header will not match the body;
        // String.length counts chars, which equals bytes here since both literals are ASCII.
        return stringBuilder.append("multimedia 1.0 A ")
                .append(request.seq).append("\r\n")
                .append("method:").append("query_conf_list").append("\r\n")
                .append("uid:").append(AccountManager2.getInstance().getUid()).append("\r\n")
                .append("code:").append(200).append("\r\n")
                .append("index:").append(request.index).append("\r\n")
                .append("limit:").append(request.limit).append("\r\n")
                .append("time:").append(request.time).append("\r\n")
                .append("plat:").append("android").append("\r\n")
                .append("content-type:").append("text").append("\r\n")
                .append("content-length:")
                .append(("<conflist>" + "\r\n" +
                        "<conf flag=\"1\" data=\"bXVsdGltZWRpYSAxLjAgTiAyNDYNCmNpZDoxMjY1NDQNCmNvbnRlbnQtbGVuZ3RoOjIyMQ0KY29udGVudC10eXBlOnRleHQNCmlkOjgyNDQ3ODYNCm1ldGhvZDpjcmVhdGVfbm90aWZ5DQpvcmRlcl9jb25mOjANCnBsYXQ6YW5kcm9pZA0KcmluZzoxDQpzX2Jhc2Vtc2dpZDoxNTQwMTY5NzQ2NTk1NDQ2Nzg1DQp0eXBlOjENCnVpZDoxMTkyMDc3ODY4DQoNCjxjb25mZXJlbmNlPgogICAgPGludml0ZXIgaW1pZD0iMTE5MjA3Nzg2OCIgbGlkPSJ0ZXN0NGhpMTQiIG5hbWU9InRlc3Q0aGkxNCIgLz4KICAgIDxtZW1iZXJfc2V0PgogICAgICAgIDxtZW1iZXIgaW1pZD0iODI0NDc4NiIgbGlkPSJzeHljaGVuamluZyIgbmFtZT0i6ZmI6Z2W8J+Ys/CfmK3wn5iK8J+YnCIgc3RhdGU9IjAiIC8+CiAgICA8L21lbWJlcl9zZXQ+CjwvY29uZmVyZW5jZT4K\" />" + "\r\n" +
                        "<conf flag=\"1\" data=\"bXVsdGltZWRpYSAxLjAgTiA0OA0KY2lkOjEyNjc3Mg0KY29udGVudC1sZW5ndGg6MjIxDQpjb250ZW50LXR5cGU6dGV4dA0KaWQ6NTAyMDc2MTcxNQ0KbWV0aG9kOmNyZWF0ZV9ub3RpZnkNCm9yZGVyX2NvbmY6MA0KcGxhdDphbmRyb2lkDQpyaW5nOjENCnNfYmFzZW1zZ2lkOjE1NDAxNzk0ODQzMzM4MzQyNDANCnR5cGU6MA0KdWlkOjgyNDQ3ODYNCg0KPGNvbmZlcmVuY2U+CiAgICA8aW52aXRlciBpbWlkPSI4MjQ0Nzg2IiBsaWQ9InN4eWNoZW5qaW5nIiBuYW1lPSLpmYjpnZbwn5iz8J+YrfCfmIrwn5icIiAvPgogICAgPG1lbWJlcl9zZXQ+CiAgICAgICAgPG1lbWJlciBpbWlkPSIxMTkyMDc3ODY4IiBsaWQ9InRlc3Q0aGkxNCIgbmFtZT0idGVzdDRoaTE0IiBzdGF0ZT0iMCIgLz4KICAgIDwvbWVtYmVyX3NldD4KPC9jb25mZXJlbmNlPgo=\" />" + "\r\n" +
                        "</conflist>" + "\r\n").length())
                .append("\r\n\r\n")
                .append("<conflist>\r\n" +
                        "<conf flag=\"1\" data=\"bXVsdGltZWRpYSAxLjAgTiAyNDYNCmNpZDoxMjY1NDQNCmNvbnRlbnQtbGVuZ3RoOjIyMQ0KY29udGVudC10eXBlOnRleHQNCmlkOjgyNDQ3ODYNCm1ldGhvZDpjcmVhdGVfbm90aWZ5DQpvcmRlcl9jb25mOjANCnBsYXQ6YW5kcm9pZA0KcmluZzoxDQpzX2Jhc2Vtc2dpZDoxNTQwMTY5NzQ2NTk1NDQ2Nzg1DQp0eXBlOjENCnVpZDoxMTkyMDc3ODY4DQoNCjxjb25mZXJlbmNlPgogICAgPGludml0ZXIgaW1pZD0iMTE5MjA3Nzg2OCIgbGlkPSJ0ZXN0NGhpMTQiIG5hbWU9InRlc3Q0aGkxNCIgLz4KICAgIDxtZW1iZXJfc2V0PgogICAgICAgIDxtZW1iZXIgaW1pZD0iODI0NDc4NiIgbGlkPSJzeHljaGVuamluZyIgbmFtZT0i6ZmI6Z2W8J+Ys/CfmK3wn5iK8J+YnCIgc3RhdGU9IjAiIC8+CiAgICA8L21lbWJlcl9zZXQ+CjwvY29uZmVyZW5jZT4K\" />\r\n" +
                        "<conf flag=\"1\" data=\"bXVsdGltZWRpYSAxLjAgTiA0OA0KY2lkOjEyNjc3Mg0KY29udGVudC1sZW5ndGg6MjIxDQpjb250ZW50LXR5cGU6dGV4dA0KaWQ6NTAyMDc2MTcxNQ0KbWV0aG9kOmNyZWF0ZV9ub3RpZnkNCm9yZGVyX2NvbmY6MA0KcGxhdDphbmRyb2lkDQpyaW5nOjENCnNfYmFzZW1zZ2lkOjE1NDAxNzk0ODQzMzM4MzQyNDANCnR5cGU6MA0KdWlkOjgyNDQ3ODYNCg0KPGNvbmZlcmVuY2U+CiAgICA8aW52aXRlciBpbWlkPSI4MjQ0Nzg2IiBsaWQ9InN4eWNoZW5qaW5nIiBuYW1lPSLpmYjpnZbwn5iz8J+YrfCfmIrwn5icIiAvPgogICAgPG1lbWJlcl9zZXQ+CiAgICAgICAgPG1lbWJlciBpbWlkPSIxMTkyMDc3ODY4IiBsaWQ9InRlc3Q0aGkxNCIgbmFtZT0idGVzdDRoaTE0IiBzdGF0ZT0iMCIgLz4KICAgIDwvbWVtYmVyX3NldD4KPC9jb25mZXJlbmNlPgo=\" />\r\n" +
                        "</conflist>\r\n")
                .toString();
    }

    /**
     * Reports one conference with cid 0 and type 0 in the body and status 1 in the headers;
     * content-length is the char count of conf_set.
     */
    private String buildQueryUsrConfOngoingXml(MultimediaQueryUsrConfRequest request) {
        final String conf_set = "<conf_set >\r\n" +
                "<conf cid=\"0\" type=\"0\"/>\r\n" +
                "<self plat=\"android\"/>\r\n" +
                "</conf_set>\r\n";
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append("multimedia 1.0 A ")
                .append(request.seq).append("\r\n")
                .append("method:").append("query_usrconf").append("\r\n")
                .append("uid:").append(AccountManager2.getInstance().getUid()).append("\r\n")
                .append("cid:").append(0).append("\r\n")
                .append("code:").append(200).append("\r\n")
                .append("status:").append(1).append("\r\n")
                .append("plat:").append("android").append("\r\n")
                .append("content-type:").append("text").append("\r\n")
                .append("content-length:").append(conf_set.length())
                .append("\r\n\r\n")
                .append(conf_set)
                .toString();
    }

    /**
     * Builds the body before the headers because content-length needs the finished string;
     * request.entries must be non-null or the for-each throws a NullPointerException.
     */
    private String buildQueryConfStateXml(MultimediaQueryConfStateRequest request) {
        StringBuilder conf_set_stringBuilder = new StringBuilder();
        conf_set_stringBuilder.append("<conflist>\r\n");
        // Each requested conference gets one conf line with status fixed at 1, whatever its real
        // state; with no entries the body is just "<conflist>\r\n</conflist>\r\n", so
        // content-length is 12 + 13 = 25.
        for (Conference entry : request.entries) {
            conf_set_stringBuilder.append("<conf cid=\"")
                    .append(entry.cid)
                    .append("\"")
                    .append(" status=\"")
                    .append(1)
                    .append("\"")
                    .append(" />\r\n");
        }
        conf_set_stringBuilder.append("</conflist>\r\n");
        String conf_stateList = conf_set_stringBuilder.toString();
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append("multimedia 1.0 A ")
                .append(request.seq).append("\r\n")
                .append("method:").append("query_confsta").append("\r\n")
                .append("uid:").append(AccountManager2.getInstance().getUid()).append("\r\n")
                .append("code:").append(200).append("\r\n")
                .append("plat:").append("android").append("\r\n")
                .append("content-type:").append("text").append("\r\n")
                .append("content-length:").append(conf_stateList.length())
                .append("\r\n\r\n")
                .append(conf_stateList)
                .toString();
    }

    /**
     * Same layout as the idle answer, an empty conf_set body, but with status 3 in the headers.
     */
    private String buildNoPermissionXml(MultimediaQueryUsrConfRequest request) {
        final String conf_set = "<conf_set />\r\n";
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append("multimedia 1.0 A ")
                .append(request.seq).append("\r\n")
                .append("method:").append("query_usrconf").append("\r\n")
                .append("uid:").append(AccountManager2.getInstance().getUid()).append("\r\n")
                .append("cid:").append(0).append("\r\n")
                .append("code:").append(200).append("\r\n")
                .append("status:").append(3).append("\r\n")
                .append("plat:").append("android").append("\r\n")
                .append("content-type:").append("text").append("\r\n")
                .append("content-length:").append(conf_set.length())
                .append("\r\n\r\n")
                .append(conf_set)
                .toString();
    }

    /**
     * Empty conf_set with status 0; the body "<conf_set />\r\n" is 12 visible chars plus CRLF, so
     * content-length is 14.
     */
    private String buildIdleXml(MultimediaQueryUsrConfRequest request) {
        final String conf_set = "<conf_set />\r\n";
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append("multimedia 1.0 A ")
                .append(request.seq).append("\r\n")
                .append("method:").append("query_usrconf").append("\r\n")
                .append("uid:").append(AccountManager2.getInstance().getUid()).append("\r\n")
                .append("cid:").append(0).append("\r\n")
                .append("code:").append(200).append("\r\n")
                .append("status:").append(0).append("\r\n")
                .append("plat:").append("android").append("\r\n")
                .append("content-type:").append("text").append("\r\n")
                .append("content-length:").append(conf_set.length())
                .append("\r\n\r\n")
                .append(conf_set)
                .toString();
    }

    /**
     * Nothing to react to, since no ActionHolder is registered with this mock.
     */
    @Override
    public void onActionChanged(ActionHolder actionHolder) {
    }

    /**
     * Always answers, with the fixed conference list.
     */
    public void handleQueryConfList(QueryConfListRequest queryRequest) {
        String query_conflist_answer = buildQueryConfListXml(queryRequest);
        sendDelayedPacket(query_conflist_answer);
    }

    /**
     * QUERY_USR_CONF_TIMEOUT returns before the null check, so that mode sends no packet instead
     * of throwing.
     */
    public void handleQueryUsrConf(MultimediaQueryUsrConfRequest queryRequest) {
        String query_usrconf_answer = null;
        switch (actionType) {

            case QUERY_USR_CONF_IDEL:
                query_usrconf_answer = buildIdleXml(queryRequest);
                break;
            case QUERY_USR_CONF_ONGOING:
                query_usrconf_answer = buildQueryUsrConfOngoingXml(queryRequest);
                break;
            case QUERY_USR_CONF_NO_PERMISSION:
                query_usrconf_answer = buildNoPermissionXml(queryRequest);
                break;
            case QUERY_USR_CONF_TIMEOUT:
                // no answer is sent, so the query times out
                return;
            // Reached by the QUERY_CONF_* constants, which leave the answer null and so hit the
            // RuntimeException below.
            default:
                break;
        }
        if (query_usrconf_answer == null) {
            throw new RuntimeException("mock query answer xml is null");
        }
        sendDelayedPacket(query_usrconf_answer);
    }

    /**
     * Always answers, reporting status 1 for every conference in the request.
     */
    public void handleQueryConfState(MultimediaQueryConfStateRequest queryRequest) {
        String query_conf_state_xml = buildQueryConfStateXml(queryRequest);
        sendDelayedPacket(query_conf_state_xml);
    }

    @Override
    public List<ActionHolder> getActions() {
        return actions;
    }

    /**
     * Only the four QUERY_USR_CONF_* constants have cases in handleQueryUsrConf; the three
     * QUERY_CONF_* constants fall to its default branch.
     */
    public enum QueryActionType {
        QUERY_CONF_STATUS_IDEL,

        QUERY_CONF_STATUS_ONGOING,

        QUERY_CONF_TIMEOUT,
        QUERY_USR_CONF_IDEL,
        QUERY_USR_CONF_ONGOING,
        QUERY_USR_CONF_NO_PERMISSION,
        QUERY_USR_CONF_TIMEOUT
    }
}
