/*
 * Stand-in for the app's content server (DefinitionAdv.BASE_URL), and with ShareServer for the share server.
 * Serves the files of one folder as static files on 127.0.0.1, honouring "Range: bytes=a-b"
 * (206 + Content-Range) for GET and HEAD. The app's URLs keep their hosts: proxyAll() sets
 * http.proxyHost/http.proxyPort so HttpURLConnection sends every request here in proxy form
 * ("GET http://host/path"); only the path of the request URI is used.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ContentServer {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final File root;
	private final HttpServer server;
	// 0: full speed; otherwise each response is sent at about this many bytes per second
	private volatile int bytesPerSecond = 0;

	/** Starts serving root on 127.0.0.1 at a free port. */
	public ContentServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ContentServer");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Answers the requests below the path prefix with the handler (e.g. ShareServer's endpoints). */
	public void addContext(String prefix, com.sun.net.httpserver.HttpHandler handler) {
		server.createContext(prefix, handler);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Sends every plain http:// request of this JVM to this server. */
	public void proxyAll() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	/** Slow network: send responses at about the given bytes per second (0 = full speed). */
	public void setBytesPerSecond(int bytesPerSecond) {
		this.bytesPerSecond = bytesPerSecond;
	}

	/** Stops the server and undoes proxyAll(). */
	public void stop() {
		if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
			if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			long size = f.length();
			long first = 0;
			long last = size - 1;
			int code = 200;
			String range = ex.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : RANGE.matcher(range.trim());
			if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
				if (m.group(1).isEmpty()) {
					// "bytes=-n": the last n bytes
					first = Math.max(0, size - Long.parseLong(m.group(2)));
				} else {
					first = Long.parseLong(m.group(1));
					if (!m.group(2).isEmpty()) {
						last = Math.min(last, Long.parseLong(m.group(2)));
					}
				}
				if (first > last) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				code = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + size);
			}
			long length = last - first + 1;
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			if ("HEAD".equals(ex.getRequestMethod())) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
				ex.sendResponseHeaders(code, -1);
				return;
			}
			ex.sendResponseHeaders(code, length == 0 ? -1 : length);
			try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
				in.seek(first);
				int rate = bytesPerSecond;
				// a slow response goes out in tenths of the rate, 100 ms apart
				byte[] buf = new byte[rate > 0 ? Math.max(1, rate / 10) : 8192];
				while (length > 0) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, length));
					if (n < 0) {
						break;
					}
					out.write(buf, 0, n);
					length -= n;
					if (rate > 0) {
						out.flush();
						Thread.sleep(100);
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			ex.close();
		}
	}

	/** Serves a folder, and the share server keeping in a second folder, until killed: java stubs.server.ContentServer <folder> <share folder>. */
	public static void main(String[] args) throws IOException {
		ContentServer s = new ContentServer(new File(args.length > 0 ? args[0] : "stubs/pack"));
		new ShareServer(s, new File(args.length > 1 ? args[1] : "target/share"));
		System.out.println("serving " + s.root + " on http://127.0.0.1:" + s.getPort()
				+ "/ (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
	}
}
