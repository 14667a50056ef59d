/*
 * Wraps one mutable list; getTargets returns that list itself, so callers add items in place, as
 * ShowcaseManager.show does.
 */
package com.baidu.hi.widget.showcase.target;

import java.util.ArrayList;
import java.util.List;

/**
 * The views a tip may point at, in order of preference (the live list, filled by whoever builds
 * the tutorial): the first one shown on screen gets it.
 */
public class TargetResult {

    private final List<TargetItem> targets = new ArrayList<>();

    public List<TargetItem> getTargets() {
        return targets;
    }
}
