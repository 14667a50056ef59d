// Stand-in for the wallet SDK's screen with a content layout (com.baidu.wallet.core
// .BaseActionBarActivity): shows the layout the subclass names and hands it to init.
package com.baidu.wallet.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.wallet.core.beans.BeanActivity;

public abstract class BaseActionBarActivity extends BeanActivity {

    protected abstract int onBindLayoutId();

    protected abstract void init(View view);

    protected boolean isStrEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(onBindLayoutId(), null);
        setContentView(view);
        init(view);
    }
}
