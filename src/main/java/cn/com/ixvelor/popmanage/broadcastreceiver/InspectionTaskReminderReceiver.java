/*
 * Turns the screen on when the reminder broadcast arrives by taking a dim screen wake lock with
 * the wakeup flag. onReceive calls beginStartingService and then, in its finally block,
 * finishStartingService, so the lock is taken and released within one onReceive call. Both methods
 * guard the shared static lock with mStartingServiceSync, and each prints and swallows any
 * exception.
 */
package cn.com.ixvelor.popmanage.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

// 收到巡检任务提醒广播时短暂点亮屏幕
public class InspectionTaskReminderReceiver extends BroadcastReceiver
{
	static final Object mStartingServiceSync = new Object();
	/**
	 * Created lazily on the first acquire and set back to null on release, so each broadcast
	 * builds a new lock.
	 */
	static PowerManager.WakeLock wakeLock;
	private String logTag = InspectionTaskReminderReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
            Log.i(logTag, "BroadcastReceiver is running");
			beginStartingService(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			finishStartingService();
		}
	}

	public static void beginStartingService(Context context)
	{
		try
		{
			synchronized (mStartingServiceSync)
			{
				try
				{
					if (wakeLock == null)
					{
						PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
							|PowerManager.ACQUIRE_CAUSES_WAKEUP, "lockzhifa");
						if (wakeLock != null)
						{
							// With reference counting off, the single release in
							// finishStartingService frees the lock however many acquires came
							// before it.
							wakeLock.setReferenceCounted(false);
							Log.i("--mainactivity--", "PowerManager wakeLock acquire");
						}
					}
					// The 10000 ms timeout lets the system drop the lock after ten seconds even if
					// release is never reached.
					wakeLock.acquire(10000);
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void finishStartingService()
	{
		try
		{
			synchronized (mStartingServiceSync)
			{
				try
				{
					if (wakeLock != null)
					{
						wakeLock.release();
						wakeLock = null;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
