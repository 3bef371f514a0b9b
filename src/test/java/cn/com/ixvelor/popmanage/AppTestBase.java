package cn.com.ixvelor.popmanage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.example.popmanage_v2.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CenterServer;

/** Common ground of the job tests: the server stand-in on the ports strings.xml names, and waiting for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static CenterServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		if (server == null) {
			server = CenterServer.start(new URL(app.getString(R.string.url)).getPort(),
					Integer.parseInt(app.getString(R.string.socketport)), new File("target/center-store"));
		}
	}

	public interface Action {
		void run() throws Exception;
	}

	/** Stops the server stand-in; while the action runs every web call gets reply (no server when null); then a new stand-in starts. */
	protected void serverAnswering(String reply, Action action) throws Exception {
		server.stop();
		server = null;
		HttpServer other = null;
		try {
			if (reply != null) {
				other = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(app.getString(R.string.url)).getPort()), 0);
				other.createContext("/", ex -> {
					byte[] body = reply.getBytes("UTF-8");
					ex.sendResponseHeaders(200, body.length);
					ex.getResponseBody().write(body);
					ex.close();
				});
				other.start();
			}
			action.run();
		} finally {
			if (other != null) {
				other.stop(0);
			}
			startServer();
		}
	}

	/** Runs the main looper until the condition holds, letting the app's own threads work; fails after 15 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
