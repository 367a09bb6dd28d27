/*
 * Reads network byte counters: device-wide receive plus send totals from TrafficStats, and per-uid
 * download or upload counts. The per-uid methods fall back to the kernel's /proc/uid_stat files
 * when TrafficStats gives zero or less, including the -1 it returns when unsupported. The counts
 * are running totals, so the data moved during a test is the difference of two reads.
 */
package com.chinamobile.ots.videotest.network;

import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TrafficCounter {

    /**
     * 获取当前流量
     */
    public static long getTotalBytes() {
        // Covers all uids together; the uid methods below give the figure for a single app.
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    }

    /**
     * 下载流量
     */
    public static long getUidDownloadBytes(int uid) {
        long bytes = TrafficStats.getUidRxBytes(uid);
        // A zero reading also triggers the fallback, which itself returns 0 when the uid has no
        // stat directory.
        if (bytes <= 0) {
            bytes = getUidTcpRecvBytes(uid);
        }
        return bytes;
    }


    /**
     * 上传流量
     */
    public static long getUidUploadBytes(int uid) {
        long bytes = TrafficStats.getUidTxBytes(uid);
        if (bytes <= 0) {
            bytes = getUidTcpSendBytes(uid);
        }
        return bytes;
    }

    /**
     * 从 /proc/uid_stat 读取发送的 TCP 字节数，失败时返回 0
     */
    public static long getUidTcpSendBytes(int uid) {
        long recv = 0;
        File uidStatDir = new File("/proc/uid_stat/" + uid);
        if (uidStatDir.isDirectory()) {
            BufferedReader bufferedReader = null;
            File uidTcpStatFile = new File(uidStatDir, "tcp_snd");
            try {
                bufferedReader = new BufferedReader(new FileReader(uidTcpStatFile));
                String data;
                StringBuilder sb = new StringBuilder();
                // Lines are joined with no separator before parsing, so a file holding "12345" and
                // a newline parses as 12345. An unreadable file or non-numeric text leaves the
                // result at 0.
                while ((data = bufferedReader.readLine()) != null) {
                    sb.append(data);
                }
                recv = Long.parseLong(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null){
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Negative values are clamped, so callers always see 0 or more.
        return recv < 0 ? 0 : recv;
    }

    /**
     * 从 /proc/uid_stat 读取接收的 TCP 字节数，失败时返回 0
     */
    public static long getUidTcpRecvBytes(int uid) {
        long recv = 0;
        File uidStatDir = new File("/proc/uid_stat/" + uid);
        if (uidStatDir.isDirectory()) {
            BufferedReader bufferedReader = null;
            File uidTcpStatFile = new File(uidStatDir, "tcp_rcv");
            try {
                bufferedReader = new BufferedReader(new FileReader(uidTcpStatFile));
                String data;
                StringBuilder sb = new StringBuilder();
                while ((data = bufferedReader.readLine()) != null) {
                    sb.append(data);
                }
                // Parsed the same way as in the tcp_snd reader, here from the received-bytes file.
                recv = Long.parseLong(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null){
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return recv < 0 ? 0 : recv;
    }
}
