/*
 * Mutable event that carries one search outcome: the search way, a result code, the keywords and
 * the list of NoteSearchResult items. Every field starts at its default (0 or null) and is filled
 * through the setters before the event is read. toString reports the list only by its size, so log
 * lines stay short even for long result lists.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.notes.bean.NoteSearchResult;

import java.util.List;

public class NoteSearchResultOttoEvent extends BaseEvent{
    private int searchWay;
    private int code;
    private String keyWords;
    private List<NoteSearchResult> mNoteSearchResultEntitys;

    public int getCode() {
        return code;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public int getSearchWay() {
        return searchWay;
    }

    /**
     * Returns the same list reference stored by setNoteSearchResultEntitys, or null if it was
     * never set; the getter keeps the m prefix while the setter drops it.
     */
    public List<NoteSearchResult> getmNoteSearchResultEntitys() {
        return mNoteSearchResultEntitys;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setNoteSearchResultEntitys(List<NoteSearchResult> resultEntitys) {
        mNoteSearchResultEntitys = resultEntitys;
    }

    public void setSearchWay(int searchWay) {
        this.searchWay = searchWay;
    }

    @Override
    public String toString() {
        // A null list prints as size 0, so an unset list and an empty one look the same in this
        // output.
        return "NoteSearchResultOttoEvent{" +
                "searchWay=" + searchWay +
                ", code=" + code +
                ", keyWords='" + keyWords + '\'' +
                ", mNoteSearchResultEntitys size =" + (mNoteSearchResultEntitys != null ? mNoteSearchResultEntitys.size() : 0) +'}';
    }
}
