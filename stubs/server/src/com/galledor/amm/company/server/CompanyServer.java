/*
 * Answers the app's HTTP calls from memory: route merges query and body parameters, then
 * dispatches on the path. Each /api/feed request runs in feed under the instance lock, switches on
 * code, and replies HTTP 200 with response.data and response.error.code unless it throws. Chat and
 * questions share one lastIdx counter. Changes to members, chat, questions and uploads are never
 * written back to data.json. The geocode endpoint imitates the public geocoding web service only
 * in shape.
 */
package com.galledor.amm.company.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the company's server (C.URL_FEED "/api/feed?...&code=NN", the policy text, the skin zip
 * and the uploaded images under /attach_file/), plus a plain stand-in for the geocoding web service the
 * map screen calls (/maps/api/geocode/json). State lives in memory, loaded from a data folder:
 * data.json {config, profile, boards[{idx,title,articles[] | categories[{idx,title,articles[]}]}],
 * members[], chat[], qnas[], geocode{"address+address_ext":[lat,lng]}, policy, skin_files[] (the skin zips it
 * holds, by name; without it, the config's skin)} and image files at
 * the paths under /attach_file/ (board/<boardIdx>/<image>, profile/<photo>, qna/873/<file>).
 */
public class CompanyServer {
	static final String APP_IDX = "873";
	static final String NO_DATE = "0000-00-00 00:00:00";
	static final ObjectMapper JSON = new ObjectMapper();

	public final File dataDir;
	public final Map<String, Object> config, profile, geocode;
	public final List<Map<String, Object>> boards;
	public final String policy;
	public final List<?> skinFiles;
	public final Map<String, Integer> skinDownloads = new ConcurrentHashMap<>(), launches = new ConcurrentHashMap<>(), storageOpens = new ConcurrentHashMap<>(), detailOpens = new ConcurrentHashMap<>();
	public final Map<String, String> tokens = new ConcurrentHashMap<>(), receive = new ConcurrentHashMap<>();
	public final Map<String, Map<String, Object>> members = new ConcurrentHashMap<>();
	/** login_id -> the temporary password code 64 set, as the mail would carry it */
	public final Map<String, String> mailedPasswords = new ConcurrentHashMap<>();
	public final List<Map<String, Object>> chat = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	public final List<Map<String, Object>> qnas = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	/** uploaded files by their path under /attach_file/ */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final Map<String, byte[]> skins = new ConcurrentHashMap<>();
	/** How a skin zip goes out: with its length (null), "chunked" without one, or "error" as HTTP 500. */
	public volatile String skinTransfer;
	private final HttpServer http;
	private int lastIdx;

	@SuppressWarnings("unchecked")
	private CompanyServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		Map<String, Object> d = JSON.readValue(new File(dataDir, "data.json"), Map.class);
		config = map(d.get("config"));
		profile = map(d.get("profile"));
		geocode = map(d.get("geocode"));
		boards = list(d.get("boards"));
		policy = d.get("policy") == null ? "" : (String) d.get("policy");
		skinFiles = (List<?>) d.get("skin_files");
		for (Map<String, Object> m : list(d.get("members"))) members.put(str(m, "login_id"), m);
		chat.addAll(list(d.get("chat")));
		qnas.addAll(list(d.get("qnas")));
		for (Map<String, Object> m : chat) lastIdx = Math.max(lastIdx, (int) num(m.get("idx")));
		for (Map<String, Object> m : qnas) lastIdx = Math.max(lastIdx, (int) num(m.get("idx")));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.company.example"), port), 0);
		http.createContext("/", ex -> {
			try {
				route(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public static CompanyServer start(File dataDir, int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		return new CompanyServer(dataDir, port);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(new File(args[0]), port);
		System.out.println("company server on api.company.example:" + port + " with " + args[0]);
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new LinkedHashMap<>(), p = new LinkedHashMap<>();
		form(ex.getRequestURI().getRawQuery(), q);
		p.putAll(q);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Object[] file = new Object[2];
		Map<String, String> b = new LinkedHashMap<>();
		if (type != null && type.startsWith("multipart/")) multipart(body, type, b, file);
		else form(new String(body, StandardCharsets.ISO_8859_1), b);
		b.forEach((k, v) -> { if (!v.isEmpty() || !p.containsKey(k)) p.put(k, v); });
		if (path.equals("/api/feed")) {
			synchronized (this) {
				feed(ex, q, p, file);
			}
		} else if (path.equals("/template/app_policy.txt")) {
			send(ex, 200, "text/plain; charset=utf-8", policy.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/maps/api/geocode/json")) {
			Map<String, Object> r = new LinkedHashMap<>();
			// The address parameter must equal a geocode key exactly, whereas the public geocoding
			// service resolves free-form addresses; with no address sent, this answers
			// ZERO_RESULTS where that service answers INVALID_REQUEST.
			List<?> at = (List<?>) geocode.get(p.getOrDefault("address", ""));
			List<Object> results = new ArrayList<>();
			// Each result carries only geometry.location, while the public service also returns
			// fields such as formatted_address, address_components and place_id.
			if (at != null) results.add(obj("geometry", obj("location", obj("lat", ((Number) at.get(0)).doubleValue(), "lng", ((Number) at.get(1)).doubleValue()))));
			r.put("results", results);
			r.put("status", at == null ? "ZERO_RESULTS" : "OK");
			send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(r));
		} else if (path.startsWith("/attach_file/skin/")) {
			Map<String, Object> s = map(config.get("skin"));
			String name = path.substring("/attach_file/skin/".length());
			if (skinFiles == null ? !name.equals(str(s, "prefix") + "_" + str(s, "idx") + "_" + str(s, "version") + "_android.zip") : !skinFiles.contains(name)) {
				send(ex, 404, "text/plain", "no such skin".getBytes());
			} else {
				skinDownloads.merge(name, 1, Integer::sum);
				byte[] zip = skins.computeIfAbsent(name, k -> SkinZip.build());
				if ("error".equals(skinTransfer)) {
					send(ex, 500, "text/plain", "server error".getBytes());
				} else if ("chunked".equals(skinTransfer)) {
					ex.getResponseHeaders().set("Content-Type", "application/zip");
					ex.sendResponseHeaders(200, 0);
					try (OutputStream out = ex.getResponseBody()) {
						out.write(zip);
					}
				} else {
					send(ex, 200, "application/zip", zip);
				}
			}
		} else if (path.startsWith("/attach_file/")) {
			String rel = path.substring("/attach_file/".length());
			File f = new File(dataDir, rel);
			byte[] bytes = uploads.get(rel);
			if (bytes == null && f.isFile() && rel.matches("(board/\\w+|profile|qna/\\w+)/[^/]+") && !rel.contains("..")) bytes = Files.readAllBytes(f.toPath());
			if (bytes == null) send(ex, 404, "text/plain", "no such file".getBytes());
			else send(ex, 200, rel.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
		} else {
			send(ex, 404, "text/plain", "not found".getBytes());
		}
	}

	private void feed(HttpExchange ex, Map<String, String> q, Map<String, String> p, Object[] file) throws IOException {
		String code = p.getOrDefault("code", ""), uuid = p.getOrDefault("uuid", "");
		Map<String, Object> data = new LinkedHashMap<>();
		String err = "00";
		switch (code) {
		case "10":
			launches.merge(uuid, 1, Integer::sum);
			break;
		case "11":
			data.put("config", config);
			break;
		case "12":
			data.put("profile", profile);
			data.put("new_article", obj("notice", newer(p.get("notice_idx"), p.get("notice_last")), "news", newer(p.get("news_idx"), p.get("news_last"))));
			break;
		case "19":
			tokens.put(uuid, p.getOrDefault("token", ""));
			receive.put(uuid, p.getOrDefault("receive", "Y"));
			break;
		case "31": {
			Map<String, Object> board = board(p.get("idx"));
			List<Map<String, Object>> out = new ArrayList<>();
			if (board != null) for (Map<String, Object> a : list(board.get("articles"))) out.add(article(a, board, null));
			data.put("articles", newestFirst(out));
			break;
		}
		case "32": {
			Map<String, Object> board = board(p.get("idx"));
			List<Map<String, Object>> out = new ArrayList<>();
			if (board != null) for (Map<String, Object> c : list(board.get("categories"))) out.add(obj("idx", (int) num(c.get("idx")), "title", str(c, "title"), "article_cnt", list(c.get("articles")).size()));
			data.put("categorys", out);
			break;
		}
		case "33": {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> board : boards) for (Map<String, Object> c : list(board.get("categories"))) {
				if (str(c, "idx").equals(p.get("idx"))) for (Map<String, Object> a : list(c.get("articles"))) out.add(article(a, board, c));
			}
			data.put("articles", newestFirst(out));
			break;
		}
		case "34":
			for (Map<String, Object> board : boards) {
				for (Map<String, Object> a : list(board.get("articles"))) if (str(a, "idx").equals(p.get("idx"))) data.put("article", article(a, board, null));
				for (Map<String, Object> c : list(board.get("categories"))) for (Map<String, Object> a : list(c.get("articles"))) {
					if (str(a, "idx").equals(p.get("idx"))) data.put("article", article(a, board, c));
				}
			}
			if (data.isEmpty()) err = "02";
			break;
		case "40":
			if (p.getOrDefault("message", "").trim().isEmpty()) err = "01";
			else chat.add(obj("idx", String.valueOf(++lastIdx), "uuid", uuid, "name", p.getOrDefault("name", ""), "message", p.get("message"), "regdate", now()));
			break;
		case "41": {
			if ("Android".equals(p.get("os"))) storageOpens.merge(uuid, 1, Integer::sum);
			List<Map<String, Object>> out = new ArrayList<>();
			synchronized (chat) {
				for (Map<String, Object> m : chat) out.add(pick(m, "idx", "uuid", "name", "message", "regdate"));
			}
			out.sort(Comparator.comparing((Map<String, Object> m) -> str(m, "regdate")));
			data.put("messages", out);
			data.put("nowdate", now());
			break;
		}
		case "42":
			detailOpens.merge(uuid, 1, Integer::sum);
			break;
		case "60": case "61": case "63": case "64":
			err = member(code, p, data);
			break;
		case "70": {
			String quuid = q.getOrDefault("uuid", ""), image = "";
			if (file[0] != null) {
				String ext = ((String) file[0]).contains(".") ? ((String) file[0]).substring(((String) file[0]).lastIndexOf('.')) : ".jpg";
				image = "qna_" + (lastIdx + 1) + ext;
				uploads.put("qna/" + APP_IDX + "/" + image, (byte[]) file[1]);
			}
			qnas.add(obj("idx", String.valueOf(++lastIdx), "uuid", quuid, "name", p.getOrDefault("name", ""), "phone", p.getOrDefault("phone", ""),
					"title", p.getOrDefault("title", ""), "question", p.getOrDefault("question", ""), "regdate", now(), "image", image,
					"answer", "", "answer_date", NO_DATE, "answer_image", ""));
			break;
		}
		case "71": {
			List<Map<String, Object>> out = new ArrayList<>();
			synchronized (qnas) {
				for (Map<String, Object> m : qnas) if (str(m, "uuid").equals(uuid)) out.add(pick(m, "idx", "title", "regdate", "answer_date", "image"));
			}
			data.put("qnas", newestFirst(out));
			break;
		}
		case "72": case "73": {
			Map<String, Object> found = null;
			synchronized (qnas) {
				for (Map<String, Object> m : qnas) if (str(m, "idx").equals(p.get("idx")) && (code.equals("72") || str(m, "uuid").equals(uuid))) found = m;
			}
			if (found == null) err = "02";
			else if (code.equals("73")) qnas.remove(found);
			else data.put("qna", pick(found, "idx", "title", "question", "name", "phone", "regdate", "image", "answer", "answer_date", "answer_image"));
			break;
		}
		default:
			err = "09";
		}
		send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(obj("response", obj("data", data, "error", obj("code", err, "msg", "")))));
	}

	/*
	 * Members. Result codes in response.error.code (sign-up 60, change password 61, login 63,
	 * find password 64; chat 40 uses 01; 02 also answers an unknown article 34 or question 72/73):
	 * 00 done
	 * 01 a required field is missing or empty
	 * 02 unknown e-mail (no such member)
	 * 03 wrong password
	 * 04 e-mail already signed up
	 * 05 login_id is not a valid e-mail address (sign-up)
	 * 07 login refused: the member is suspended ("suspended":"Y" in the data)
	 * 09 the server cannot handle the request (unknown request code)
	 */
	private String member(String code, Map<String, String> p, Map<String, Object> data) {
		String id = p.getOrDefault("login_id", ""), pw = p.getOrDefault("login_pw", "");
		List<String> need = new ArrayList<>(Arrays.asList("login_id"));
		if (!code.equals("64")) need.add("login_pw");
		if (code.equals("60")) need.addAll(Arrays.asList("name", "phone", "gender"));
		if (code.equals("61")) need.add("login_pw_re");
		for (String k : need) if (p.getOrDefault(k, "").trim().isEmpty()) return "01";
		Map<String, Object> m = members.get(id);
		if (code.equals("60")) {
			if (!id.contains("@")) return "05";
			if (m != null) return "04";
			members.put(id, obj("login_id", id, "login_pw", pw, "name", p.get("name"), "phone", p.get("phone"), "gender", p.get("gender"),
					"address", p.getOrDefault("address", ""), "uuid", p.getOrDefault("uuid", ""), "token", p.getOrDefault("token", "")));
			return "00";
		}
		if (m == null) return "02";
		if (code.equals("64")) {
			String temp = UUID.randomUUID().toString().substring(0, 8);
			m.put("login_pw", temp);
			mailedPasswords.put(id, temp);
			return "00";
		}
		if (!pw.equals(str(m, "login_pw"))) return "03";
		if (code.equals("61")) {
			m.put("login_pw", p.get("login_pw_re"));
			return "00";
		}
		if ("Y".equals(m.get("suspended"))) return "07";
		data.put("user", pick(m, "login_id", "name", "phone"));
		return "00";
	}

	/** "0" when no article of the board is newer than last (empty: never viewed), else the count */
	private String newer(String boardIdx, String last) {
		Map<String, Object> board = board(boardIdx);
		int n = 0;
		if (board != null) for (Map<String, Object> a : list(board.get("articles"))) if (last == null || str(a, "regdate").compareTo(last) > 0) n++;
		return String.valueOf(n);
	}

	private Map<String, Object> board(String idx) {
		for (Map<String, Object> b : boards) if (str(b, "idx").equals(idx)) return b;
		return null;
	}

	private static Map<String, Object> article(Map<String, Object> a, Map<String, Object> board, Map<String, Object> category) {
		Map<String, Object> r = pick(a, "idx", "title", "content", "regdate", "image", "url", "thumb");
		r.put("read_auth_article", a.getOrDefault("read_auth_article", "ALL"));
		r.put("boardIdx", str(board, "idx"));
		r.put("boardTitle", str(board, "title"));
		if (category != null) r.put("contentListIdx", str(category, "idx"));
		return r;
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
		l.sort(Comparator.comparing((Map<String, Object> m) -> str(m, "regdate")).thenComparing(m -> num(m.get("idx"))).reversed());
		return l;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** parses a query or form body into p; a value that is not valid URL encoding is kept as is */
	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** text parts into p, the first file part into file {name, bytes} */
	private static void multipart(byte[] body, String type, Map<String, String> p, Object[] file) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find()) return;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int i = indexOf(all, delim, 0);
		while (i >= 0 && i + delim.length + 2 <= all.length && all[i + delim.length] != '-') {
			int start = i + delim.length + 2, next = indexOf(all, delim, start);
			int head = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0 || head > next) return;
			String h = new String(all, start, head - start, StandardCharsets.UTF_8);
			String name = attr(h, "name"), fn = attr(h, "filename");
			byte[] v = Arrays.copyOfRange(all, head + 4, next);
			if (fn == null && name != null) p.put(name, new String(v, StandardCharsets.UTF_8));
			else if (fn != null && file[0] == null) {
				file[0] = fn;
				file[1] = v;
			}
			i = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** a copy with the given keys; absent ones as "" */
	static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : keys) r.put(k, m.get(k) == null ? "" : m.get(k));
		return r;
	}

	static String str(Map<String, Object> m, String k) {
		return m.get(k) == null ? "" : String.valueOf(m.get(k));
	}

	static long num(Object o) {
		try {
			return Long.parseLong(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Object o) {
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}
}
