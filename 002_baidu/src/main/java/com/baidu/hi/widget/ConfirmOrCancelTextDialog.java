/*
 * Holds only the input dialog's callback interface; the private constructor stops the class from
 * being created.
 */
package com.baidu.hi.widget;

import java.util.List;

/**
 * Input dialog with a cancel and a confirm button; DialogManager.showInputDialog builds it and
 * reports the buttons through {@link OnConfirmCancelListener}.
 */
public final class ConfirmOrCancelTextDialog {

    private ConfirmOrCancelTextDialog() {
    }

    public interface OnConfirmCancelListener {

        /**
         * @param dialogContent      the text the dialog was opened with (null for a new entry)
         * @param dialogInputContent what the user typed
         * @param selectItemLists    the checked items, null when the dialog has none
         */
        void onConfirm(String dialogContent, String dialogInputContent, List<Integer> selectItemLists);

        /**
         * Called for the cancel button; nothing the user typed is passed.
         */
        void onCancel();
    }
}
