/*
 * Reports device hardware details as display strings: per-core and cpu0 frequencies from the
 * kernel's sysfs cpufreq files, the CPU name from /proc/cpuinfo, the core count, the OS release,
 * the screen size and storage totals from StatFs. Each frequency reader takes a kHz integer from a
 * file and returns it divided by 1000 with an "MHz" suffix. getNumCores sets how many cores
 * getEveryCpuState queries and supplies the count that getCpuInfo joins with the name and the
 * maximum frequency. Nothing is cached, so each call reads the files again.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import com.talterel.clean.booster.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CpuUtils {

	/**
	 * Returns one entry per counted core, in core-index order. Each entry is either that core's
	 * current frequency in MHz or the stopped string. The list length equals getNumCores, so a
	 * failed core count gives a single entry.
	 */
	public static ArrayList<String> getEveryCpuState(Context context) {
		final int cpuNums = getNumCores();
		String[] cpuFreqs = new String[cpuNums];
		for (int i = 0; i < cpuNums; ++i) {
			cpuFreqs[i] = getCurCpuFreq(context, i);
			System.out.println(i + "  : " + cpuFreqs[i]);
		}
		
		ArrayList<String> list = new ArrayList<String>();
		for (String string : cpuFreqs) {
			list.add(string);
		}
		return list;
	}

    /** 获取当前CPU频率 如果这个文件不存在，该cpu已经被关闭 */
    private static String getCurCpuFreq(Context context, int i) {
        String path = "/sys/devices/system/cpu/cpu"
                + i + "/cpufreq/scaling_cur_freq";
        String result = "N/A";
        try {
            // A missing file is taken to mean the core is offline, and it is reported with the
            // stopped string instead of "N/A".
            if (!new File(path).exists()) {
                return context.getString(R.string.stopped);
            }
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            result = text.trim();
            // Converts kHz to MHz by integer division. For example, 1804800 becomes "1804MHz" and
            // the fraction is dropped.
            result = String.valueOf(Long.parseLong(result) / 1000) + "MHz";
        } catch (FileNotFoundException e) {
            result = context.getString(R.string.stopped);
            e.printStackTrace();
        } catch (IOException e) {
            result = context.getString(R.string.stopped);
            e.printStackTrace();
        }
        return result;
    }

    
    /**
     * Reads only cpu0's minimum frequency; other cores are not consulted.
     */
    public static String getCpuMinFrequence() {
    	File fileName = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
		FileInputStream is = null;
		try {
			is = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// This fallback is a bare "0" with no MHz suffix, so callers can get two different
			// string shapes.
			return "0";
		}

		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr, 8 * 1024);

		String line = "";
		String ret = "";

		try {
			// Lines are joined with no separator, so the parse below needs the file to hold a
			// single number. An empty read makes Integer.parseInt throw NumberFormatException to
			// the caller.
			while ((line = br.readLine()) != null) {
				ret += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}

		}
		return Integer.parseInt(ret) / 1000 + "MHz";
    }
    
    /**
     * Uses the same read-and-convert steps as getCpuMinFrequence, applied to cpu0's
     * cpuinfo_max_freq. For example, 2457600 gives "2457MHz", and a missing file gives "0".
     */
    public static String getCpuMaxFrequence() {
    	File fileName = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		FileInputStream is = null;
		try {
			is = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "0";
		}

		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr, 8 * 1024);

		String line = "";
		String ret = "";

		try {
			while ((line = br.readLine()) != null) {
				ret += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}

		}
		return Integer.parseInt(ret) / 1000 + "MHz";
    }

    public static String systemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String screenWidthHeight(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Width comes before height, e.g. "1080x1920".
        return display.getWidth() + "x" + display.getHeight();
    }

    public static String getCpuInfo(Context context) {
        // Builds two lines: the Hardware name, then the core count, the cores string resource and
        // cpu0's maximum frequency run together with no spaces added.
        return  getCpuName() + "\n"
                + getNumCores() + context.getString(R.string.cores) + getCpuFrequence();
    }

    public static String getTotalMemorySize(Context context) {
        return Formatter.formatFileSize(context,
                BoostUtils.getRuntimeTotalMemory());
    }

    public static String getAllMemorySize(Context context) {
        String string = null;
        long esizeIn = getTotalExternalMemorySize();
        long isizeIn = getTotalInternalMemorySize();
        // Equal totals mean the external path reports the same volume as /data, so only one size
        // line is shown. An unmounted card reports 0, so unless internal is also 0 this produces a
        // second line showing a formatted zero.
        if (esizeIn == isizeIn) {
            string = context.getString(R.string.internal_size)
                    + Formatter.formatFileSize(context, esizeIn);
        } else {
            string = context.getString(R.string.internal_size)
                    + Formatter.formatFileSize(context, isizeIn) + "\n"
                    + context.getString(R.string.sdcard_size)
                    + Formatter.formatFileSize(context, esizeIn);
        }

        return string;
    }

    /**
     * 获取机身内存的大小
     * 
     * @return 机身内存的大小
     */
    private static long getTotalInternalMemorySize() {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        // Total bytes are block count times block size in long arithmetic. For example, 7,000,000
        // blocks of 4096 bytes is 28,672,000,000, which is beyond the int range.
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        long size = totalBlocks * blockSize;
        return size;
    }

    /**
     * 检测外部存储（SD 卡）是否可用
     * 
     * @return 如果可用，返回true
     */
    private static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state is reported as
        // unavailable.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 返回存放可用 SD 卡的大小
     * 
     * @return SD 卡的大小
     */
    @SuppressWarnings("deprecation")
    private static long getTotalExternalMemorySize() {
        // Stays 0 when storage is not mounted, and getAllMemorySize then shows 0 as the card size.
        long size = 0;
        if (externalMemoryAvailable()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            size = totalBlocks * blockSize;
        }
        return size;
    }

    /**
     * 获取CPU 名字
     * 
     * @return CPU 名字
     */
    public static String getCpuName() {
        FileInputStream is = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream("/proc/cpuinfo");
            ir = new InputStreamReader(is);
            br = new BufferedReader(ir, 1024);
            String line = null;
            while ((line = br.readLine()) != null) {
                // Only lines with exactly one colon split into two parts; lines with no colon or
                // several are skipped.
                String[] array = line.split(":");
                if (array != null && array.length == 2) {
                    // The first line whose key contains "Hardware" wins and its value is returned
                    // trimmed. The finally block still closes the streams on this early return.
                    if (array[0].contains("Hardware")) {
                        return array[1].trim();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        // Returns an empty string when no Hardware line exists or reading fails.
        return "";
    }

    /**
     * Does the same as getCpuMaxFrequence and reads the same cpuinfo_max_freq file.
     */
    private static String getCpuFrequence() {
        File fileName = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		FileInputStream is = null;
		try {
			is = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "0";
		}

		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr, 8 * 1024);

		String line = "";
		String ret = "";

		try {
			while ((line = br.readLine()) != null) {
				ret += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return Integer.parseInt(ret) / 1000 + "MHz";
    }

    /**
     * 获取CPU 核数
     * 
     * @return CPU 核数
     */
    public static int getNumCores() {
        // Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a single digit number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // If the directory can't be listed, listFiles returns null. The resulting
            // NullPointerException is caught below, so the method returns 1.
            return files.length;
        } catch (Exception e) {
            // Default to return 1 core
            e.printStackTrace();
            return 1;
        }
    }

}
