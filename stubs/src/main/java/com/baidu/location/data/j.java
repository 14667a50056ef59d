// Stand-in for the location SDK's settings (com.baidu.location.data.j): the Wi-Fi check period.
package com.baidu.location.data;

public class j {
    /** Period of the Wi-Fi upload check, in milliseconds. */
    public static long P = 3 * 60 * 1000L;
}
