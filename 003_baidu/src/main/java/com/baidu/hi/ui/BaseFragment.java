package com.baidu.hi.ui;

import android.support.v4.app.Fragment;

/**
 * 应用内页面片段的共同基类
 */
public abstract class BaseFragment extends Fragment {
}
