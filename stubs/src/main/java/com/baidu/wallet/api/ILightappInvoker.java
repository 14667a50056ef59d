// Stand-in for the wallet SDK's light-app bridge interface (com.baidu.wallet.api.ILightappInvoker)
// that the host app registers. The wallet SDK is not available and never calls it.
package com.baidu.wallet.api;

public interface ILightappInvoker {
}
