/*
 * Builds the request that changes the order of a list: the list element carries type and local
 * flag, and one nested seq element carries the order string given to the constructor.
 */
package com.baidu.hi.cloud.command.request;

/**
 * Description:列表SEQ_MODIFY命令
 */
public class ListSeqModifyCommand extends UserListCommand {

    private final String sequence;

    /**
     * Create a new command.
     * @param listType 列表类型
     * @param localFlag 本地Flag
     * @param sequence 列表顺序
     */
    public ListSeqModifyCommand(String listType, String localFlag, String sequence) {
        super("list_seq_modify");

        this.listType = listType;
        this.localFlag = localFlag;
        this.sequence = sequence;
    }

    public static String getTypeKey() {
        return "user:list_seq_modify";
    }

    @Override
    protected String buildContent() {
        StringBuilder sb = new StringBuilder();

        sb.append("<list ");
        sb.append("list_type=\"").append(listType);
        sb.append("\" local_flag=\"").append(localFlag);
        sb.append("\" >");

        sb.append("<seq ");
        // The sequence string is written verbatim with no encoding; a null sequence is appended as
        // the text null.
        sb.append("list=\"").append(sequence);
        sb.append("\" />");

        sb.append(" </list>");

        return sb.toString();
    }

    public String getSequence() {
        return sequence;
    }
}
