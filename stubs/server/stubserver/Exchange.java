package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP/1.1 request read from a socket and the answer written back (one request per
 * connection). Header names are written exactly as given, e.g. "Content-Length" (or
 * "content-length" when asked).
 */
final class Exchange {
	static final Gson GSON = new Gson();

	String method;
	String host;
	String path;
	final Map<String, String> headers = new HashMap<String, String>(); // lower-case names
	final Map<String, String> params = new HashMap<String, String>(); // query and form fields

	int status = 404;
	String type = "text/plain; charset=UTF-8";
	byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
	final Map<String, String> extra = new LinkedHashMap<String, String>();

	static Exchange read(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		Exchange x = new Exchange();
		String[] parts = line.split(" ");
		x.method = parts[0];
		String target = parts.length > 1 ? parts[1] : "/";
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				x.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		String host = x.headers.get("host");
		x.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		int q = target.indexOf('?');
		x.path = decode(q < 0 ? target : target.substring(0, q), false);
		if (q >= 0) {
			x.parseForm(target.substring(q + 1));
		}
		byte[] content = readBody(in, x.headers);
		if (content.length > 0) {
			x.parseForm(new String(content, StandardCharsets.ISO_8859_1));
		}
		return x;
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		String length = headers.get("content-length");
		if (length != null) {
			return in.readNBytes(Integer.parseInt(length));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			int size;
			while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
				out.write(in.readNBytes(size));
				readLine(in);
			}
			readLine(in);
		}
		return out.toByteArray();
	}

	private void parseForm(String form) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				params.put(decode(pair, true), null);
			} else {
				params.put(decode(pair.substring(0, eq), true), decode(pair.substring(eq + 1), true));
			}
		}
	}

	private static String decode(String s, boolean form) {
		return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	void json(Object o) {
		bytes("application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	void bytes(String contentType, byte[] content) {
		status = 200;
		type = contentType;
		body = content;
	}

	void status(int code, String text) {
		status = code;
		type = "text/plain; charset=UTF-8";
		body = text.getBytes(StandardCharsets.UTF_8);
	}

	void write(OutputStream out, boolean lowerCaseLength) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason()).append("\r\n");
		if (status != 304) {
			head.append("Content-Type: ").append(type).append("\r\n");
			head.append(lowerCaseLength ? "content-length: " : "Content-Length: ").append(body.length).append("\r\n");
		}
		for (Map.Entry<String, String> e : extra.entrySet()) {
			head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (status != 304 && !"HEAD".equals(method)) {
			out.write(body);
		}
		out.flush();
	}

	private String reason() {
		switch (status) {
		case 200: return "OK";
		case 206: return "Partial Content";
		case 304: return "Not Modified";
		case 400: return "Bad Request";
		case 405: return "Method Not Allowed";
		case 416: return "Range Not Satisfiable";
		default: return "Not Found";
		}
	}
}
