/*
 * Schedules local notifications through AlarmManager and posts them when the alarm fires.
 * startAlarm packs name, title and label into a broadcast aimed back at this receiver. It
 * registers that broadcast as a one-shot, daily or weekly alarm and records its PendingIntent in
 * the shared static piList. When the broadcast arrives, onReceive builds a notification from the
 * title and label that opens MainActivity on tap. clearNotification removes the posted
 * notifications, cancels each alarm recorded in piList, then empties it.
 */
package com.cydemex.rpg.eternal.sword.m;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Holds each PendingIntent that startAlarm registers in this process so clearNotification can
	 * cancel them; entries are only appended here and only removed all at once by
	 * clearNotification.
	 */
	public static List<PendingIntent> piList = new ArrayList<PendingIntent>();
    public static String TAG = "Java_AlarmReseiver";

	/**
	 * The first trigger is startAfterSecond seconds from now, so 3600 fires one hour ahead.
	 * isOneday wins over isOneWeek when both are true, and with neither set the alarm fires once.
	 * MainActivity.activity is read for the context, so it must be set before this is called.
	 */
	@SuppressLint("InlinedApi")
	public static void startAlarm(String name, String title, String label, int startAfterSecond,int ID,boolean isOneday,boolean isOneWeek)
    {

        final Activity activity = MainActivity.activity;
        Log.e(TAG,"开始推送");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, startAfterSecond);
		long firstTime = calendar.getTimeInMillis(); // 这是开启定时器的毫秒数
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(activity, AlarmReceiver.class);
		intent.putExtra("name",name);
        intent.putExtra("title",title);
        intent.putExtra("label",label);
        Log.e(TAG,"name:"+name+" title:"+title+" label:"+label);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // ID is the request code: calling again with the same ID and an equal intent reuses the
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the new text; a
        // different ID gives a separate alarm.
        PendingIntent pi = PendingIntent.getBroadcast(activity, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (isOneday){
            Log.e(TAG,"repeat true;");
            am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, pi);
        }else{
            if (isOneWeek){
                // Seven days in milliseconds: 1000*3600*24*7 = 604,800,000, which fits in an int
                // before widening to long.
                long week = 1000*3600*24*7;
                am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, week, pi);
            }else{
                am.set(AlarmManager.RTC_WAKEUP,firstTime,pi);
            }
        }

        piList.add(pi);
        Log.e(TAG,"startrepeating end");
	}
	
	
	
	
	public static void clearNotification(Context context)
    {
        Log.e(TAG,"clearNotification!!");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app posted, including those from onReceive, before the
        // alarms are cancelled.
        nm.cancelAll();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (PendingIntent p : piList)
        {
            am.cancel(p);

        }

        piList.clear();
    }




	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.e(TAG," begin onReceive");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 检查是否能拿到主Activity对象，拿不到就不要瞎玩了
        try {
            context.getClassLoader().loadClass(MainActivity.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        final PackageManager pm = context.getPackageManager(); /* get the PackageManager */

		ApplicationInfo info;
		try {
			// The application icon from this lookup becomes both the large and the small
			// notification icon; if the lookup throws, no notification is posted.
			info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}


        Bundle extras = intent.getExtras();
        String title = (String) extras.get("title");
        String label = (String) extras.get("label");

		// Gives a value in 1..10000 that serves as both the PendingIntent request code and the
		// notification id, so each firing usually gets its own notification; two equal draws make
		// the later one replace the earlier.
		int random = (int) (Math.random() * 10000) + 1;

        Log.e(TAG,"2");
		PendingIntent contentIntent = PendingIntent.getActivity(context, random,
                new Intent(context, MainActivity.class), 0);
        Log.e(TAG,"3");
        Notification.Builder builder = new Notification.Builder(context);
        Log.e(TAG,"4");
        builder.setContentText(label);
        Log.e(TAG,"5");
        builder.setContentTitle(title);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), info.icon));
        Log.e(TAG,"6");
		try {
			builder.setSmallIcon(info.icon);
		} catch (Exception e1) {
		}
		Log.e(TAG,"7");

		
		try {

			Log.e(TAG,"推送的声音方法start");
			Log.e(TAG,"推送的声音方法end");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"推送的声音方法进入异常catch");
		}
		

		// A tap dismisses the notification and opens MainActivity through contentIntent.
		builder.setAutoCancel(true);
        Log.e(TAG,"8");
		builder.setWhen(System.currentTimeMillis());
        Log.e(TAG,"9");
		builder.setContentIntent(contentIntent);
        Log.e(TAG,"10");
		builder.setOngoing(false);
        Log.e(TAG,"11");

		nm.notify(random, builder.build());
        Log.e(TAG,"onReceiver end");
	}


}
