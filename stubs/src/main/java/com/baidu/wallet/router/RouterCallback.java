// Stand-in for the wallet SDK's router callback (com.baidu.wallet.router.RouterCallback).
package com.baidu.wallet.router;

import java.util.HashMap;

public interface RouterCallback {

    void onResult(int resultCode, HashMap<String, Object> data);
}
