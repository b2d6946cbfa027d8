package com.ixnodor.agent.app.mobile;

import android.os.Process;

import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Samples the app's share of CPU time every SAMPLE_MILLIS from /proc; crash records take the
 * latest value (percent).
 */
public class AndroidCpuMemMonitor extends Thread {

    public static final long SAMPLE_MILLIS = 5000;

    public static final AtomicInteger cpuUsedPercent = new AtomicInteger(0);

    public AndroidCpuMemMonitor() {
        setName("ixnodor-cpu");
    }

    @Override
    public void run() {
        long[] last = null;
        while (true) {
            try {
                long total = readTotalCpu();
                long app = readAppCpu();
                if (total > 0 && app >= 0) {
                    if (last != null && total > last[0]) {
                        int percent = (int) (100 * (app - last[1]) / (total - last[0]));
                        cpuUsedPercent.set(Math.max(0, Math.min(100, percent)));
                    }
                    last = new long[]{total, app};
                }
                Thread.sleep(SAMPLE_MILLIS);
            } catch (InterruptedException e) {
                return;
            } catch (Exception | Error e) {
                CLog.e("[IXNODOR]", "CPU sampling failed: " + e);
                return;
            }
        }
    }

    /** Jiffies of all CPUs, the first line of /proc/stat. */
    private static long readTotalCpu() throws Exception {
        String line = readFirstLine("/proc/stat");
        if (line == null || !line.startsWith("cpu")) {
            return -1;
        }
        String[] parts = line.trim().split("\\s+");
        long sum = 0;
        for (int i = 1; i < parts.length; i++) {
            sum += Long.parseLong(parts[i]);
        }
        return sum;
    }

    /** User plus system jiffies of this process, fields 14 and 15 of /proc/pid/stat. */
    private static long readAppCpu() throws Exception {
        String line = readFirstLine("/proc/" + Process.myPid() + "/stat");
        if (line == null) {
            return -1;
        }
        // The command name may hold spaces; the fields counted here come after its ')'.
        String[] parts = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        return Long.parseLong(parts[11]) + Long.parseLong(parts[12]);
    }

    private static String readFirstLine(String path) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }
}
