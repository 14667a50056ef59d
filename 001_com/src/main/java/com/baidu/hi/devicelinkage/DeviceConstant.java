/*
 * Maps device type codes to enum constants, with HI_BOX as 1 and HI_TV as 2.
 */
package com.baidu.hi.devicelinkage;

/**
 * 转接常量
 */
public class DeviceConstant {
    /**
     * 设备类型:
     * 1:hibox
     * 2:hitv
     */
    public enum DEVICE_TYPE {
        HI_BOX(1),
        HI_TV(2);

        private final int type;

        DEVICE_TYPE(int type) {
            this.type = type;
        }

        /**
         * Any unknown code falls back to HI_BOX, so value(3) returns HI_BOX and the result is
         * never null.
         */
        public static DEVICE_TYPE value(int type) {
            switch (type) {
                case 1:
                    return HI_BOX;
                case 2:
                    return HI_TV;
                default:
                    return HI_BOX;
            }
        }

        public int getType() {
            return type;
        }
    }
}
