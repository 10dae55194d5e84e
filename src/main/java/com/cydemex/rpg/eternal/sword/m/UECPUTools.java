/*
 * Reads plain-text kernel files on every call, with no caching. The three frequency getters share
 * ReadFreq, which parses the first line of one cpu0 cpufreq file as an integer. GetCpuName scans
 * /proc/cpuinfo line by line. No failure reaches the caller: a getter falls back to 0, and
 * GetCpuName returns the name found so far.
 */
package com.cydemex.rpg.eternal.sword.m;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU facts read from the kernel: frequencies of cpu0 in kHz from its cpufreq files, and the CPU
 * name from /proc/cpuinfo.
 */
public class UECPUTools {

    private static final String CPU0_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/";

    /**
     * Current frequency of cpu0 in kHz, or 0 when the file cannot be read.
     */
    public static int GetCurCpuFreq() {
        return ReadFreq("scaling_cur_freq");
    }

    /**
     * Highest frequency of cpu0 in kHz, or 0 when the file cannot be read.
     */
    public static int GetMaxCpuFreq() {
        return ReadFreq("cpuinfo_max_freq");
    }

    /**
     * Lowest frequency of cpu0 in kHz, or 0 when the file cannot be read.
     */
    public static int GetMinCpuFreq() {
        return ReadFreq("cpuinfo_min_freq");
    }

    /**
     * The value of the "Hardware" line of /proc/cpuinfo (ARM kernels), else of the first
     * "model name" or "Processor" line; "" when none is found or the file cannot be read.
     */
    public static String GetCpuName() {
        String name = "";
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Lines without a colon, such as the blank lines between processor blocks, have no
                // key and are skipped.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // Hardware wins as soon as it is seen, even after a model name was stored. For
                // example, "model name : X" followed by "Hardware : Y" returns "Y".
                if (key.equals("Hardware")) {
                    return value;
                }
                // The isEmpty check keeps the first match, so later repeats of these lines do not
                // replace it.
                if (name.isEmpty() && (key.equals("model name") || key.equals("Processor"))) {
                    name = value;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return name;
    }

    private static int ReadFreq(String fileName) {
        try (BufferedReader br = new BufferedReader(new FileReader(CPU0_FREQ_PATH + fileName))) {
            String line = br.readLine();
            // An empty file gives 0. A line such as "1800000" gives 1800000. Text that is not a
            // number throws NumberFormatException, which the catch below turns into 0.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
