package com.baidu.hi.receipt;

/**
 * A screen a {@link ViewPresenter} drives; each screen's own view interface extends it.
 */
public interface BaseView {
}
