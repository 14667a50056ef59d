// Stand-in for the wallet SDK's security-check hook (com.baidu.wallet.api.ISecurityListener) that
// the host app may hand to initWallet.
package com.baidu.wallet.api;

import android.util.Pair;

public interface ISecurityListener {

    /** The check's result code and data. */
    Pair<Integer, Object> onCheck();
}
