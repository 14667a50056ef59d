/*
 * Pairs one team's info with its member contact list as public fields.
 */
package com.baidu.hi.entity;

import java.util.List;

public class TeamDetail {

    public TeamInfo team;
    public List<Contact> members;

    public TeamDetail(){
    }
}
