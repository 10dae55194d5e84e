/*
 * Static helpers that report device, app, network and time details, mostly as strings. Some return
 * fixed values such as the game id, channel and platform, or empty strings. Others read Android
 * system services, Build fields or Runtime. getAPNType classifies the active network and
 * SDKNetState turns that code into a label, while SDKGIP formats the Wi-Fi address through int2ip.
 * None of the methods keep state between calls.
 */
package com.cydemex.rpg.eternal.sword.m;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Time;

public class IphoneToolUtils
{

	private static final String MEM_INFO_PATH = "/proc/meminfo";

	/**
	 * Gives local time as day/month/year/ hour/minute/second without zero padding; for example,
	 * day 5 of March at 14:07:09 gives "5/3/<year>/ 14/7/9". The month gets one added because Time
	 * counts months from 0.
	 */
	public static String SDKEventDate()
	{
		Time time;
		time = new Time();
		time.setToNow();

		final int year = time.year;
		final int month = time.month + 1;
		final int day = time.monthDay;
		final int hour = time.hour; // 0-23
		final int minute = time.minute;
		final int second = time.second;

		return day + "/" + month + "/" + year + "/ " + hour + "/" + minute + "/" + second;

	}

	/**
	 * Milliseconds since the Unix epoch, as a decimal string.
	 */
	public static String SDKEventTime()
	{
		long time = System.currentTimeMillis();
		return time + "";
	}

	/**
	 * Returns the current Wi-Fi address in dotted form; any exception yields a message string that
	 * carries the exception text in place of an address.
	 */
	public static String SDKGIP(Context mContext)
	{
		try
		{
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return int2ip(wifiInfo.getIpAddress());
		} catch (Exception e)
		{
			return " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage();
		}
	}

	/**
	 * The first octet sits in the lowest byte, so bytes are read low to high, and 0x0101A8C0 gives
	 * 192.168.1.1. The & 0xFF mask keeps the sign bits of the arithmetic shift out of the top
	 * octet.
	 */
	public static String int2ip(int ipInt)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
	
	public static String SDKGameID(){
		return "177";
	}
	
	public static String SDKChannel(){
		return "2115";
	}
	
	public static String SDKAccount(){
		return "";
	}
	
	public static String SDKRoleId(){
		return "";
	}
	
	/**
	 * Returns versionName of the installed package, or null when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String SDKClientVersion(Activity activity){
		PackageManager  pkm=activity.getPackageManager();
		
		try {
			PackageInfo pack = pkm.getPackageInfo(activity.getPackageName(), 0);
			return pack.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String SDKPlatform(){
		return "android";
	}
	
	public static String SDKDeviceId(){
		return "";
	}
	
	public static String SDKDeviceModel(){
		return android.os.Build.MODEL;
	}
	
	public static String SDKDeviceOSVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	public static String SDKDeviceOSVersion2(){
		return "";
	}
	public static String SDKDeviceBrand(){
		return android.os.Build.BRAND;
	}	
	
	public static String SDKGpu(){
		return "";
	}
	
	// 0: no network, 1: wifi, 2: 2G (default for mobile), 3: 3G, 4: 4G
	public static int getAPNType(Context mContext) {  
	    final ConnectivityManager connMgr = (ConnectivityManager) mContext  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    final NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
	    if (activeNetInfo == null) {  
	        return 0;  
	    }
	    
	
	    // An active network that is neither Wi-Fi nor mobile returns 0, the same as no network; a
	    // mobile subtype that matches none of the checks below keeps the default 2.
	    int netType = 2;
	    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
	        netType = 1;            // wifi
	    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {  
	        final int nType = activeNetInfo.getSubtype();
	        final TelephonyManager telephonyManager = (TelephonyManager) mContext  
	        .getSystemService(Context.TELEPHONY_SERVICE);
	        
			// Roaming drops LTE to the default, so LTE while roaming returns 2; EVDO_0 likewise
			// falls from 3 to 2 when roaming, while UMTS and HSDPA give 3 either way.
			if (nType == TelephonyManager.NETWORK_TYPE_LTE  
	                && !telephonyManager.isNetworkRoaming()) {  
	            netType = 4;  
	        } else if (nType == TelephonyManager.NETWORK_TYPE_UMTS  
	                || nType == TelephonyManager.NETWORK_TYPE_HSDPA  
	                || (nType == TelephonyManager.NETWORK_TYPE_EVDO_0  
	                        && !telephonyManager.isNetworkRoaming())) {  
	            netType = 3;  
	        } else if (nType == TelephonyManager.NETWORK_TYPE_GPRS  
	                || nType == TelephonyManager.NETWORK_TYPE_EDGE) {  
	            // 2G keeps the default
	        } else if (nType == TelephonyManager.NETWORK_TYPE_CDMA) {  
	            telephonyManager.isNetworkRoaming();
	        }  
	    } else {  
	        netType = 0;  
	    }  
	    return netType;  
	}  
	     
	
    public static String SDKNetState(Context mContext) {  
    	
		// The initial "0" is returned only for a code outside 0-4, which getAPNType never
		// produces.
		String netType = "0";
		switch (getAPNType(mContext)) {  
		case 0:  
			netType = "没有网络";  
			break;  
		case 1:  
			netType = "wifi"; 
			break;  
		case 2:  
			netType = "2G";  
			break;  
		case 3:  
			netType = "3G";  
			break;  
		case 4:  
			netType = "4G"; 
			break;  
		}  
		return netType;  
	}  
	
	public static String SDKCpuNum(){
		// Processors currently available to the JVM.
		int cpuNum = Runtime.getRuntime().availableProcessors();
		return cpuNum +"";
	}

	public static String SDKScreenW()
	{
		
		return "";
	}
	
	public static String SDKScreenH()
	{
		
		return "";
	}
	
	// Total device memory in MB
	public static String SDKMemory(Context mContext)
	{
		try
		{
            ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            mActivityManager.getMemoryInfo(mi);
            // totalMem is in bytes, and two divisions by 1024 give whole megabytes: 3,221,225,472
            // bytes become 3072; any exception yields an empty string.
            return (mi.totalMem/1024/1024)+"";

		} catch (Exception e)
		{
			return "";
		}
	}

	public static String SDKCpuHardWare(){
		
		// Delegates to UECPUTools; SDKCpuGhz below does the same with GetCurCpuFreq, turning its
		// result into a string by concatenation.
		return  UECPUTools.GetCpuName();

	}
	
	public static String SDKCpuGhz(){
		
		return  UECPUTools.GetCurCpuFreq() + "" ;
	}

	public static String SDKCpuAbi(){
		return android.os.Build.CPU_ABI;
	}

}
