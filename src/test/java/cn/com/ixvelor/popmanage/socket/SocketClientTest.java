/*
 * Round-trips a file through SocketClient against the configured test server: sendFile uploads it,
 * getFile downloads it into a new subdirectory and the text must match. A path the server does not
 * hold makes getFile return false. So does a local fake server that announces the full length but
 * sends only 3 bytes.
 */
package cn.com.ixvelor.popmanage.socket;

import static org.junit.Assert.*;

import cn.com.ixvelor.popmanage.AppTestBase;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class SocketClientTest extends AppTestBase {

	// Job 18: getFile with a getRequest download brings a stored file back; a file the server lacks, or one cut short, gives false.
	@Test
	public void getFileDownloadsStoredFile() throws Exception {
		ClientConstant cc = new ClientConstant(app);
		File up = new File(app.getCacheDir(), "up.txt");
		Files.write(up.toPath(), "第一行\nline two".getBytes(StandardCharsets.UTF_8));
		// nanoTime keeps the stored path unique between runs.
		String path = "t4/" + System.nanoTime() + ".txt";
		assertTrue(SocketClient.sendFile(cc.getServerip(), cc.getPort(), up,
				SendRequest.sendRequest("upload", path, String.valueOf(up.length()))));
		// The test does not create the down directory.
		File down = new File(app.getCacheDir(), "down/got.txt");
		assertTrue(SocketClient.getFile(cc.getServerip(), cc.getPort(), SendRequest.getRequest("download", path), down.getPath()));
		assertEquals("第一行\nline two", new String(Files.readAllBytes(down.toPath()), StandardCharsets.UTF_8));
		assertFalse(SocketClient.getFile(cc.getServerip(), cc.getPort(), SendRequest.getRequest("download", "t4/none.txt"),
				new File(app.getCacheDir(), "none.txt").getPath()));
		// Port 0 lets the system pick a free port for the fake server.
		try (ServerSocket s = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket c = s.accept()) {
					// writeLong sends an 8-byte length equal to the whole file, then only 3 zero
					// bytes follow before output is closed. Draining the input keeps the socket
					// open until the client gives up.
					new DataOutputStream(c.getOutputStream()).writeLong(up.length());
					c.getOutputStream().write(new byte[3]);
					c.shutdownOutput();
					c.getInputStream().readAllBytes();
				} catch (IOException e) {
				}
			}).start();
			assertFalse(SocketClient.getFile("127.0.0.1", s.getLocalPort(), SendRequest.getRequest("download", path), down.getPath()));
		}
	}
}
