/*
 * Builds the imagesvr request, whose information travels only in header parameters; buildContent
 * returns null. Construction adds from and imgtype first. Then, when a valid LoginStatus is
 * supplied, it raises the version to 2.0 and adds domain and net, followed by connection history
 * from a valid ImageServerStatus, or times=0 otherwise. The nested builders assemble the two
 * status value objects. Their constructors are package-private, so outside code reaches them
 * through the static factories. The isValid checks on those objects decide which parameters are
 * sent.
 */
package com.baidu.hi.bean.command;

import android.text.TextUtils;

/**
 * imagesvr 命令
 */
public class ImageSrvCommand extends BaseCommand {

    private final long baiduId;

    public final boolean isNormal;

    private LoginStatus loginStatus;

    private ImageServerStatus imageServerStatus;

    /**
     * Private, so every instance also passes through the four-argument constructor, which applies
     * the status parameters after from and imgtype are in place.
     */
    private ImageSrvCommand(long baiduId, boolean isNormal) {
        super("imagesvr", "", "1.0");
        this.baiduId = baiduId;
        this.isNormal = isNormal;
        initFromAndType();
    }

    public ImageSrvCommand(long baiduId, boolean isNormal, LoginStatus loginStatus,
                           ImageServerStatus imageServerStatus) {
        this(baiduId, isNormal);
        this.loginStatus = loginStatus;
        this.imageServerStatus = imageServerStatus;
        applyLoginStatus();
    }

    public static String getCommandKey() {
        // The key ends in a bare colon because the command is built with an empty method name.
        return "imagesvr:";
    }

    /**
     * isNormal true sends imgtype 0, and false sends imgtype 1.
     */
    private void initFromAndType() {
        addParam("from", baiduId + "");
        if (isNormal) {
            addParam("imgtype", "0");
        } else {
            addParam("imgtype", "1");
        }
    }

    /**
     * A null or invalid LoginStatus leaves version 1.0 and adds nothing, even if the image status
     * is valid. Example: with domain and net both non-empty and an image status whose lastIP is
     * empty, version becomes 2.0, domain and net are added and times is 0. No lastIP, lastPorts or
     * lastResult is sent.
     */
    private void applyLoginStatus() {
        if (loginStatus == null || !loginStatus.isValid()) {
            return;
        }
        version = "2.0";
        addParam("domain", loginStatus.domain);
        addParam("net", loginStatus.net);
        if (imageServerStatus == null || !imageServerStatus.isValid()) {
            addParam("times", "0");
            return;
        }
        addParam("times", Integer.toString(imageServerStatus.connectTimes));
        addParam("lastIP", imageServerStatus.lastIP);
        addParam("lastPorts", imageServerStatus.lastPorts);
        addParam("lastResult", Integer.toString(imageServerStatus.lastResult));
    }

    public static LoginStatusBuilder newLoginStatusBuilder() {
        return new LoginStatusBuilder();
    }

    public static ImageServerStatusBuilder newImageServerStatusBuilder() {
        return new ImageServerStatusBuilder();
    }

    @Override
    protected String buildContent() {
        return null;
    }

    @Override
    public String toString() {
        return "ImageSrvCommand{" +
                "version=" + version +
                "baiduId=" + baiduId +
                ", isNormal=" + isNormal +
                ", loginStatus=" + loginStatus +
                ", imageServerStatus=" + imageServerStatus +
                '}';
    }

    public static class LoginStatus {
        final String domain;
        final String net;

        LoginStatus(String domain, String net) {
            this.domain = domain;
            this.net = net;
        }

        /**
         * Valid only when domain and net are both non-empty; a null value counts as empty.
         */
        boolean isValid() {
            return !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(net);
        }

        @Override
        public String toString() {
            return "LoginStatus{" +
                    "domain='" + domain + '\'' +
                    ", net='" + net + '\'' +
                    '}';
        }
    }

    public static class ImageServerStatus {
        final int connectTimes;
        final String lastIP;
        final String lastPorts;
        final int lastResult;

        ImageServerStatus(int connectTimes, String lastIP, String lastPorts, int lastResult) {
            this.connectTimes = connectTimes;
            this.lastIP = lastIP;
            this.lastPorts = lastPorts;
            this.lastResult = lastResult;
        }

        /**
         * Valid only when lastIP and lastPorts are both non-empty; connectTimes and lastResult are
         * not checked.
         */
        boolean isValid() {
            return !TextUtils.isEmpty(lastIP) && !TextUtils.isEmpty(lastPorts);
        }

        @Override
        public String toString() {
            return "ImageServerStatus{" +
                    "connectTimes=" + connectTimes +
                    ", lastIP='" + lastIP + '\'' +
                    ", lastPorts='" + lastPorts + '\'' +
                    ", lastResult=" + lastResult +
                    '}';
        }
    }

    /**
     * Unset fields stay null, so build yields a LoginStatus that fails isValid unless both setters
     * received non-empty strings.
     */
    public static class LoginStatusBuilder {
        private String domain;
        private String net;

        LoginStatusBuilder() {
        }

        public LoginStatusBuilder setNet(String net) {
            this.net = net;
            return this;
        }

        public LoginStatusBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public LoginStatus build() {
            return new LoginStatus(domain, net);
        }
    }

    /**
     * Unset integers stay 0 and unset strings stay null, so the built status is invalid unless
     * setLastIP and setLastPorts both got non-empty values.
     */
    public static class ImageServerStatusBuilder {
        private int connectTimes;
        private int lastResult;
        private String lastIP;
        private String lastPorts;

        ImageServerStatusBuilder() {
        }

        public ImageServerStatusBuilder setConnectTimes(int connectTimes) {
            this.connectTimes = connectTimes;
            return this;
        }

        public ImageServerStatusBuilder setLastResult(int lastResult) {
            this.lastResult = lastResult;
            return this;
        }

        public ImageServerStatusBuilder setLastIP(String lastIP) {
            this.lastIP = lastIP;
            return this;
        }

        public ImageServerStatusBuilder setLastPorts(String lastPorts) {
            this.lastPorts = lastPorts;
            return this;
        }

        public ImageServerStatus build() {
            return new ImageServerStatus(this.connectTimes, this.lastIP, this.lastPorts, this.lastResult);
        }
    }
}
