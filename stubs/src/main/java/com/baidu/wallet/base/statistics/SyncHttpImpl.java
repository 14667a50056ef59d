// Stand-in for the wallet SDK's statistics uploader (com.baidu.wallet.base.statistics.SyncHttpImpl);
// statistics are never sent here.
package com.baidu.wallet.base.statistics;

public class SyncHttpImpl {
}
