/*
 * Both buttons do nothing but return true to DialogManager's callback; the download of fileKey is
 * neither retried nor dropped here.
 */
package com.baidu.hi.logic;

/**
 * Button of the "no network" alert shown before a file download: it only closes the alert; the
 * user resumes the download again once the network is back.
 */
class NetworkRetryListener implements DialogManager.DialogCallback {

    final String fileKey;

    NetworkRetryListener(String fileKey) {
        this.fileKey = fileKey;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        return true;
    }
}
