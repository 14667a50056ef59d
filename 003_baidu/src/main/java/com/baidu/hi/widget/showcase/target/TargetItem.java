/*
 * Immutable value; ShowcaseManager.show builds one per tips point, with touchable set to false.
 */
package com.baidu.hi.widget.showcase.target;

/**
 * One view a tip may point at: its id on the screen, the tip's text, whether the view still takes
 * touches while the tip shows, and the extra gap (in dp) between the view and the tip's arrow.
 */
public class TargetItem implements Target {

    private final int id;
    private final String text;
    private final boolean touchable;
    private final int extraGap;

    /**
     * Nothing is checked: a null text or a negative gap is stored as given.
     */
    public TargetItem(int id, String text, boolean touchable, int extraGap) {
        this.id = id;
        this.text = text;
        this.touchable = touchable;
        this.extraGap = extraGap;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isTouchable() {
        return touchable;
    }

    public int getExtraGap() {
        return extraGap;
    }
}
