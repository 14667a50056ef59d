/*
 * Plain public-field holder for one open-API message, with no behavior of its own.
 */
package com.baidu.hi.openapis.model;

public class OpenApiMessage {

    public long imid;
    public long agentId;
    public String name;
    public String title;
    public String url;
    public int type;
    public int codeType;
    public String data;
    public String displayResult;

}
