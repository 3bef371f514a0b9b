/*
 * Checks SocketClient's upload protocol end to end. A 20000-byte file is sent and must be stored
 * byte for byte under target/center-store at the requested path. The failure cases follow: a path
 * with .., a port with nothing listening for both sendFile and getFile, and SendFile when only the
 * socket IP is in preferences.
 */
package cn.com.ixvelor.popmanage.socket;

import static org.junit.Assert.*;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.attatchment.SendFile;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SocketProtocolTest extends AppTestBase {

	// Rule: the file socket protocol: the stored file equals the sent one; a refused request, no server or a stored address without a port gives false.
	@Test
	public void storesSentFileAndFailsCleanly() throws Exception {
		ClientConstant cc = new ClientConstant(app);
		File sent = new File(app.getExternalFilesDir(null), "sock.bin");
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++) {
			// i * 7 is cast to a byte, so the content is not uniform and a wrong offset would
			// show; the length matches the "20000" sent in the request.
			bytes[i] = (byte) (i * 7);
		}
		try (FileOutputStream out = new FileOutputStream(sent)) {
			out.write(bytes);
		}
		String path = "t2/sock/" + System.nanoTime() + ".bin";
		assertTrue(SocketClient.sendFile(cc.getServerip(), cc.getPort(), sent, SendRequest.sendRequest("upload", path, "20000")));
		assertArrayEquals(bytes, Files.readAllBytes(new File("target/center-store", path).toPath()));

		// A path climbing out of the store with .. is refused.
		assertFalse(SocketClient.sendFile(cc.getServerip(), cc.getPort(), sent, SendRequest.sendRequest("upload", "../outside.bin", "20000")));
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			// Opening and closing a server socket yields a port that nothing is listening on.
			closed = s.getLocalPort();
		}
		assertFalse(SocketClient.sendFile("127.0.0.1", closed, sent, SendRequest.sendRequest("upload", path, "20000")));
		assertFalse(SocketClient.getFile("127.0.0.1", closed, SendRequest.getRequest("download", path), new File(app.getExternalFilesDir(null), "got.bin").getPath()));
		// SendFile reads the socket address from PatrolerInfo, which here holds an IP and no port.
		app.getSharedPreferences("PatrolerInfo", 0).edit().putString("SERVERSOCKETIP", "127.0.0.1").commit();
		assertFalse(new SendFile(app).isSendSuccess(new ArrayList<String>(Arrays.asList(sent.getPath())), "t2sock", "1"));
	}
}
