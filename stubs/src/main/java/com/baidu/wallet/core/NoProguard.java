// Stand-in for the wallet SDK's marker (com.baidu.wallet.core.NoProguard) for classes its build
// keeps unrenamed.
package com.baidu.wallet.core;

public interface NoProguard {
}
