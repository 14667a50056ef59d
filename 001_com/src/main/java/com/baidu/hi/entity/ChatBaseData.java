/*
 * Copies the account id once at construction; account must not be null, and later changes to the
 * account are not seen.
 */
package com.baidu.hi.entity;

/**
 * What opening a chat with a public account needs: the account's chat id.
 */
public class ChatBaseData {

    public final long chatId;

    public ChatBaseData(PublicAccount account) {
        this.chatId = account.getAccountId();
    }
}
