// Stand-in for the wallet SDK's list-row annotation (com.baidu.wallet.base.widget.listview
// .internal.BindLayout): the name of the layout a view holder inflates, or NOT_USE_XML when the
// holder builds its view in createView.
package com.baidu.wallet.base.widget.listview.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindLayout {
    String NOT_USE_XML = "NOT_USE_XML";

    String value();
}
