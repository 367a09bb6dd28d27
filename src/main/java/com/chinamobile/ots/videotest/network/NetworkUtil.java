/*
 * Classifies the device's active connection into a label for reports. getNetworkType returns
 * "WIFI" or "UNKNOWN" for non-mobile cases. For mobile data it maps the radio subtype to a name
 * through getNetworkTypeName, then renames 3G names using the carrier label from getCarrierName.
 * That label comes from getOperatorName, which matches the subscriber ID's leading digits against
 * fixed prefixes. getNetworkTypeName falls back to getNetworkSubtypeName for subtypes it does not
 * list, and isNetworkConnected only asks whether any network is up. The formatters are static, so
 * every caller shares the same instances.
 */
package com.chinamobile.ots.videotest.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class NetworkUtil {

    /**
     * For 3.5 the first gives "3.5" and the second "3.50"; for 0 they give "0" and "0.00", because
     * # drops zero digits and 0 keeps them.
     */
    public static DecimalFormat shortDecimalFormat = new DecimalFormat("#.##");
    public static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * SimpleDateFormat is not synchronized, so threads sharing this instance must not format at
     * the same time. The milliseconds follow a colon, as in "12:30:05:042".
     */
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * The labels returned here are the exact strings getNetworkType compares with
     * equalsIgnoreCase, so renaming one means changing the matching branch there too.
     */
    private static String getNetworkTypeName(int networkType, Context context) {
        String networkClass;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkClass = "UNKNOWN";
                // For one device model the UNKNOWN subtype is labelled EDGE instead, which
                // getNetworkType then returns as "EDGE".
                if (Build.MODEL.equalsIgnoreCase("HTC M8f")) {
                    networkClass = "EDGE";
                    break;
                }
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkClass = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkClass = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkClass = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkClass = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkClass = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkClass = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkClass = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkClass = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkClass = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkClass = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkClass = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkClass = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkClass = "LTE";
                break;
            // The literal 19 gets the same label as NETWORK_TYPE_LTE, so both end in
            // getNetworkType's "LTE" branch.
            case 19:
                networkClass = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkClass = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkClass = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                networkClass = "TD-SCDMA";
                break;
            default:
                // Unlisted subtypes take the framework's subtype name for the active network.
                // getNetworkType passes that name through unchanged unless it equals one of the
                // labels it handles.
                networkClass = getNetworkSubtypeName(context);
                break;
        }
        return networkClass;
    }

    public static String getNetworkType(Context context) {
        // A network that is neither connected nor connecting counts as no network. The carrier is
        // only consulted for mobile connections.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return "UNKNOWN";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        String type = getNetworkTypeName(networkInfo.getSubtype(), context);
        // Fetched before any branch, even the branches that ignore it. It can be "N/A", which
        // matches none of the contains tests below, so the plain radio name is returned.
        String carrierName = getCarrierName(context);
        if (type.equalsIgnoreCase("1xRTT")) {
            return "CDMA 1x";
        }
        if (type.equalsIgnoreCase("CDMA")) {
            return "CDMA";
        }
        if (type.equalsIgnoreCase("EDGE")) {
            return "EDGE";
        }
        if (type.equalsIgnoreCase("eHRPD")) {
            return "eHRPD";
        }
        if (type.equalsIgnoreCase("EVDO rev. 0")) {
            return "CDMA EVDO 0";
        }
        if (type.equalsIgnoreCase("EVDO rev. A")) {
            return "CDMA EVDO A";
        }
        if (type.equalsIgnoreCase("EVDO rev. B")) {
            return "CDMA EVDO B";
        }
        if (type.equalsIgnoreCase("GPRS")) {
            return "GPRS";
        }
        // contains is used because the carrier labels carry a suffix. A subscriber ID starting
        // 46000 gives a label that passes the first test, so HSDPA becomes "TD-SCDMA HSDPA". One
        // starting 41004 passes the second test and gives "WCDMA HSDPA".
        if (type.equalsIgnoreCase("HSDPA")) {
            if (carrierName.contains("CMCC")) {
                return "TD-SCDMA HSDPA";
            }
            if (carrierName.contains("CUCC") || carrierName.contains("CMPAK")) {
                return "WCDMA HSDPA";
            }
            if (carrierName.contains("CTCC")) {
                return type;
            }
            return type;
        } else if (type.equalsIgnoreCase("HSPA")) {
            if (carrierName.contains("CMCC")) {
                return "TD-SCDMA HSPA";
            }
            if (carrierName.contains("CUCC") || carrierName.contains("CMPAK")) {
                return "WCDMA HSPA";
            }
            if (carrierName.contains("CTCC")) {
                return type;
            }
            return type;
        } else if (type.equalsIgnoreCase("HSPA+")) {
            if (carrierName.contains("CMCC")) {
                return "TD-SCDMA HSDPA";
            }
            if (carrierName.contains("CUCC") || carrierName.contains("CMPAK")) {
                return "WCDMA HSPA+";
            }
            if (carrierName.contains("CTCC")) {
                return type;
            }
            return type;
        } else if (type.equalsIgnoreCase("HSUPA")) {
            if (carrierName.contains("CMCC")) {
                return "TD-SCDMA HSUPA";
            }
            if (carrierName.contains("CUCC") || carrierName.contains("CMPAK")) {
                return "WCDMA HSUPA";
            }
            if (carrierName.contains("CTCC")) {
                return type;
            }
            return type;
        } else if (type.equalsIgnoreCase("LTE")) {
            return "LTE";
        } else {
            // Every other label, including fallback subtype names, is returned as it stands; in
            // this branch only UMTS is renamed by carrier.
            if (!type.equalsIgnoreCase("UMTS")) {
                return type;
            }
            if (carrierName.contains("CMCC")) {
                return "TD-SCDMA";
            }
            if (carrierName.contains("CUCC") || carrierName.contains("CMPAK")) {
                return "WCDMA";
            }
            if (carrierName.contains("CTCC")) {
                return type;
            }
            return type;
        }
    }

    /**
     * imsi starts as "N/A" so that if getSubscriberId throws, including on a null manager, it
     * falls to the final else and yields "N/A". A null ID also yields "N/A". Within each prefix
     * group the outer test guarantees that one inner test matches, so operatorName is never null
     * when returned. For example, an ID beginning 46006 passes the second group's outer test and
     * returns at the 46006 check.
     */
    public static String getOperatorName(TelephonyManager telephonyManager) {
        String operatorName = null;
        String imsi = "N/A";
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                if (imsi.startsWith("46000")) {
                    operatorName = "CMCC(00)";
                }
                if (imsi.startsWith("46002")) {
                    operatorName = "CMCC(02)";
                }
                if (imsi.startsWith("46007")) {
                    operatorName = "CMCC(07)";
                    return operatorName;
                }
                return operatorName;
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                if (imsi.startsWith("46001")) {
                    operatorName = "CUCC(01)";
                }
                if (imsi.startsWith("46006")) {
                    operatorName = "CUCC(06)";
                    return operatorName;
                }
                return operatorName;
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                if (imsi.startsWith("46003")) {
                    operatorName = "CTCC(03)";
                }
                if (imsi.startsWith("46005")) {
                    operatorName = "CTCC(05)";
                    return operatorName;
                }
                return operatorName;
            } else if (imsi.startsWith("46020")) {
                return "--(20)";
            } else {
                if (imsi.startsWith("41004")) {
                    return "ZONG CMPAK(04)";
                }
                return "N/A";
            }
        } else {
            return "N/A";
        }

    }

    public static String getCarrierName(Context context) {
        // A null context short-circuits to the same "N/A" that an unknown or unreadable subscriber
        // ID produces.
        if (null == context) {
            return "N/A";
        }
        return getOperatorName((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    public static String getNetworkSubtypeName(Context context) {
        // Returns "UNKNOWN" when there is no active network or it is disconnected, the same label
        // getNetworkTypeName uses for an unknown subtype.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return "UNKNOWN";
        }
        return networkInfo.getSubtypeName();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Unlike getNetworkType, only the CONNECTED state counts here, so a network that is
            // still CONNECTING makes this return false. A null service or an empty array also
            // returns false.
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
