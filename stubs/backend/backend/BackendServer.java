/*
 * Answers the app's HTTP calls from in-memory maps. serve gathers the query and a form or
 * multipart body into one map; then answer, run under a lock on the server, switches on the path
 * below the prefix and builds a JSON fragment. A Fail thrown along the way becomes errorcode 1
 * with its message, and an unknown endpoint becomes a bare 404. Users, posts and comments are
 * numbered from 1 in order of creation. Post lists come newest first in pages of 20, except the
 * around list, which keeps posts within 10 km and sorts them by distance.
 */
package backend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend (api.service.example and api.backend.example, both served the same):
 * an in-memory HTTP server on loopback answering the /v1.1/zs/ endpoints the app's models call, with
 * the {"errorcode","errormsg","result"} envelope its parsers read. Requests may come in proxy form
 * (absolute URIs), as the JVM's http.proxyHost/http.proxyPort send them. Uploaded images are served
 * back at /v1.1/zs/image/<n>.jpg. Run alone: java backend.BackendServer [port] (default 8080).
 */
public class BackendServer {

	private static final String PREFIX = "/v1.1/zs/";
	private static final int PAGE_SIZE = 20;
	private static final double AROUND_RADIUS = 10000;	// metres
	private static final long POST_LIFE = 180;			// seconds, as the app counts down
	private static final String COMMENT_DELETED = "本回复已经被楼主删除";

	private static class User {
		String id;
		Set<String> zhiyin = new HashSet<String>();	// uids this user has as zhiyin
		int zhiyinSeen;								// last post number when this user read the zhiyin list
	}

	private static class Post {
		int no;
		String id, uid, content, image, city;
		long time;
		double lat, lng;
		Set<String> agrees = new HashSet<String>(), shabis = new HashSet<String>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	private static class Comment {
		String id, postId, uid, content, city;
		long time;
		double lat, lng;
		boolean deleted;
	}

	private static class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Map<String, String> mRegKeys = new HashMap<String, String>();
	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final Map<String, Post> mPosts = new LinkedHashMap<String, Post>();
	private final Map<String, Comment> mComments = new HashMap<String, Comment>();
	private final List<byte[]> mImages = new ArrayList<byte[]>();
	private final List<String> mImageTypes = new ArrayList<String>();
	private int mPostCount, mCommentCount;

