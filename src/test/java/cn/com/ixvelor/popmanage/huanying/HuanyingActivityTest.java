/*
 * Drives the welcome screen's version check against the stub server held by AppTestBase. The
 * server's version field decides whether an update dialog appears, and each test that raises it
 * puts back "1.0" in finally, so later tests see no update. A successful download is checked
 * through the installer intent's file contents, and a failed one by running the click inside
 * serverAnswering(null, ...). The no-network case patches the connectivity shadow, and the
 * unreachable case patches the JVM-wide default ProxySelector.
 */
package cn.com.ixvelor.popmanage.huanying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.AppTestBase;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HuanyingActivityTest extends AppTestBase {

	// Job 1: a newer version on the server -> dialog, 是 downloads the package and opens the installer.
	@Test
	public void newerVersionDownloadsAndOpensInstaller() throws Exception {
		server.version = "2.0";
		try {
			launch(HuanyingActivity.class, new Intent());
			waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到新版本，是否要更新？", shadowOf(dlg).getMessage().toString());
			// The positive button starts the download; the installer is only started when it ends,
			// so the next started activity is polled rather than read once.
			dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent[] it = new Intent[1];
			// The one-element array lets the lambda hand back the intent it found, since a lambda
			// may only capture effectively final variables.
			waitFor("installer", () -> (it[0] = nextStarted()) != null);
			assertEquals(Intent.ACTION_VIEW, it[0].getAction());
			assertEquals("application/vnd.android.package-archive", it[0].getType());
			// The file behind the intent's data URI must hold exactly the package text the stub
			// serves for version 2.0.
			assertEquals("popmanage 2.0 update package\n", new String(Files.readAllBytes(new File(it[0].getData().getPath()).toPath()), "UTF-8"));
		} finally {
			server.version = "1.0";
		}
	}

	// Job 1: a download that fails closes the progress dialog, tells the user and ends the welcome screen.
	@Test
	public void failedDownloadTellsUser() throws Exception {
		server.version = "2.0";
		HuanyingActivity a = launch(HuanyingActivity.class, new Intent());
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The click happens inside the block, so the download request runs while the server gives
		// no answer.
		serverAnswering(null, () -> {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor("failure toast", () -> ShadowToast.showedToast("更新失败"));
		});
		// The latest dialog is the progress dialog opened for the download, and it must be
		// dismissed on failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(a.isFinishing());
	}

	// Job 1: no network -> toast and finish (the shadow takes the null error text as Android's TextView does).
	@Test
	@Config(shadows = NullTextToast.class)
	public void noNetworkToastsAndFinishes() {
		// A null active network makes the screen find no connection at all.
		shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HuanyingActivity a = launch(HuanyingActivity.class, new Intent());
		waitFor("finish", a::isFinishing);
		assertTrue(ShadowToast.showedToast("网络不通，请先开启网络服务"));
		// No activity may start, neither the guide pages nor the installer.
		assertNull(nextStarted());
	}

	// Version reply rule: same version, or a newer one on an unreachable server -> on to the guide pages without a dialog.
	@Test
	public void sameVersionOrUnreachableServerGoesOn() {
		ProxySelector old = ProxySelector.getDefault();
		try {
			for (int i = 0; i < 2; i++) {
				if (i == 1) {
					server.version = "2.0";
					ProxySelector.setDefault(new ProxySelector() {
						public List<Proxy> select(URI uri) {
							return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
						}

						public void connectFailed(URI uri, SocketAddress sa, IOException e) {
						}
					});
				}
				HuanyingActivity a = launch(HuanyingActivity.class, new Intent());
				waitFor("guide pages", a::isFinishing);
				assertEquals(ImageShow.class.getName(), nextStarted().getComponent().getClassName());
				// In both passes the screen moves on to ImageShow and never shows the update
				// dialog.
				assertNull(ShadowAlertDialog.getLatestAlertDialog());
			}
		} finally {
			// The default selector is shared by the whole JVM, so it is put back before any later
			// test opens a connection.
			ProxySelector.setDefault(old);
			server.version = "1.0";
		}
	}

	@Implements(Toast.class)
	public static class NullTextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			return ShadowToast.makeText(context, text == null ? "" : text, duration);
		}
	}
}
