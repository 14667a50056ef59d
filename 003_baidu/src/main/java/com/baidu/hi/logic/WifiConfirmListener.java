/*
 * The right button passes fileKey to downloadFileWithRetry and the left one starts nothing; both
 * return true, which DialogManager gets as the button's result.
 */
package com.baidu.hi.logic;

/**
 * Buttons of the "not on WIFI" confirm dialog shown before a file download: the right button
 * downloads the file anyway, the left one leaves it.
 */
class WifiConfirmListener implements DialogManager.DialogCallback {

    final String fileKey;

    WifiConfirmListener(String fileKey) {
        this.fileKey = fileKey;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        HttpFileDownloadLogic.getInstance().downloadFileWithRetry(fileKey);
        return true;
    }
}
