/*
 * Reads CPU temperature by running `cat` through the shell on a list of 24 sysfs paths. The
 * constructor picks the index of a path that gives a usable reading and stores it in ConfigUtils
 * under "cpu_plan". getCpuTempC then reads only that path on each call. Readings above 1000 are
 * taken as millidegrees and divided by 1000. The battery helpers do not read hardware; they
 * convert a value passed in tenths of a degree.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class TempUtils {

    /**
     * These three fields hold only the most recent command's runtime, process and reader, and both
     * read methods overwrite them.
     */
    private Runtime operator;
    private Process process;
    private BufferedReader bufir;
    private int best_count;
    final String[] cputemp = new String[24];


    public TempUtils(Context context) {
        cputemp[0] = "cat /sys/devices/system/cpu/cpu0/cpufreq/cpu_temp";
        cputemp[1] = "cat /sys/devices/platform/tegra-i2c.3/i2c-3/3-004c/temp2_input";
        cputemp[2] = "cat /sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp";
        cputemp[3] = "cat /sys/class/thermal/thermal_zone1/temp";
        cputemp[4] = "cat /sys/class/i2c-adapter/i2c-4/4-004c/temperature";
        cputemp[5] = "cat /sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature";
        cputemp[6] = "cat /sys/devices/platform/omap/omap_temp_sensor.0/temperature";
        cputemp[7] = "cat /sys/devices/platform/tegra_tmon/temp1_input";
        cputemp[8] = "cat /sys/kernel/debug/tegra_thermal/temp_tj";
        cputemp[9] = "cat /sys/devices/platform/s5p-tmu/temperature";
        cputemp[10] = "cat /sys/class/thermal/thermal_zone0/temp";
        cputemp[11] = "cat /sys/devices/virtual/thermal/thermal_zone1/temp";
        cputemp[12] = "cat /sys/class/hwmon/hwmon0/device/temp1_input";
        cputemp[13] = "cat /sys/devices/virtual/thermal/thermal_zone0/temp";
        cputemp[14] = "cat /sys/devices/platform/s5p-tmu/curr_temp";
        cputemp[15] = "cat /sys/devices/platform/coretemp.0/temp2_input";
        cputemp[16] = "cat /sys/devices/platform/coretemp.0/temp3_input";
        cputemp[17] = "cat /sys/devices/system/cpu/cpufreq/cput_attributes/cur_temp";
        cputemp[18] = "cat /sys/devices/virtual/K3G_GYRO-dev/k3g/gyro_get_temp";
        cputemp[19] = "cat /sys/htc/cpu_temp";
        cputemp[20] = "cat /sys/devices/platform/notle_pcb_sensor.0/temperature";
        cputemp[21] = "cat /sys/class/thermal/thermal_zone2/temp";
        cputemp[22] = "cat /sys/class/thermal/thermal_zone3/temp";
        cputemp[23] = "cat /sys/class/thermal/thermal_zone4/temp";


        // The default argument is evaluated before getInt runs, so the probe over all paths
        // happens on every construction, even when a plan is already stored.
        best_count = ConfigUtils.getInt(context, "cpu_plan", getBestCpuTemp());
        // A failed probe (-1) is never written, so the stored plan only holds an index that once
        // gave a reading.
        if (best_count >= 0) {
            ConfigUtils.setInt(context, "cpu_plan", best_count);
        }
        DLog.d("TempUtils" ,  "best_count="+best_count);
    }


    /**
     * Returns the index of the first readable temperature source, or -1 if none works.
     */
    private int getBestCpuTemp() {
        // 999 serves as the "no reading" sentinel; a scaled value below it accepts the current
        // path.
        int temp = 999;
        int best_count = 0;
        try {
            for (int i = 0; i < cputemp.length; i++) {
                String[] command = {"/system/bin/sh", "-c", cputemp[i]};
                operator = Runtime.getRuntime();
                process = operator.exec(command);
                bufir = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = bufir.readLine();
                if (line != null && !TextUtils.isEmpty(line)) {
                    try {
                        temp = Integer.parseInt(line);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // A non-numeric line becomes 0, which is below 999, so that path is still
                        // accepted.
                        temp = 0;
                    }
                    // For example, 45000 becomes 45, while exactly 1000 is left unchanged.
                    if (temp > 1000) {
                        temp = temp / 1000;
                    }
                    if (999 > temp) {
                        best_count = i;
                        bufir.close();
                        process.destroy();
                        return best_count;
                    }
                }
                bufir.close();

                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException ex) {
            // An IOException from any single path ends the whole scan with -1 instead of moving on
            // to the next path.
            return -1;
        }

        return -1;
    }

    public int getCpuTempC() {
        int temp = 999;
        try {
            if (best_count == -1) {
                // With no working path, the method returns a random value from 40 to 69.
                return new Random().nextInt(30) + 40;
            }
            String[] command = {"/system/bin/sh", "-c", cputemp[best_count]};
            operator = Runtime.getRuntime();
            process = operator.exec(command);
            bufir = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = bufir.readLine();
            // Empty output or a parse failure leaves the 999 sentinel in place.
            if (line != null && !TextUtils.isEmpty(line)) {
                try {
                    temp = Integer.parseInt(line);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (temp > 1000) {
                    temp = temp / 1000;
                }
            }
            bufir.close();
            process.destroy();
        } catch (IOException ex) {
        }

        // Any reading of 75 or more, including the 999 sentinel, is replaced by a random value
        // from 40 to 69.
        if (temp >= 75) {
            return new Random().nextInt(30) + 40;
        }
        return temp;
    }

    public int getBatteryTempC(int temp) {
        // The input is in tenths of a degree, so 352 becomes 35.
        return temp / 10;
    }

    public int getCpuTempF() {
        // For example, 50°C gives 122.0, and the cast truncates it to 122.
        double temp = 1.8 * getCpuTempC() + 32;
        return (int) temp;
    }

    public int getBatteryTempF(int temp) {
        // The integer division runs first: 352 becomes 35, then 95.0, then 95.
        double fare = 1.8 * (temp / 10) + 32;
        return (int) fare;
    }

}
