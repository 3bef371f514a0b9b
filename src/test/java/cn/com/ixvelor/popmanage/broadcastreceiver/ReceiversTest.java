/*
 * Exercises PhoneReceiver and the inspection reminder alarm through Robolectric shadows of
 * TelephonyManager, AlarmManager and PowerManager. The first test swaps the JVM's default
 * ProxySelector, recording each URI the receiver's connections ask about and the thread asking,
 * and points them at port 1 on loopback. The second test fires the scheduled PendingIntent by hand
 * and inspects the wake lock it leaves.
 */
package cn.com.ixvelor.popmanage.broadcastreceiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.com.ixvelor.popmanage.AppTestBase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

public class ReceiversTest extends AppTestBase {

	// Job 17: PhoneReceiver listens to call states and probes its connection on each (held on loopback by a proxy),
	// off the main thread, with one listener however many broadcasts come.
	@Test
	public void phoneReceiverProbesOnCallStates() {
		List<URI> probes = Collections.synchronizedList(new ArrayList<URI>());
		List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
		ProxySelector old = ProxySelector.getDefault();
		// Proxy lookups can arrive from any thread, hence the synchronized lists. connectFailed
		// ignores the failures that follow.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				threads.add(Thread.currentThread());
				probes.add(uri);
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
			new PhoneReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
			// The listener registered by the first broadcast is kept to check that a second
			// broadcast registers no other listener.
			PhoneStateListener first = shadowOf(tm).getListener();
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
			new PhoneReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			assertSame(first, shadowOf(tm).getListener());
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912340181");
			// waitFor keeps running the main looper until four probes are recorded or 15 s pass.
			waitFor("probes", () -> probes.size() >= 4);
			// None of the recording threads may be the main looper's thread.
			assertFalse(threads.contains(Looper.getMainLooper().getThread()));
			for (URI u : probes) {
				assertEquals("www.sina.com.cn", u.getHost());
			}
		} finally {
			// Restoring the selector keeps the swap from reaching later tests in the same JVM.
			ProxySelector.setDefault(old);
		}
	}

	// Job 17: the repeating alarm reaches InspectionTaskReminderReceiver, which wakes the screen; stop cancels it.
	@Test
	public void reminderAlarmWakesScreen() throws Exception {
		new inspectionTaskReminder(app).startInspectionTaskReminderService(60000);
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(60000, alarm.getIntervalMs());
		assertEquals(InspectionTaskReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Sending the PendingIntent does what the alarm firing would. The receiver runs once the
		// main looper idles.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		assertEquals("lockzhifa", shadowOf(lock).getTag());
		// mFlags is read by reflection because the check needs the exact flags the lock was made
		// with.
		assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, (int) ReflectionHelpers.getField(lock, "mFlags"));
		// Held once and no longer held means the receiver acquired the lock and then released it.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
		new inspectionTaskReminder(app).stopInspectionTaskReminderService();
		// After stopping, no alarm remains scheduled.
		assertTrue(am.getScheduledAlarms().isEmpty());
	}
}
