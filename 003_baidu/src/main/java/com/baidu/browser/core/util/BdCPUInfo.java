/*
 * Reads CPU details for the running device, mostly by text-matching the kernel's /proc/cpuinfo
 * file and the "os.arch" system property. getCpuName and getCpuProcessorName each return the value
 * after the colon on the first line that holds their keyword. getCpuString returns the raw start
 * of the file, and getCpuType turns that text into labels such as "armv7_neon". isARMCPU,
 * isNeonCPU and isZeusSupported answer yes/no questions. None of the methods keeps state between
 * calls, so each call reads the file or property again and they can be called in any order.
 */
package com.baidu.browser.core.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 本类用于获取CPU相关信息。<br />
 */
public final class BdCPUInfo {
    /**
     * 英文armv5标识，供内部使用。<br />
     */ 
    public static final String CPU_ARMV5 = "armv5";
    /**
     * 英文armv6标识，供内部使用。<br />
     */
    public static final String CPU_ARMV6 = "armv6";
    /**
     * 英文armv7标识，供内部使用。<br />
     */
    public static final String CPU_ARMV7 = "armv7";
    /**
     * 英文x86标识，供内部使用
     */
    public static final String CPU_X86 = "x86"; 
    /**
     * 英文aarch64标识，供内部使用
     */
    public static final String CPU_AARCH64 = "aarch64"; 
    
    /**
     * 英文none标识，供内部使用。<br />
     */
    public static final String NONE = "_none";
    /**
     * 英文vfp标识，供内部使用。<br />
     */
    public static final String VFP = "_vfp";
    /**
     * 英文vfpv3标识，供内部使用。<br />
     */
    public static final String VFPV3 = "_vfpv3";
    /**
     * 英文neon标识，供内部使用。<br />
     */
    public static final String NEON = "_neon";
    /**
     * 未知CPU标识，供内部使用。<br />
     */
    public static final String CPU_UNKNOWN = "unknown";

    private static final String LOG_TAG = BdCPUInfo.class.getSimpleName();
    // 读取缓冲区大小
    private static final int BUFFER_SIZE = 1024;
    // CPU相关信息文件路径
    private static final String CPU_PATH = "/proc/cpuinfo";
    // CPU指令集关键字
    private static final String KEY_WORD_ARMV5 = "ARMv5";
    /**
     * Architecture keywords are matched case-sensitively as plain substrings of getCpuString's
     * text, so "ARMv7" matches a line such as "Processor : ARMv7 rev 2 (v7l)".
     */
    private static final String KEY_WORD_ARMV6 = "ARMv6";
    private static final String KEY_WORD_ARMV7 = "ARMv7";
    private static final String KEY_WORD_INTEL = "Intel";
    // neon
    private static final String KEY_WORD_NEON = "neon";
    private static final String KEY_WORD_AARCH64 = "AArch64";
    // vfp
    private static final String KEY_WORD_VFP = " vfp";
    // vfpv3
    private static final String KEY_WORD_VFPV3 = "vfpv3";

    // 处理器型号
    private static final String KEY_WORD_HARDWARE = "Hardware";

    // ARM指令集关键字
    private static final String KEY_WORD_ARM = "arm";
    // os.arch中arm版本号的前缀
    private static final String ARCH_ARM = "armv";
    // arm v7的数值
    private static final int ARCH_ARM_INT = 7;
    /**
     * System property read by isARMCPU and isZeusSupported; on ARM it typically looks like
     * "armv7l".
     */
    private static final String OS_ARCH = "os.arch";
    // 芯片
    private static final String PXA920 = "marvell";
    
    private BdCPUInfo() {
    }

