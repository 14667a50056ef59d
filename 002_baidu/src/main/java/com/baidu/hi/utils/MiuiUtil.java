/*
 * Detects Xiaomi devices by manufacturer name and reads the MIUI version by running getprop for
 * ro.miui.ui.version.name and taking the first line of its output.
 */
package com.baidu.hi.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Miui 相关辅助类
 */
public class MiuiUtil {
	public static boolean isMIUI() {
		String manufacturer = Build.MANUFACTURER;
		// The comparison is exact and case-sensitive.
		if (manufacturer.equals("Xiaomi")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取MIUI 版本号名称
	 * 
	 * @return String.. MIUI 版本号名称
	 */
	public static String getMiuiVersionName() {
		String line = "";
		String propertyName = "ro.miui.ui.version.name";
		BufferedReader input = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + propertyName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			// When getprop prints nothing, readLine returns null and so does the method; an
			// IOException also yields null.
			line = input.readLine();
			input.close();

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return line;
	}

}
