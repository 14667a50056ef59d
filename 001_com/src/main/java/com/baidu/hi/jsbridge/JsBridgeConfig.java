/*
 * Holds one shared settings object created eagerly; the setters return it so calls can be chained,
 * and JsBridge reads both values each time it builds a prompt prefix or the page script.
 */
package com.baidu.hi.jsbridge;

/**
 * JsBridge 的全局设置：网页调用原生时使用的协议名，以及桥接就绪后在网页中调用的方法名。
 * 应用启动时设置一次。
 */
public class JsBridgeConfig {

    private static final JsBridgeConfig setting = new JsBridgeConfig();

    /**
     * Null until set; JsBridge then falls back to BdHiJs.
     */
    private String protocol;
    private String loadReadyMethod;

    private JsBridgeConfig() {
    }

    public static JsBridgeConfig getSetting() {
        return setting;
    }

    public JsBridgeConfig setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public String getProtocol() {
        return protocol;
    }

    public JsBridgeConfig setLoadReadyMethod(String loadReadyMethod) {
        this.loadReadyMethod = loadReadyMethod;
        return this;
    }

    public String getLoadReadyMethod() {
        return loadReadyMethod;
    }
}