    /**
     * 获取CPU信息
     * 
     * @return CPU信息
     */
    public static String getCpuName() {
        // Stays null unless a line containing "Hardware" has text after its colon, so null means
        // either no such line or a read failure.
        String cpuName = null;
        try {
            FileReader fr = new FileReader(CPU_PATH);
            if (fr != null) {
                BufferedReader reader = new BufferedReader(fr);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (!TextUtils.isEmpty(line) && line.contains(KEY_WORD_HARDWARE)) {
                        // The regex needs at least one whitespace after the colon: "Hardware\t:
                        // ABC" splits into ["Hardware\t", "ABC"], but "Hardware\t:" with nothing
                        // after it gives one part and the scan moves on.
                        String[] parts = line.split(":\\s+");
                        if (parts != null && parts.length > 1) {
                            cpuName = parts[1].trim();
                            break;
                        }
                    }
                }
                reader.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return cpuName;
    }

    /**
     * 获取Cpu处理器信息
     */
    public static String getCpuProcessorName() {
        String processorName = null;
        try {
            FileReader fr = new FileReader(CPU_PATH);
            if (fr != null) {
                BufferedReader reader = new BufferedReader(fr);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // The match is case-sensitive, so lowercase "processor : 0" lines that number
                    // the cores are passed over and only a "Processor" line is used.
                    if (!TextUtils.isEmpty(line) && line.contains("Processor")) {
                        String[] parts = line.split(":\\s+");
                        if (parts != null && parts.length > 1) {
                            processorName = parts[1].trim();
                            break;
                        }
                    }
                }
                reader.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return processorName;
    }

    /**
     * 获取CPU信息原文（/proc/cpuinfo的前一段内容）<br />
     * 
     * @return x86机型返回"Intel"，否则返回读取到的CPU信息，失败时返回空串。
     */
    public static String getCpuString() {
        // x86指令集直接进行判断
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            // x86 devices skip the file read; the returned "Intel" is the keyword getCpuType maps
            // to CPU_X86.
            return KEY_WORD_INTEL;
        }
        String str = "";
        try {
            RandomAccessFile reader = new RandomAccessFile(CPU_PATH, READ_ONLY);
            if (reader != null) {
                // Only the first BUFFER_SIZE bytes are read, so later blocks of /proc/cpuinfo (for
                // example other cores) never reach getCpuType.
                byte[] arrayOfByte = new byte[BUFFER_SIZE];
                if (reader.read(arrayOfByte) > 0) {
                    int i = 0;
                    str = new String(arrayOfByte);
                    // Bytes past the end of the read stay zero, so the first NUL marks the end of
                    // the real text: a 300-byte read is cut back to 300 characters.
                    if ((i = str.indexOf(0)) != -1) {
                        str = str.substring(0, i);
                    }
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }
    
    /**
     * Mode string for RandomAccessFile in getCpuString.
     */
    private static final String READ_ONLY = "r";

    /**
     * 根据getCpuString()返回的CPU信息来确定当前CPU的type。（如：armv5，armv6，armv7）<br />
     * 
     * @return 返回目前的CPUType，参考{@link BdCPUInfo#CPU_ARMV5},
     *         {@link BdCPUInfo#CPU_ARMV6}, {@link BdCPUInfo#CPU_ARMV7}。
     */
    public static String getCpuType() {
        String cpuString = getCpuString();
        // Falls back to armv5 when no keyword matches, including the empty string returned on a
        // read failure, which gives "armv5_none".
        String result = CPU_ARMV5;
        if (cpuString.contains(KEY_WORD_ARMV5)) {
            result = CPU_ARMV5;
        } else if (cpuString.contains(KEY_WORD_ARMV6)) {
            result = CPU_ARMV6;
        } else if (cpuString.contains(KEY_WORD_ARMV7)) {
            result = CPU_ARMV7;
        } else if (cpuString.contains(KEY_WORD_INTEL)) {
            result = CPU_X86;
        } else if (cpuString.contains(KEY_WORD_AARCH64)) {
            result = CPU_AARCH64;
        }
        // Checks run from strongest to weakest because " vfp" is also found inside " vfpv3": text
        // "ARMv7 ... vfp vfpv3" gives "armv7_vfpv3", not "armv7_vfp".
        if (cpuString.contains(KEY_WORD_NEON)) {
            result += NEON;
        } else if (cpuString.contains(KEY_WORD_VFPV3)) {
            result += VFPV3;
        } else if (cpuString.contains(KEY_WORD_VFP)) {
            result += VFP;
        } else {
            result += NONE;
        }
        return result;
    }

    /**
     * 是否armCPU
     * 
     * @return true armCPU
     */
    public static boolean isARMCPU() {
        // 优先根据os.arch判断
        String ret = System.getProperty(OS_ARCH);
        // A property such as "armv7l" or "armv8l" answers at once without opening the file.
        if (!TextUtils.isEmpty(ret)) {
            if (ret.toLowerCase().contains(KEY_WORD_ARM)) {
                return true;
            }
        }
        BufferedReader reader = null;
        try {
            File procCpuinfo = new File(CPU_PATH);
            if (procCpuinfo.exists()) {
                reader = new BufferedReader(new FileReader(procCpuinfo));
                String tempStr = null;
                while ((tempStr = reader.readLine()) != null) {
                    if (TextUtils.isEmpty(tempStr)) {
                        continue;
                    }
                    // Any line containing "arm" or "marvell" in any case counts, so a CPU keyword
                    // anywhere in the file, not only in a model line, returns true.
                    if (tempStr.toLowerCase().contains(KEY_WORD_ARM) 
                            || tempStr.toLowerCase().contains(PXA920)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "isARMCPU Exception", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "is ARMCPU close Exception", e);
                }
            }
        }
        // Reached when the property and every file line miss, when the file is absent, and after
        // any exception that was logged.
        return false;
    }

    /**
    * 是否neon cpu
    * 
    * @return boolean
    */
    public static boolean isNeonCPU() {
        BufferedReader reader = null;
        try {
            File procCpuinfo = new File(CPU_PATH);
            if (procCpuinfo.exists()) {
                reader = new BufferedReader(new FileReader(procCpuinfo));
                String tempStr = null;
                while ((tempStr = reader.readLine()) != null) {
                    if (TextUtils.isEmpty(tempStr)) {
                        continue;
                    }
                    // Unlike getCpuType, the whole file is scanned case-insensitively, so a "neon"
                    // flag listed for a later core is still found.
                    if (tempStr.toLowerCase().contains(KEY_WORD_NEON)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "isNeonCpu Exception", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    BdLog.w(LOG_TAG, "isNeonCpu close Exception" + e);
                }
            }
        }
        return false;
    }
    
    /**
     * Zeus是否支持arm系统版本
     * 
     * @return boolean
     */
    public static boolean isZeusSupported() {
        boolean isSupported = false;
        String osArch = System.getProperty(OS_ARCH);
        // Returns false for non-ARM values, for instance "i686" or "aarch64", since neither
        // contains "armv".
        if (TextUtils.isEmpty(osArch) || !osArch.toLowerCase().contains(ARCH_ARM)) {
            return isSupported;
        }
        // Takes the single character at index 4 of the original string, so the property must begin
        // with "armv": "armv7l" yields "7". A property such as "xarmv7" yields "v", which fails
        // parsing and returns false.
        String armVersion = osArch.substring(ARCH_ARM.length(), ARCH_ARM.length() + 1);
        int armLevel;
        try {
            armLevel = Integer.parseInt(armVersion);
        } catch (NumberFormatException e) {
            BdLog.printStackTrace(e);
            return isSupported;
        } catch (Exception e) {
            BdLog.printStackTrace(e);
            return isSupported;
        }
        // For example "armv7l" gives 7 >= 7, so true, and "armv6l" gives 6, so false.
        if (armLevel >= ARCH_ARM_INT) {
            // armv7及以上可以使用zeus
            isSupported = true;
        } else {
            // armv5，armv6返回false
            isSupported = false;
        }
        return isSupported;
    }
}
