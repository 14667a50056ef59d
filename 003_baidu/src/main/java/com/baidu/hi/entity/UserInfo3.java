/*
 * Abstract ContactBase whose subclasses must supply an imid, status, summary and title text.
 */
package com.baidu.hi.entity;

public abstract class UserInfo3 extends ContactBase {

    public abstract long getImid();

    public abstract int getStatus();

    public abstract String getSummary();

    public abstract String getTitleText();
}