	private BackendServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.getPort());
	}

	private void serve(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.startsWith(PREFIX + "image/")) {
			byte[] img = null;
			String type = null;
			synchronized (this) {
				Matcher m = Pattern.compile("(\\d+)\\.jpg").matcher(path.substring(PREFIX.length() + 6));
				if (m.matches() && Integer.parseInt(m.group(1)) < mImages.size()) {
					img = mImages.get(Integer.parseInt(m.group(1)));
					type = mImageTypes.get(Integer.parseInt(m.group(1)));
				}
			}
			send(ex, img == null ? 404 : 200, type, img);
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> fileTypes = new HashMap<String, String>();
		parseUrlEncoded(uri.getRawQuery(), form);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (ct != null && ct.toLowerCase().startsWith("multipart/") && bm.find()) {
			parseMultipart(body, bm.group(1), form, files, fileTypes);
		} else {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
		}
		String host = uri.getRawAuthority() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
		String json;
		try {
			String result;
			synchronized (this) {
				result = answer(path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "", form,
						files.get("image"), fileTypes.get("image"), host == null ? "api.service.example" : host);
			}
			if (result == null) {
				send(ex, 404, null, null);
				return;
			}
			json = "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":" + result + "}";
		} catch (Fail f) {
			json = "{\"errorcode\":\"1\",\"errormsg\":" + q(f.getMessage()) + ",\"result\":{}}";
		}
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, data == null ? -1 : data.length);
		if (data != null) {
			ex.getResponseBody().write(data);
		}
	}

	// Returns the JSON of "result", or null for an unknown endpoint.
	private String answer(String ep, Map<String, String> f, byte[] image, String imageType, String host) throws Fail {
		long now = System.currentTimeMillis() / 1000;
		switch (ep) {
		case "reg": {
			String key = str(f, "imei") + "\n" + str(f, "imsi");
			String uid = key.equals("\n") ? null : mRegKeys.get(key);
			if (uid == null) {
				User u = new User();
				u.id = uid = "u" + (mUsers.size() + 1);
				mUsers.put(uid, u);
				if (!key.equals("\n")) {
					mRegKeys.put(key, uid);
				}
			}
			return "{\"uid\":" + q(uid) + "}";
		}
		case "post/count": {
			User me = user(f, "uid");
			double lat = dbl(f, "lat"), lng = dbl(f, "lng");
			int around = 0, zhiyin = 0;
			for (Post p : mPosts.values()) {
				if (!p.uid.equals(me.id) && now - p.time < POST_LIFE && distance(lat, lng, p) <= AROUND_RADIUS) {
					around++;
				}
				if (me.zhiyin.contains(p.uid) && p.no > me.zhiyinSeen) {
					zhiyin++;
				}
			}
			return "{\"around_count\":" + around + ",\"zhiyin_count\":" + zhiyin + "}";
		}
		case "post/public/list": {
			user(f, "uid");
			return "{" + page("chat_list", postRows(newestFirst(), null), f) + "}";
		}
		case "post/around/list": {
			user(f, "uid");
			final double lat = dbl(f, "lat"), lng = dbl(f, "lng");
			List<Post> near = new ArrayList<Post>();
			for (Post p : newestFirst()) {
				if (distance(lat, lng, p) <= AROUND_RADIUS) {
					near.add(p);
				}
			}
			Collections.sort(near, new Comparator<Post>() {
				@Override
				public int compare(Post a, Post b) {
					return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
				}
			});
			return "{" + page("post_list", postRows(near, null), f) + "}";
		}
		case "post/profile/list": {
			User owner = user(f, "uid");
			return "{" + page("post_list", postRows(newestFirst(), p -> p.uid.equals(owner.id)), f) + "}";
		}
		case "post/shabi/list": {
			User me = user(f, "uid");
			return "{" + page("post_list", postRows(newestFirst(), p -> p.shabis.contains(me.id)), f) + "}";
		}
		case "post/zhiyin/list": {
			User me = user(f, "uid");
			if (pageNo(f) == 1) {
				me.zhiyinSeen = mPostCount;
			}
			return "{" + page("post_list", postRows(newestFirst(), p -> me.zhiyin.contains(p.uid)), f) + "}";
		}
		case "post/comments/list": {
			user(f, "uid");
			List<String> rows = new ArrayList<String>();
			for (Comment c : post(f).comments) {
				rows.add(json(c));
			}
			return "{" + page("comments", rows, f) + "}";
		}
		case "post/profile/relation": {
			User me = user(f, "uid");
			User other = user(f, "third_uid");
			String relation = "0";
			for (Post p : mPosts.values()) {
				if (p.uid.equals(other.id) && p.shabis.contains(me.id)) {
					relation = "1";
				}
			}
			return "{\"relation\":" + q(relation) + "}";
		}
		case "post/view": {
			user(f, "uid");
			return "{\"post\":" + json(post(f)) + "}";
		}
		case "post/publish": {
			User me = user(f, "uid");
			Post p = new Post();
			p.content = str(f, "content").trim();
			p.image = "";
			if (image != null && image.length > 0) {
				p.image = "http://" + host + PREFIX + "image/" + mImages.size() + ".jpg";
				mImages.add(image);
				mImageTypes.add(imageType == null ? "image/jpeg" : imageType);
			}
			if (p.content.isEmpty() && p.image.isEmpty()) {
				throw new Fail("内容不能为空");
			}
			p.lat = dbl(f, "lat");
			p.lng = dbl(f, "lng");
			p.no = ++mPostCount;
			p.id = String.valueOf(p.no);
			p.uid = me.id;
			p.city = str(f, "city");
			p.time = now;
			mPosts.put(p.id, p);
			return json(p);
		}
		case "post/comments/publish": {
			User me = user(f, "uid");
			Post p = post(f);
			Comment c = new Comment();
			c.content = str(f, "content").trim();
			if (c.content.isEmpty()) {
				throw new Fail("评论内容不能为空");
			}
			c.lat = dbl(f, "lat");
			c.lng = dbl(f, "lng");
			c.id = String.valueOf(++mCommentCount);
			c.postId = p.id;
			c.uid = me.id;
			c.city = str(f, "city");
			c.time = now;
			p.comments.add(c);
			mComments.put(c.id, c);
			return "{\"comment\":" + json(c) + "}";
		}
		case "post/agree/set":
		case "post/zhiyin/set": {
			User me = user(f, "uid");
			Post p = post(f);
			if (ep.equals("post/agree/set")) {
				p.agrees.add(me.id);
			}
			// the author and the user become zhiyin of each other (not of themselves)
			if (!p.uid.equals(me.id)) {
				me.zhiyin.add(p.uid);
				mUsers.get(p.uid).zhiyin.add(me.id);
			}
			return "{\"set\":true,\"content\":\"\"}";
		}
		case "post/shabi/set": {
			User me = user(f, "uid");
			post(f).shabis.add(me.id);
			return "{\"set\":true,\"content\":\"\"}";
		}
		case "post/zhiyin/del": {
			User me = user(f, "uid");
			me.zhiyin.remove(post(f).uid);
			return "{\"deleted\":true,\"content\":\"\"}";
		}
		case "post/shabi/del": {
			User me = user(f, "uid");
			post(f).shabis.remove(me.id);
			return "{\"deleted\":true,\"content\":\"\"}";
		}
		case "post/comments/del": {
			User me = user(f, "uid");
			Comment c = mComments.get(str(f, "comment_id"));
			if (c == null) {
				throw new Fail("评论不存在");
			}
			if (!mPosts.get(c.postId).uid.equals(me.id)) {
				throw new Fail("只有楼主可以删除评论");
			}
			c.deleted = true;
			c.content = COMMENT_DELETED;
			return "{\"deleted\":true,\"content\":" + q(c.content) + "}";
		}
		default:
			return null;
		}
	}

	private User user(Map<String, String> f, String key) throws Fail {
		User u = mUsers.get(str(f, key));
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	private Post post(Map<String, String> f) throws Fail {
		Post p = mPosts.get(str(f, "post_id"));
		if (p == null) {
			throw new Fail("帖子不存在");
		}
		return p;
	}

	private List<Post> newestFirst() {
		List<Post> list = new ArrayList<Post>(mPosts.values());
		Collections.reverse(list);
		return list;
	}

	private interface Filter {
		boolean accept(Post p);
	}

	private List<String> postRows(List<Post> posts, Filter filter) {
		List<String> rows = new ArrayList<String>();
		for (Post p : posts) {
			if (filter == null || filter.accept(p)) {
				rows.add(json(p));
			}
		}
		return rows;
	}

	private static int pageNo(Map<String, String> f) {
		try {
			return Math.max(1, Integer.parseInt(str(f, "page").trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static String page(String key, List<String> rows, Map<String, String> f) {
		long from = (pageNo(f) - 1L) * PAGE_SIZE;
		StringBuilder sb = new StringBuilder();
		for (long i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) {
			sb.append(sb.length() > 0 ? "," : "").append(rows.get((int) i));
		}
		return q(key) + ":[" + sb + "]";
	}

	private static String json(Post p) {
		int count = 0;
		for (Comment c : p.comments) {
			count += c.deleted ? 0 : 1;
		}
		return "{\"post_id\":" + q(p.id) + ",\"uid\":" + q(p.uid) + ",\"content\":" + q(p.content)
				+ ",\"image\":" + q(p.image) + ",\"publish_time\":" + p.time + ",\"count\":" + count
				+ ",\"lat\":" + p.lat + ",\"lng\":" + p.lng + ",\"city\":" + q(p.city)
				+ ",\"agree\":" + p.agrees.size() + ",\"sb\":" + p.shabis.size() + "}";
	}

	private static String json(Comment c) {
		return "{\"id\":" + q(c.id) + ",\"post_id\":" + q(c.postId) + ",\"uid\":" + q(c.uid)
				+ ",\"content\":" + q(c.content) + ",\"comments_time\":" + c.time + ",\"lat\":" + c.lat
				+ ",\"lng\":" + c.lng + ",\"city\":" + q(c.city) + ",\"status\":" + (c.deleted ? -1 : 0) + "}";
	}

	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static String str(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v;
	}

	private static double dbl(Map<String, String> f, String key) throws Fail {
		try {
			double d = Double.parseDouble(str(f, key).trim());
			if (!Double.isNaN(d) && !Double.isInfinite(d)) {
				return d;
			}
		} catch (NumberFormatException e) {
		}
		throw new Fail("位置参数错误");
	}

	// Great-circle distance in metres.
	private static double distance(double lat, double lng, Post p) {
		double dLat = Math.toRadians(p.lat - lat), dLng = Math.toRadians(p.lng - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static void parseUrlEncoded(String s, Map<String, String> form) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				form.put(k, v);	// not valid percent-encoding: keep it as sent
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> form,
			Map<String, byte[]> files, Map<String, String> fileTypes) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;	// CRLF after the delimiter
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
			Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
			if (name.find()) {
				if (head.contains("filename=")) {
					files.put(name.group(1), data);
					fileTypes.put(name.group(1), type.find() ? type.group(1).trim() : null);
				} else {
					form.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
