/*
 * Supplies a list of ActionHolder entries and receives a callback when one changes.
 */
package com.baidu.hi.utils;

import java.util.List;

/**
 * @ClassName: ActionProvider
 */
public interface ActionProvider {
    public void onActionChanged(ActionHolder action);
    public List<ActionHolder> getActions();
}
