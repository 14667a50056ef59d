/*
 * Holds one search hit: the matched NoteDetailsEntity, the plain content string, styled title and
 * content text as SpannableStringBuilder, and two lists of HighlightRange start/end pairs, one for
 * the title and one for the content. Values arrive through setters. The two range lists are
 * created empty and handed out directly by their getters, so callers fill them in place.
 */
package com.baidu.hi.notes.bean;

import android.text.SpannableStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoteSearchResult implements Serializable {

    private NoteDetailsEntity note;

    /**
     * Returned by getTitleHighlights; the list is final and never replaced, so every caller that
     * adds a range changes this same list.
     */
    private final List<HighlightRange> highlightSpans = new ArrayList<>();

    /**
     * Returned by getContentHighlights and shared in the same way as the title list.
     */
    private final List<HighlightRange> searchSpans = new ArrayList<>();

    private SpannableStringBuilder titleSpannable;

    private SpannableStringBuilder contentSpannable;

    private String mContent;

    public NoteDetailsEntity getNote() {
        return note;
    }

    public List<HighlightRange> getTitleHighlights() {
        return highlightSpans;
    }

    public List<HighlightRange> getContentHighlights() {
        return searchSpans;
    }

    public SpannableStringBuilder getTitleSpannable() {
        return titleSpannable;
    }

    public SpannableStringBuilder getContentSpannable() {
        return contentSpannable;
    }

    public void setNote(final NoteDetailsEntity note) {
        this.note = note;
    }

    public void setTitleSpannable(final SpannableStringBuilder titleSpannable) {
        this.titleSpannable = titleSpannable;
    }

    public void setContentSpannable(final SpannableStringBuilder contentSpannable) {
        this.contentSpannable = contentSpannable;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(final String mContent) {
        this.mContent = mContent;
    }

    /**
     * Both ends default to 0 and are stored unchecked, so start may be greater than end.
     */
    public static class HighlightRange {
        private int mStart;

        private int mEnd;

        public void setEnd(final int end) {
            this.mEnd = end;
        }

        public int getEnd() {
            return mEnd;
        }

        public int getStart() {
            return mStart;
        }

        public void setStart(final int start) {
            this.mStart = start;
        }

        @Override
        public String toString() {
            return "MatchedSpan{" +
                    "mStart=" + mStart +
                    ", mEnd=" + mEnd +
                    '}';
        }
    }
}
