// Stand-in of the city centre's server (web service, media and update files, file socket), which can't be had; JDK only.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CenterServer {
	/** Current app version (checkVersion) and points per reported case (getIntegral). */
	public String version = System.getProperty("center.version", "1.0");
	public int score = Integer.getInteger("center.score", 5);
	private final File store;
	private final File hotline = new File(System.getProperty("center.hotline", "stubs/server/hotline.txt"));
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Set<String> users = new HashSet<>();
	private final Map<String, Case> cases = new LinkedHashMap<>();
	private int seq = 1000;
	private HttpServer http;
	private ServerSocket socket;

	static class Case {
		String id, phone, time;
		List<String> texts = new ArrayList<>(), media = new ArrayList<>();
		List<String[]> stages = new ArrayList<>(); // msgstate 1..7, result text, finish time

		int state() { // list state: 0 待处理, 1 处理中, 2 已处理, 3 已作废
			if (stages.isEmpty()) return 0;
			String s = stages.get(stages.size() - 1)[0];
			return s.equals("5") ? 2 : s.equals("7") ? 3 : 1;
		}
	}

	private CenterServer(File store) {
		this.store = store;
	}

	public static CenterServer start(int httpPort, int socketPort, File storeDir) throws IOException {
		CenterServer s = new CenterServer(storeDir);
		storeDir.mkdirs();
		s.socket = new ServerSocket(socketPort, 50, InetAddress.getByName("127.0.0.1"));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		s.http.createContext("/ws/", s::serveWs);
		s.http.createContext("/media/", s::serveMedia);
		// The update download is one text line rather than an installable package, although it is
		// sent with the APK content type.
		s.http.createContext("/update/popmanage.apk", ex -> send(ex, 200, ("popmanage " + s.version + " update package\n").getBytes(UTF_8), "application/vnd.android.package-archive"));
		s.http.setExecutor(s.pool);
		s.http.start();
		s.pool.execute(s::acceptLoop);
		return s;
	}

	public void stop() {
		http.stop(0);
		try {
			socket.close();
		} catch (IOException e) {
		}
		pool.shutdownNow();
	}

	/** The staff call: moves a case on to msgstate (1..7) with a result text; also /ws/dealMsg. */
	public String dealMsg(String msgId, String msgstate, String msgdealresult) {
		return call("dealMsg", Map.of("msgId", msgId, "msgstate", msgstate, "msgdealresult", msgdealresult));
	}

	public synchronized List<String> caseIds() {
		return new ArrayList<>(cases.keySet());
	}

	public synchronized List<String> texts(String msgId) {
		return cases.containsKey(msgId) ? new ArrayList<>(cases.get(msgId).texts) : null;
	}

	public synchronized List<String> media(String msgId) {
		return cases.containsKey(msgId) ? new ArrayList<>(cases.get(msgId).media) : null;
	}

	synchronized String call(String method, Map<String, String> p) {
		Case c = cases.get(p.getOrDefault("msgId", ""));
		StringBuilder b = new StringBuilder();
		switch (method) {
		case "registerUser":
			return users.add(p.getOrDefault("calltel", "")) ? reply("1", "注册成功", "", "") : reply("0", "登录成功", "", "");
		case "checkVersion":
			boolean newer = compare(version, p.getOrDefault("version", "")) > 0;
			return reply(newer ? "1" : "0", newer ? "有新版本" : "已是最新版本", "<version>" + esc(version) + "</version>", "");
		case "queryTel":
			try {
				int n = 0;
				for (String line : Files.readAllLines(hotline.toPath(), UTF_8)) {
					String[] f = line.split(",");
					if (!line.startsWith("#") && f.length == 2)
						b.append("<item><name>").append(esc(f[0].trim())).append("</name><telephone>").append(esc(f[1].trim()))
								.append("</telephone><cardid>").append(++n).append("</cardid></item>");
				}
			} catch (IOException e) {
				return reply("0", "查询失败", "", "");
			}
			return reply("1", "查询成功", "", b.toString());
		case "saveMsg":
			if (p.getOrDefault("msgId", "").isEmpty()) {
				c = new Case();
				c.id = String.valueOf(++seq);
				c.phone = p.getOrDefault("reportPhone", "");
				c.time = now();
				cases.put(c.id, c);
			} else if (c == null) {
				return reply("0", "案件不存在", "", "");
			}
			c.texts.add(p.getOrDefault("content", ""));
			return reply("1", "保存成功", "<msgId>" + esc(c.id) + "</msgId>", "");
		case "saveMsgMedia":
		case "saveMsgMedialist":
			List<String> paths = split(p.get("path"));
			if (c == null || paths.isEmpty()) return reply("0", "案件不存在", "", "");
			for (String path : paths) {
				File f = stored(path);
				if (f == null || !f.isFile()) return reply("0", "文件不存在", "", "");
			}
			for (String path : paths)
				if (!c.media.contains(path)) c.media.add(path);
			return reply("1", "保存成功", "<msgId>" + esc(c.id) + "</msgId>", "");
		case "queryMsglist":
			for (String id : split(p.get("msgidlist"))) {
				Case k = cases.get(id);
				if (k != null) b.append("<item><msgid>").append(esc(k.id)).append("</msgid><state>").append(k.state()).append("</state></item>");
			}
			return reply("1", "查询成功", "", b.toString());
		case "queryMsg":
			if (c == null) return reply("0", "案件不存在", "", "");
			for (String[] s : c.stages)
				b.append("<eventMsg><msgstate>").append(s[0]).append("</msgstate><msgdealresult>").append(esc(s[1]))
						.append("</msgdealresult><finishtime>").append(s[2]).append("</finishtime></eventMsg>");
			if (!c.media.isEmpty()) b.append("<media>").append(esc(String.join(";", c.media))).append(";</media>");
			return reply("1", "查询成功", "", b.toString());
		case "getIntegral":
			String tel = p.getOrDefault("calltel", "");
			if (tel.isEmpty()) return reply("0", "查询失败", "", "");
			int total = 0;
			for (Case k : cases.values()) {
				if (!k.phone.equals(tel)) continue;
				total += score;
				b.append("<item><time>").append(k.time).append("</time><detail>").append(esc("上报案件" + k.id))
						.append("</detail><score>").append(score).append("</score></item>");
			}
			return reply("1", "查询成功", "", "<allScore>" + total + "</allScore>" + b);
		case "dealMsg":
			String stage = p.getOrDefault("msgstate", "");
			if (c == null || !stage.matches("[1-7]")) return reply("0", "案件不存在或阶段无效", "", "");
			c.stages.add(new String[] { stage, p.getOrDefault("msgdealresult", ""), now() });
			return reply("1", "处理成功", "<msgId>" + esc(c.id) + "</msgId>", "");
		default:
			return null;
		}
	}

	private void serveWs(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
		String xml = call(ex.getRequestURI().getPath().substring("/ws/".length()), p);
		if (xml == null) send(ex, 404, "unknown method\n".getBytes(UTF_8), "text/plain");
		else send(ex, 200, xml.getBytes(UTF_8), "text/xml; charset=UTF-8");
	}

	private void serveMedia(HttpExchange ex) throws IOException {
		File f = stored(ex.getRequestURI().getPath().substring("/media/".length()));
		if (f == null || !f.isFile()) send(ex, 404, "no such file\n".getBytes(UTF_8), "text/plain");
		else send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket c = socket.accept();
				pool.execute(() -> serveFile(c));
			}
		} catch (Exception e) { // closed by stop()
		}
	}

	/** One request per connection: a SendRequest XML line, then an upload or a download. */
	private void serveFile(Socket c) {
		try (c) {
			BufferedInputStream in = new BufferedInputStream(c.getInputStream());
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(c.getOutputStream()));
			ByteArrayOutputStream req = new ByteArrayOutputStream();
			while (!req.toString(UTF_8).contains("</request>")) {
				int b = in.read();
				if (b < 0) return;
				req.write(b);
			}
			c.setSoTimeout(100); // the request's line ends arrive before the go-on byte is sent
			try {
				while (true) {
					in.mark(1);
					int b = in.read();
					if (b < 0 || !Character.isWhitespace(b)) {
						in.reset();
						break;
					}
				}
			} catch (SocketTimeoutException e) {
			}
			c.setSoTimeout(0);
			Element r = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(req.toByteArray())).getDocumentElement();
			String type = tag(r, "type");
			File f = stored(tag(r, "path"));
			if (f == null) return;
			if (type.equals("upload")) {
				long left = Long.parseLong(tag(r, "size"));
				out.writeByte(1);
				out.flush();
				String code = "0000";
				f.getParentFile().mkdirs();
				try (OutputStream fo = new FileOutputStream(f)) {
					byte[] buf = new byte[8192];
					while (left > 0) {
						int n = in.read(buf, 0, (int) Math.min(buf.length, left));
						if (n < 0) throw new EOFException();
						fo.write(buf, 0, n);
						left -= n;
					}
				} catch (IOException e) {
					f.delete();
					code = "0001";
				}
				out.writeUTF("<response><resultCode>" + code + "</resultCode></response>");
			} else if (type.equals("download") && f.isFile()) {
				out.writeLong(f.length());
				out.write(Files.readAllBytes(f.toPath()));
			}
			out.flush();
		} catch (Exception e) { // the connection just ends
		}
	}

	private File stored(String path) {
		try {
			File f = new File(store, path);
			return !path.isEmpty() && f.getCanonicalPath().startsWith(store.getCanonicalPath() + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static String reply(String code, String msg, String inResult, String after) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><result><resultCode>" + code + "</resultCode><resultMessage>" + esc(msg)
				+ "</resultMessage>" + inResult + "</result>" + after + "</root>";
	}

	/** XML text with non-ASCII as character references, so the reply reads the same in any charset. */
	private static String esc(String s) {
		StringBuilder b = new StringBuilder();
		s.codePoints().forEach(ch -> b.append(ch == '&' ? "&amp;" : ch == '<' ? "&lt;" : ch == '>' ? "&gt;" : ch > 126 ? "&#" + ch + ";" : String.valueOf((char) ch)));
		return b.toString();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static String tag(Element r, String name) {
		return r.getElementsByTagName(name).item(0).getTextContent().trim();
	}

	private static List<String> split(String s) {
		List<String> l = new ArrayList<>();
		for (String x : (s == null ? "" : s).split(";"))
			if (!x.trim().isEmpty()) l.add(x.trim());
		return l;
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(x, i) - num(y, i);
			if (d != 0) return d;
		}
		return 0;
	}

	private static int num(String[] v, int i) {
		try {
			return Integer.parseInt(v[i].replaceAll("\\D", ""));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static void main(String[] a) throws IOException {
		int httpPort = a.length > 0 ? Integer.parseInt(a[0]) : 18080, socketPort = a.length > 1 ? Integer.parseInt(a[1]) : 18081;
		File dir = a.length > 2 ? new File(a[2]) : new File(System.getProperty("java.io.tmpdir"), "center-store");
		start(httpPort, socketPort, dir);
		System.out.println("CenterServer: http://127.0.0.1:" + httpPort + "/ws/<method>, file socket 127.0.0.1:" + socketPort + ", store " + dir);
	}
}
