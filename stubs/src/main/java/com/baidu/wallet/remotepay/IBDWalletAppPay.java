// Stand-in for the wallet app's remote pay service interface (com.baidu.wallet.remotepay
// .IBDWalletAppPay); its name is the action the pay apps' service answers to. No wallet app is
// reachable here.
package com.baidu.wallet.remotepay;

public interface IBDWalletAppPay {
}
