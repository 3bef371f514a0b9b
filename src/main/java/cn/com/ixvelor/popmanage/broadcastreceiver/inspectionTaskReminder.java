/*
 * Starts and stops a repeating alarm that broadcasts to InspectionTaskReminderReceiver. Both
 * methods use the application context and request code 0, so the PendingIntent built for cancel
 * matches the one that was scheduled.
 */
package cn.com.ixvelor.popmanage.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class inspectionTaskReminder
{
	Context mContext;
	public inspectionTaskReminder(Context context)
	{
		this.mContext = context;
	}
	/**
	 * 
	 * @param intervalTime 时间间隔，以毫秒为单位
	 */
	public void startInspectionTaskReminderService(long intervalTime)
	{
		try
		{
			Intent intent = new Intent(mContext.getApplicationContext(), InspectionTaskReminderReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, intent, 0);
			// Example: with intervalTime 60000 the first broadcast comes one second from now and
			// then every 60 seconds; ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the
			// device to deliver it.
			long firstime = SystemClock.elapsedRealtime() + 1000; //设置第一次启动的时间，在现在时间的基础上延迟1秒
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			// 使用AlarmManager的setRepeating方法设置定期执行的时间间隔和需要发送的广播
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, intervalTime, sender);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void stopInspectionTaskReminderService()
	{
		try
		{
			Intent intent = new Intent(mContext.getApplicationContext(), InspectionTaskReminderReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, intent, 0);
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			// 取消定期发送的广播
			am.cancel(sender);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
