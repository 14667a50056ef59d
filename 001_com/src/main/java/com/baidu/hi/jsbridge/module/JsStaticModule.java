/*
 * Subclasses register under the fixed name "@static", and the final getModuleName prevents
 * overriding it.
 */
package com.baidu.hi.jsbridge.module;

/**
 * <pre>
 * js的静态方法的统一名称
 * </pre>
 */
@SuppressWarnings("unused")
public abstract class JsStaticModule extends JsModule {
    /** 静态方法的名称 */
    private static final String STATIC_METHOD_NAME = "@static";

    @Override
    public final String getModuleName() {
        return STATIC_METHOD_NAME;
    }
}
