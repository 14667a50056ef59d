// Stand-in for the wallet SDK's link movement (com.baidu.wallet.base.widget
// .LinkNoScrollMovementMethod): links in the text can be tapped.
package com.baidu.wallet.base.widget;

import android.text.method.LinkMovementMethod;

public class LinkNoScrollMovementMethod extends LinkMovementMethod {
}
