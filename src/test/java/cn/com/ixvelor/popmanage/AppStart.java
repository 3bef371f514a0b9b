package cn.com.ixvelor.popmanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.popmanage_v2.R;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CenterServer;

/**
 * The app's start in its host, not a test: Robolectric creates the Application from the manifest and
 * the launcher activity, then runs the main looper and starts each activity the app asks for,
 * printing the screen and its texts. Run with: mvn -q test -Dtest=AppStart [-Dtaps=id1,id2]
 * (-Dtaps names views a user taps, one each time the screen settles).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		URL url = new URL(app.getString(R.string.url));
		try (Socket probe = new Socket(url.getHost(), url.getPort())) {
			System.out.println("server stand-in already listening on " + url.getPort());
		} catch (Exception none) {
			CenterServer.start(url.getPort(), Integer.parseInt(app.getString(R.string.socketport)),
					new File("target/center-files"));
		}
		Deque<String> taps = new ArrayDeque<String>();
		String given = System.getProperty("taps", "");
		if (!given.isEmpty()) {
			taps.addAll(Arrays.asList(given.split(",")));
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = start(launch);
		String last = "";
		long settled = System.currentTimeMillis();
		while (System.currentTimeMillis() - settled < 3000) {
			String shown = show(screen);
			if (!shown.equals(last)) {
				System.out.println(shown);
				last = shown;
				settled = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - settled > 1000 && !taps.isEmpty()) {
				String id = taps.poll();
				View root = dialog() != null ? dialog().getWindow().getDecorView() : screen.getWindow().getDecorView();
				View view = root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
				System.out.println("tap " + id + (view == null ? ": no such view" : ""));
				if (view != null) {
					view.performClick();
				}
				settled = System.currentTimeMillis();
			}
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				screen = start(next);
			}
		}
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String show(Activity screen) {
		StringBuilder sb = new StringBuilder("screen: " + screen.getClass().getSimpleName() + " |");
		texts(screen.getWindow().getDecorView(), sb);
		if (dialog() != null) {
			sb.append(" dialog:");
			texts(dialog().getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append(" toast: ").append(ShadowToast.getTextOfLatestToast());
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
