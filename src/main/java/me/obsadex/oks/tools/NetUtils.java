/*
 * Collects static network and device helpers. On a cmwap mobile connection, checkProxy tries one
 * plain GET to decide whether a fixed proxy is needed, and stores the result in the shared
 * proxyAddress static. withProxy reads that static, so checkProxy must run before connections
 * built through withProxy are expected to use the proxy. The other helpers read the manifest
 * channel meta-data, the device id and the active network type, and exitProgram signals both a
 * broadcast receiver and MainActivity to shut down.
 */
package me.obsadex.oks.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import me.obsadex.oks.MainActivity;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public final class NetUtils{
    /**
     * A "host:port" string, or null for no proxy; only checkProxy writes it, and withProxy splits
     * it on ':'.
     */
    public static String proxyAddress = null;
    public static boolean proxyEnabled = false;
    public static boolean pluginsChanged = false;

    /**
     * Returns the "UMENG_CHANNEL" string from the application's manifest meta-data; "OWN" survives
     * only when the package lookup throws NameNotFoundException.
     */
    public static String getUmengChannel(Context context){
        String str = "OWN";
        try{
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            str = applicationInfo.metaData.getString("UMENG_CHANNEL");
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Sends two signals in this order: a broadcast with action me.obsadex.oks.signsrvaction and
     * cmd -1, then a start of MainActivity carrying EXIT_PROGRAM=1 for that activity to act on.
     */
    public static void exitProgram(Activity activity){
        Intent intent = new Intent("me.obsadex.oks.signsrvaction");
        intent.putExtra("cmd", -1);
        activity.sendBroadcast(intent);
        intent = new Intent(activity, MainActivity.class);
        intent.putExtra("EXIT_PROGRAM", 1);
        activity.startActivity(intent);
    }

    public static String getDeviceId2(Context context){
        // The literal "phone" is the same service name as Context.TELEPHONY_SERVICE.
        return ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
    }

    public static void checkProxy(Context context){
        // The probe runs only on cmwap: a GET that completes within 10 seconds clears the proxy,
        // while any exception (timeout, unreachable host, error status) sets the fixed proxy
        // address.
        if (isCmwapNetwork(context)){
            try{
                Jsoup.connect("http://www.baidu.com").userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.152 Safari/535.19 CoolNovo/2.0.3.55").timeout(10000).ignoreContentType(true).method(Connection.Method.GET).execute();
                proxyAddress = null;
            }catch (Exception e){
                proxyAddress = "10.0.0.172:80";
                System.out.println("不能正常访问baidu.com，要设置代理");
            }
        }else{
            // Any network that is not cmwap, including no network at all, clears the proxy.
            proxyAddress = null;
            System.out.println("连网类型不是cmwap，把代理置空");
        }
    }

    // The cmwap proxy "host:port" when one is set; without it the JVM's default proxy setting stays in force
    static Connection withProxy(Connection connection){
        if (proxyAddress != null)
            connection.proxy(proxyAddress.split(":")[0], Integer.parseInt(proxyAddress.split(":")[1]));
        return connection;
    }

    // "WIFI" when the active network is wifi, "MOBILE" for any other, "" with none
    public static String getNetworkType(Context context){
        NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network.
        if (networkInfo == null)
            return "";
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static boolean isCmwapNetwork(Context context){
        boolean cmwapType = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing or unavailable network leaves the result false.
        if ((networkInfo != null) && (networkInfo.isAvailable())){
            // Both strings must match exactly: the type name "mobile" and the extra info (the APN
            // on mobile) "cmwap"; calling equals on the literal keeps a null extra info from
            // throwing.
            cmwapType = networkInfo.getTypeName().equals("mobile") &&"cmwap".equals(networkInfo.getExtraInfo());
        }
        return  cmwapType;
    }
}
