/*
 * Stand-in for the servers the app talks to (none of them can be had here): the update server and
 * its downloads, the points server, the QuMi offer-wall and ad servers, and the forum site the
 * stand-in plugin signs into. The app reaches it through the JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=port), so every URL stays as the app writes it;
 * requests are routed by host and path. www.baidu.com (the app's cmwap reachability probe) answers
 * a small page.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
	/** The app's own package: its release descriptor is "main", all others are plugins. */
	public static final String APP_PACKAGE = "me.obsadex.oks";
	/** Host and path of the app's R.string.update_url. */
	public static final String UPDATE_HOST = "update.example";
	public static final String UPDATE_PATH = "/oks/update.json";
	public static final String DOWNLOAD_HOST = "downloads.example";
	public static final String POINTS_HOST = "points.example";
	public static final String SITE_HOST = "bbs.example";

	/** Folder of release descriptors (*.properties) and the files they name. */
	protected final File releases;
	/** user = password, or password,captcha for an account that must pass a captcha first. */
	protected final File accounts;
	private final Map<String, LocalDate> checkins = new HashMap<String, LocalDate>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Random random = new Random();
	private HttpServer server;

	public StubServer(File dir) {
		releases = new File(dir, "releases");
		accounts = new File(dir, "accounts.properties");
	}

	/** Starts the server on a free port of 127.0.0.1 over the project's stubs/server folder. */
	public static StubServer start() throws IOException {
		return new StubServer(new File("stubs/server")).listen();
	}

	/** Listens on a free port and points the JVM's HTTP proxy setting at it. */
	public StubServer listen() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null)
				host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = uri.getPath();
			Map<String, String> params = params(uri.getRawQuery());
			params.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (host.equals(UPDATE_HOST) && path.equals(UPDATE_PATH))
				reply(ex, update());
			else if (host.equals(DOWNLOAD_HOST) && path.equals("/downplugin.php"))
				sendFile(ex, newest().get(params.get("packname")));
			else if (host.equals(DOWNLOAD_HOST) && path.startsWith("/files/"))
				sendFile(ex, byFile(path.substring(7)));
			else if (host.equals(POINTS_HOST) && path.equals("/oks/points_json_qumi.php"))
				reply(ex, points(params.get("action"), params.get("user")));
			else if (host.equals(SITE_HOST) && path.equals("/signin.php"))
				reply(ex, signin(params.get("user"), params.get("pwd"), params.get("seccode")));
			else if (host.equals(SITE_HOST) && path.equals("/captcha.php"))
				send(ex, 200, "image/png", captcha(params.get("user")));
			else if (host.equals("www.baidu.com"))
				reply(ex, "<html><body>baidu</body></html>");
			else if (path.startsWith("/api/sdk/"))
				reply(ex, qumi(path.substring(9)));
			else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- update server

	/** The update JSON: the newest release of the app as "main", the newest of each plugin in "plugin". */
	protected String update() throws IOException {
		StringBuilder main = new StringBuilder();
		StringBuilder plugins = new StringBuilder();
		for (Properties r : newest().values()) {
			String pack = r.getProperty("packname");
			long size = new File(releases, r.getProperty("file")).length();
			if (pack.equals(APP_PACKAGE)) {
				main.append("{\"vercode\":").append(r.getProperty("vercode"))
					.append(",\"vername\":").append(quote(r.getProperty("vername")))
					.append(",\"filename\":").append(quote(r.getProperty("file")))
					.append(",\"url\":").append(quote("http://" + DOWNLOAD_HOST + "/files/" + r.getProperty("file")))
					.append(",\"description\":").append(quote(r.getProperty("description", ""))).append('}');
			} else {
				plugins.append(plugins.length() == 0 ? "" : ",")
					.append("{\"packname\":").append(quote(pack))
					.append(",\"sale\":").append(r.getProperty("sale", "0"))
					.append(",\"pluginname\":").append(quote(r.getProperty("pluginname")))
					.append(",\"author\":").append(quote(r.getProperty("author")))
					.append(",\"vercode\":").append(r.getProperty("vercode"))
					.append(",\"vername\":").append(quote(r.getProperty("vername")))
					.append(",\"date\":").append(quote(r.getProperty("date")))
					.append(",\"size\":").append(quote(size < 1024 ? size + "B" : String.format("%.1fKB", size / 1024.0))).append('}');
			}
		}
		return "{\"main\":" + main + ",\"plugin\":[" + plugins + "]}";
	}

	/** Newest release descriptor of each package, by vercode. */
	protected Map<String, Properties> newest() throws IOException {
		Map<String, Properties> map = new TreeMap<String, Properties>();
		File[] files = releases.listFiles((d, n) -> n.endsWith(".properties"));
		for (File f : files) {
			Properties r = new Properties();
			try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
				r.load(in);
			}
			Properties old = map.get(r.getProperty("packname"));
			if (old == null || Integer.parseInt(r.getProperty("vercode")) > Integer.parseInt(old.getProperty("vercode")))
				map.put(r.getProperty("packname"), r);
		}
		return map;
	}

	private Properties byFile(String name) throws IOException {
		for (Properties r : newest().values())
			if (r.getProperty("file").equals(name))
				return r;
		return null;
	}

	private void sendFile(HttpExchange ex, Properties release) throws IOException {
		if (release == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(releases, release.getProperty("file")).toPath()));
	}

	// ---- points server (billing stand-in: every user is unpaid whatever is added)

	protected String points(String action, String user) {
		return "{\"current\":0,\"total\":0}";
	}

	// ---- QuMi offer-wall and ad servers (path after /api/sdk/)

	protected String qumi(String path) {
		if (path.equals("connect"))
			return "{\"state\":\"success\",\"data\":{\"enabled\":\"false\",\"update\":{\"new_version\":\"false\"}}}";
		if (path.startsWith("wallboard/point/"))
			return "{\"state\":\"success\",\"data\":{\"point\":0}}";
		if (path.equals("ad/get"))
			return "{\"state\":\"error\",\"data\":{},\"message\":\"no ad\"}";
		if (path.startsWith("stat/") || path.startsWith("wallboard/stat/"))
			return "{\"state\":\"success\",\"data\":{}}";
		if (path.equals("wallboard"))
			return "<html><body>暂无任务</body></html>";
		return "{\"state\":\"error\",\"data\":{}}";
	}

	// ---- the forum site the plugin signs into

	/** Answers {"state": ok|signed|badpwd|captcha, "message": ...}. */
	protected synchronized String signin(String user, String pwd, String seccode) throws IOException {
		Properties acc = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(accounts), StandardCharsets.UTF_8)) {
			acc.load(in);
		}
		String[] entry = acc.getProperty(String.valueOf(user), "").split(",");
		if (entry.length > 1 && entry[1].trim().equals("captcha")) {
			String code = captchas.remove(user);
			if (seccode == null || seccode.isEmpty())
				return answer("captcha", "请输入验证码");
			if (!seccode.equalsIgnoreCase(code))
				return answer("captcha", "验证码错误");
		}
		if (entry[0].isEmpty() || !entry[0].trim().equals(pwd))
			return answer("badpwd", "用户名或密码错误");
		if (LocalDate.now().equals(checkins.get(user)))
			return answer("signed", "今日已签到");
		checkins.put(user, LocalDate.now());
		return answer("ok", "签到成功");
	}

	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
		"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
		"111101111101111", "111101111001111" };

	/** A new four-digit code for the user, drawn as a PNG. */
	protected synchronized byte[] captcha(String user) throws IOException {
		String code = String.format("%04d", random.nextInt(10000));
		captchas.put(user, code);
		int s = 4;
		BufferedImage img = new BufferedImage(code.length() * 4 * s + 2 * s, 7 * s, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				img.setRGB(x, y, 0xffffff);
		for (int i = 0; i < code.length(); i++) {
			String d = DIGITS[code.charAt(i) - '0'];
			for (int k = 0; k < 15; k++)
				if (d.charAt(k) == '1')
					for (int x = 0; x < s; x++)
						for (int y = 0; y < s; y++)
							img.setRGB((1 + i * 4 + k % 3) * s + x, (1 + k / 3) * s + y, 0x203080);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The code the site drew last for the user (for a test that plays the user typing it). */
	public synchronized String captchaCode(String user) {
		return captchas.get(user);
	}

	// ---- helpers

	private static String answer(String state, String message) {
		return "{\"state\":" + quote(state) + ",\"message\":" + quote(message) + "}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&"))
				if (!pair.isEmpty()) {
					int i = pair.indexOf('=');
					map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
				}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void reply(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
