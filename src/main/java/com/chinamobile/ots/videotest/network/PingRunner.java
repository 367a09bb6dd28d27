/*
 * Runs the system ping command against one target and keeps its results in static fields read
 * through the getters. Each run overwrites the previous one, and the getters return "--" until a
 * run has parsed output. startPing builds the command line and execCommand runs it, blocking the
 * caller until the process exits. execCommand parses the summary line into the loss rate and the
 * rtt line into the average delay, both kept as strings ready for a report.
 */
package com.chinamobile.ots.videotest.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.UUID;

public class PingRunner {
    private static String lossRate = "--";
    private static String avgRtt = "--";
    private static String packetLossText = "--";
    private static String uuid = "";

    static {
        uuid = UUID.randomUUID().toString();
    }

    public static String getLossRate() {
        return lossRate;
    }

    /**
     * Reads stdout line by line. A NumberFormatException from a summary line without numbers is
     * not caught here and reaches startPing's caller, though the finally block still destroys the
     * process.
     */
    private static String execCommand(String command) {
        StringBuilder stringBuilder = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String packetSend = "";
            String packetRec = "";
            String packetLossTemp = "";
            while (true) {
                String readLine = reader.readLine();
                String s = readLine;
                if (readLine == null) {
                    break;
                } else if (s.contains("packets transmitted") && s.contains("received")) {
                    // Everything up to the last colon is dropped, then each comma-separated part
                    // is matched by keyword, as in "4 packets transmitted, 4 received, 0% packet
                    // loss, time 3004ms".
                    String[] packetInfo = s.split(":");
                    String last = packetInfo[packetInfo.length - 1];
                    for (String item : last.split(",")) {
                        if (item.contains("packets transmitted")) {
                            packetSend = item.split("packets transmitted")[0].trim();
                        } else if (item.contains("received")) {
                            packetRec = item.split("received")[0].trim();
                        } else if (item.contains("packet loss")) {
                            packetLossTemp = item.split("packet loss")[0].trim();
                        } else if (item.contains("time")) {
                            // the elapsed time is parsed but not kept
                            item.split("time")[1].trim();
                        }
                    }
                    // The loss is stored from the summary line, and the delay reads "--" until the
                    // rtt line after it gives one; a run with no reply prints no rtt line. 10 sent
                    // and 9 received gives "10%"; 0 sent gives "0%" and avoids dividing by zero.
                    lossRate = new DecimalFormat("0")
                            .format(Double.parseDouble(packetSend) == 0.0d ? 0.0d : ((Double.parseDouble(packetSend) - Double.parseDouble(packetRec)) / Double.parseDouble(packetSend)) * 100.0d) + "%";
                    avgRtt = "--";
                    packetLossText = packetLossTemp;
                } else {
                    if (s.contains("rtt min/avg/max/mdev =")) {
                        // For "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" the text after "=" and
                        // before "ms" is split on slashes, and the second value, "3.4", is kept.
                        // The loop stops here, so any output after this line is not read.
                        String rttString = s.split("=")[1].split("ms")[0].trim();
                        String rtt = rttString.split("\\/")[1];
                        avgRtt = rtt;
                        break;
                    }
                }
            }
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return stringBuilder.toString();
    }


    /**
     * startPing(4, 1, 5, 56, 64, host) runs "ping -c 4 -i 1 -w 5 -s 56 -t 64 host". Runtime.exec
     * splits the string on whitespace, so a destination containing spaces becomes extra arguments.
     */
    public static void startPing(int count, int interval, int timeout, int packetSize, int ttl, String destination) {
        StringBuilder sb = new StringBuilder();
        sb.append("ping -c ");
        sb.append(count);
        sb.append(" -i ");
        sb.append(interval);
        sb.append(" -w ");
        sb.append(timeout);
        sb.append(" -s ");
        sb.append(packetSize);
        sb.append(" -t ");
        sb.append(ttl);
        sb.append(" ");
        sb.append(destination);
        execCommand(sb.toString());
    }

    public static String getAvgRtt() {
        return avgRtt;
    }

    public static String getPacketLossText() {
        return packetLossText;
    }
}
