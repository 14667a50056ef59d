/*
 * Event that wraps the suggested public accounts; the list is kept by reference, so every
 * subscriber sees any change made to it.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.entity.PublicAccount;

import java.util.List;

/**
 * 推荐的公众号: posted with the public accounts suggested to the user, which the add-public-account
 * screen lists while its search box is empty.
 */
public class GetPublicAccountSuggestEvent extends BaseEvent {
    private final List<PublicAccount> publicAccounts;

    public GetPublicAccountSuggestEvent(List<PublicAccount> publicAccounts) {
        this.publicAccounts = publicAccounts;
    }

    public List<PublicAccount> getPublicAccounts() {
        return publicAccounts;
    }
}
