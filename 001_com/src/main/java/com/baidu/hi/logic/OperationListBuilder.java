/*
 * Builds, in call order, the list of operation entries for a chat, each with an id, icon resource
 * and label resource. Every add method returns the builder for chaining. addFile and addVoiceCall
 * pick the item id from the chat type given at construction. getOperationLists stores the list
 * size in a static count that getPageNum splits into pages of 8. Because that count is static, it
 * reflects the most recent getOperationLists call of any builder.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.OperationItem;
import com.baidu.hi.push.R;

import java.util.ArrayList;
import java.util.List;

public class OperationListBuilder {

    /**
     * Shared by all builders and written only by getOperationLists. Before any call, the value 2
     * gives one page.
     */
    private static int COUNT = 2;

    /**
     * No duplicate check: calling the same add method twice adds two items.
     */
    private final List<OperationItem> list;

    /**
     * Used only by addFile and addVoiceCall to choose item ids.
     */
    private final int chatType;

    public OperationListBuilder(int chatType){
        this.chatType = chatType;
        list =new ArrayList<OperationItem>();
    }

    public OperationListBuilder addReceiptOp() {
        OperationItem item = new OperationItem("-14",
                R.drawable.receipt_selector,
                com.baidu.hi.email.R.string.receipt_op,
                "flag_op_receipt");
        // Only the receipt, voice input and call items get an R.id value through setId here.
        item.setId(R.id.receipt_operation);
        list.add(item);
        return this;
    }

    public OperationListBuilder addLuckyMoneyLike(){
        list.add(new OperationItem("-15",R.drawable.like_lucky_money_selector,com.baidu.hi.email.R.string.lucky_money_type_like_aio, "flag_op_like_luckmoney"));
        return this;
    }

    public OperationListBuilder addVoiceInput(){
        OperationItem item = new OperationItem("-16",R.drawable.chat_operation_voice_selector,com.baidu.hi.email.R.string.operation_voice_input, "flag_op_voice_input");
        item.setId(R.id.operation_voice_input);
        list.add(item);
        return this;
    }

    public OperationListBuilder addLocation(){
        list.add(new OperationItem("-17",R.drawable.chat_operation_location_selector,com.baidu.hi.email.R.string.operation_send_location));
        return this;
    }

    public OperationListBuilder addNote(){
        list.add(new OperationItem("-18",R.drawable.chat_operation_note_selector,com.baidu.hi.email.R.string.notes));
        return this;
    }

    // 每页显示 8 个操作项
    public static int getPageNum() {
        // Rounds up to whole pages of 8. For example, a count of 8 gives 1, 9 gives 2, and 0 gives
        // 0.
        if (COUNT % 8 == 0) {
            return COUNT / 8;
        } else if (COUNT % 8 > 0) {
            return COUNT / 8 + 1;
        } else {
            return 0;
        }
    }

    public OperationListBuilder addTodo() {
        list.add(new OperationItem("-4",R.drawable.todo_button_selector, com.baidu.hi.email.R.string.create_todo));
        return this;
    }

    public OperationListBuilder addPhoto(){
        list.add(new OperationItem("-1", R.drawable.photo_button_selector,com.baidu.hi.email.R.string.chat_photohraph));
        return this;
    }
    public OperationListBuilder addPic() {
        list.add(new OperationItem("-2", R.drawable.pic_button_selector, com.baidu.hi.email.R.string.pic));
        return this;
    }
    public OperationListBuilder addFile() {
        // Same icon and label, with an id chosen by chat type: 1 or 7 gives "-12", 2 gives "-7", 6
        // gives "-8", and any other type gives "-9".
        switch (chatType) {
            case 1:
            case 7:
                list.add(new OperationItem("-12", R.drawable.file_button_selector, com.baidu.hi.email.R.string.file));
                break;
            case 2:
                list.add(new OperationItem("-7", R.drawable.file_button_selector, com.baidu.hi.email.R.string.file));
                break;
            case 6:
                list.add(new OperationItem("-8", R.drawable.file_button_selector, com.baidu.hi.email.R.string.file));
                break;
            default:
                list.add(new OperationItem("-9", R.drawable.file_button_selector, com.baidu.hi.email.R.string.file));
                break;
        }
        return this;
    }

    public OperationListBuilder addVoiceCall() {
        // Types 1, 2 and 6 get a voice call item; for any other chat type, nothing is added.
        switch (chatType) {
            case 1:
                list.add(new OperationItem("-6", R.drawable.voice_phone_chat_button_selector, com.baidu.hi.email.R.string.voice_call));
                break;
            case 2:
            case 6:
                list.add(new OperationItem("-5", R.drawable.voice_phone_chat_button_selector, com.baidu.hi.email.R.string.voice_call));
                break;
            default:
                break;
        }
        return this;
    }

    public OperationListBuilder addCall(){
        OperationItem item = new OperationItem("0", R.drawable.voice_phone_chat_button_selector,com.baidu.hi.email.R.string.call);
        item.setId(R.id.phone_operation);
        list.add(item);
        return this;
    }

    public OperationListBuilder addLuckyMoney() {
        list.add(new OperationItem("-10", R.drawable.lucky_money_chat_button_selector,com.baidu.hi.email.R.string.lucky_money, "flag_op_grid_luckmoney"));
        return this;
    }

    public OperationListBuilder addVCard() {
        list.add(new OperationItem("-11", R.drawable.card_selector,com.baidu.hi.email.R.string.vcard_op, "flag_op_grid_vcard"));
        return this;
    }

    public OperationListBuilder addItem(String opId, String iconId, String name, String flag, String symbol, long beginTime){
        // Unlike the fixed items, icon and name are strings and the item also carries a symbol and
        // beginTime.
        list.add(new OperationItem(opId,iconId,name,flag,symbol,beginTime));
        return this;
    }

    public List<OperationItem> getOperationLists(){
        // Returns the builder's own list, not a copy. Items added after this call grow the list
        // without updating COUNT.
        COUNT = list.size();
        return list;
    }
}
