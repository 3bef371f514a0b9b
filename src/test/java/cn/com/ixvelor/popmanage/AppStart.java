/*
 * Drives the app until the screen stops changing. A loop prints the screen's text whenever it
 * differs from the last print, and applies one queued user action once the text has held for over
 * a second. It ends when nothing has changed for three seconds. After each pass it drains the main
 * looper, follows started activities and feeds started services. CenterServer is started only if
 * nothing accepts a TCP connect on the url resource's port.
 */
package cn.com.ixvelor.popmanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.popmanage_v2.R;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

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
 * the launcher activity, then runs the main looper and starts each activity and service the app asks
 * for, printing the screen and its texts and each intent that goes outside the app. Run with:
 * mvn -q test -Dtest=AppStart [-Dtaps=id1,id2] (-Dtaps is what a user does, one entry each time the
 * screen settles: "id" taps that view, "id=text" types text into that EditText, "id#n" chooses row n
 * of that list; "android:button1" names a framework id; the dialog, the popup, then the screen).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		URL url = new URL(app.getString(R.string.url));
		// A successful connect means something already listens on that port, so no second server
		// starts. Any connect failure starts one on the url port and the socketport resource port.
		try (Socket probe = new Socket(url.getHost(), url.getPort())) {
			System.out.println("server stand-in already listening on " + url.getPort());
		} catch (Exception none) {
			CenterServer.start(url.getPort(), Integer.parseInt(app.getString(R.string.socketport)),
					new File("target/center-files"));
		}
		Deque<String> taps = new ArrayDeque<String>();
		String given = System.getProperty("taps", "");
		if (!given.isEmpty()) {
			// split(",") drops trailing empty entries, so "a,b," queues two actions.
			taps.addAll(Arrays.asList(given.split(",")));
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = start(launch);
		Map<String, Service> services = new HashMap<String, Service>();
		int startId = 0;
		String last = "";
		long settled = System.currentTimeMillis();
		// settled is reset on each change of text and on each action taken, so the run ends only
		// after 3 s with neither.
		while (System.currentTimeMillis() - settled < 3000) {
			String shown = show(screen);
			if (!shown.equals(last)) {
				System.out.println(shown);
				last = shown;
				settled = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - settled > 1000 && !taps.isEmpty()) {
				// One entry is taken per quiet period, and only after the text has stayed the same
				// for over 1 s.
				String entry = taps.poll();
				// The id is the text before the first = or #. With limit 2, "name=a=b" gives id
				// "name" and typed text "a=b".
				String id = entry.split("[=#]", 2)[0];
				// "id" is the default type and the app's package the default package; a name such
				// as "android:button1" carries its own package. An unknown name gives 0 and no
				// view.
				View view = find(screen, app.getResources().getIdentifier(id, "id", app.getPackageName()));
				System.out.println((view == null ? "no such view: " : "user: ") + entry);
				if (view != null && entry.startsWith(id + "=")) {
					((EditText) view).setText(entry.substring(id.length() + 1));
				} else if (view != null && entry.startsWith(id + "#")) {
					// The row is clicked as the list itself would click it: with a fresh row view
					// from the adapter, its position and its id.
					AdapterView<?> list = (AdapterView<?>) view;
					int n = Integer.parseInt(entry.substring(id.length() + 1));
					list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
				} else if (view != null) {
					view.performClick();
				}
				settled = System.currentTimeMillis();
			}
			Thread.sleep(100);
			// Runs the main-thread work that the app's own threads posted during the sleep.
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(app).getNextStartedActivity();
			// An intent with a component is built as the new screen. One without a component is
			// only printed with its action and data.
			if (next != null && next.getComponent() != null) {
				screen = start(next);
			} else if (next != null) {
				System.out.println("intent outside the app: " + next.getAction() + " " + next.getData());
			}
			// Each service class is created once and then kept. Every start intent reaches
			// onStartCommand with a start id that counts 1, 2, 3 across all services.
			for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
				String name = s.getComponent().getClassName();
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create().get());
				}
				services.get(name).onStartCommand(s, 0, ++startId);
			}
		}
	}

	private static Activity start(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume and makes it visible.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing counts, so a dismissed latest dialog adds nothing to
		// the output or to the lookup.
		return d != null && d.isShowing() ? d : null;
	}

	private static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	private static View find(Activity screen, int id) {
		// Lookup order is dialog, then popup, then screen, so an id present both in a showing
		// dialog and on the screen resolves to the dialog's view.
		View[] roots = { dialog() != null ? dialog().getWindow().getDecorView() : null,
				popup() != null ? popup().getContentView() : null, screen.getWindow().getDecorView() };
		for (View root : roots) {
			if (root != null && root.findViewById(id) != null) {
				return root.findViewById(id);
			}
		}
		return null;
	}

	/**
	 * The whole string is compared with the last print. A change in the screen, the dialog, the
	 * popup or the latest toast text therefore keeps the run from settling.
	 */
	private static String show(Activity screen) {
		StringBuilder sb = new StringBuilder("screen: " + screen.getClass().getSimpleName() + " |");
		texts(screen.getWindow().getDecorView(), sb);
		if (dialog() != null) {
			sb.append(" dialog:");
			texts(dialog().getWindow().getDecorView(), sb);
		}
		if (popup() != null) {
			sb.append(" popup:");
			texts(popup().getContentView(), sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append(" toast: ").append(ShadowToast.getTextOfLatestToast());
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is not visible is skipped together with its children. Empty TextViews add
		// nothing, and Buttons and EditTexts, being TextViews, show as [text].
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
