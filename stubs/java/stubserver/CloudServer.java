// Stands in for the hospital cloud server (and the exception-monitor and invite hosts, reached through the proxy setting).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The app's server on 127.0.0.1: content from stubs/data/cloud.json (or the folder in property cloud.data),
 * users, sessions (cookie HSSESSION), SMS codes, patients, avatars and exception reports in memory.
 * For tests: smsCode(phone), expireCodes(), user(phone), sessions(), patients(phone), reports(), desKey(),
 * setRelease(version), setInviteRefused(refused).
 */
public class CloudServer implements HttpHandler {

	private static final String COOKIE = "HSSESSION";
	private static final long CODE_MS = 5 * 60 * 1000;

	private final HttpServer http;
	private final File dir;
	private final String files;
	private JSONObject data;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	private final List<JSONObject> patients = new ArrayList<>();
	private final List<JSONObject> reports = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();
	private byte[] upload;
	private int nextId, release;
	private boolean inviteRefused;

	private CloudServer(int port) throws IOException {
		dir = new File(System.getProperty("cloud.data", "stubs/data"));
		files = "http://127.0.0.1:" + port + "/files/";
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public static CloudServer start(int port) {
		try {
			return new CloudServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			Properties config = new Properties();
			try (InputStream in = new FileInputStream("src/main/assets/mvc.properties")) {
				config.load(in);
			}
			port = Integer.parseInt(config.getProperty("server_port").trim());
		}
		start(port);
		System.out.println("CloudServer on 127.0.0.1:" + port);
	}

	public void stop() {
		http.stop(0);
	}

	/** Fresh state: the data file read again, no sessions, codes, reports or uploads. */
	public synchronized void reset() {
		try {
			String text = new String(Files.readAllBytes(new File(dir, "cloud.json").toPath()), StandardCharsets.UTF_8);
			data = new JSONObject(text.replace("{files}/", files));
			users.clear();
			sessions.clear();
			codes.clear();
			verified.clear();
			patients.clear();
			reports.clear();
			uploads.clear();
			JSONArray list = data.getJSONArray("users");
			for (int i = 0; i < list.length(); i++) {
				users.put(list.getJSONObject(i).getString("phone"), list.getJSONObject(i));
			}
			list = data.getJSONArray("patients");
			for (int i = 0; i < list.length(); i++) {
				patients.add(list.getJSONObject(i));
			}
			nextId = 100;
			release = data.getJSONObject("release").getInt("curUpVersion");
			inviteRefused = false;
		} catch (IOException | JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized String smsCode(String phone) {
		String[] code = codes.get(phone);
		return code == null ? null : code[0];
	}

	public synchronized void expireCodes() {
		for (String[] code : codes.values()) {
			code[1] = "0";
		}
	}

	/** The live record {id, phone, password (plain), nickname, sex, ..., avatar, questions, favorites, docs}. */
	public synchronized JSONObject user(String phone) {
		return users.get(phone);
	}

	/** Session cookie value to user id ("" = anonymous). */
	public synchronized Map<String, String> sessions() {
		return new HashMap<>(sessions);
	}

	public synchronized List<JSONObject> patients(String phone) {
		return owned(users.get(phone));
	}

	public synchronized List<JSONObject> reports() {
		return new ArrayList<>(reports);
	}

	public synchronized String desKey() {
		return data.optString("desKey");
	}

	public synchronized void setRelease(int version) {
		release = version;
	}

	public synchronized void setInviteRefused(boolean refused) {
		inviteRefused = refused;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8", line;
		byte[] body;
		try {
			if (path.startsWith("/files/")) {
				body = file(path.substring(7));
				type = "image/png";
				status = body == null ? 404 : 200;
				line = String.valueOf(status);
			} else {
				JSONObject out = route(ex, path, params(ex));
				if (out == null) {
					status = 404;
					out = res(false, "未知请求");
				}
				body = out.toString().getBytes(StandardCharsets.UTF_8);
				line = status + " " + out.optBoolean("result") + " " + out.optString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = null;
			line = "500 " + e;
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + line);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private JSONObject route(HttpExchange ex, String path, JSONObject p) throws Exception {
		if (path.equals("/med-monitor/excp/v1/appExcp/add")) {
			reports.add(p.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return res(true, "已记录");
		}
		if (path.equals("/med-cloud/inviteFriend/barcode")) {
			if (inviteRefused || !data.getString("hospitalId").equals(p.optString("hosId"))) {
				return res(false, "获取邀请二维码失败！");
			}
			return copy(res(true, "成功"), data.getJSONObject("invite"));
		}
		String prefix = "/" + data.getString("hospitalId") + "/";
		if (!path.startsWith(prefix)) {
			return null;
		}
		String op = path.substring(prefix.length());
		JSONObject me = byId(sessions.get(sid(ex)));
		switch (op) {
		case "app/v11/getAppConfig":
			return res(true, "成功").put("rtnObj", des(new JSONObject().put("desKey", data.getString("desKey")).toString(), HsMedDes.HS_MED_DES_KEY));
		case "req/256":
			session(ex, "");
			return enc(res(true, "匿名登录成功"), new JSONObject().put("id", ""));
		case "req/257": {
			JSONObject u = users.get(p.optString("username"));
			if (u == null) {
				return res(false, "用户不存在");
			}
			if (!u.getString("password").equals(plain(p.optString("password")))) {
				return res(false, "密码错误");
			}
			session(ex, u.getString("id"));
			return enc(res(true, "登录成功"), account(u));
		}
		case "req/259":
			sessions.remove(sid(ex));
			return res(true, "已退出");
		case "req/260": {
			JSONObject rel = data.getJSONObject("release");
			if (!rel.getString("os").equals(p.optString("os")) || !rel.getString("versionType").equals(p.optString("versionType"))) {
				return res(false, "没有该系统的版本");
			}
			boolean newer = release > p.optInt("curUpVersion");
			return res(true, newer ? "有新版本" : "已是最新版本").put("curUpVersion", release)
					.put("url", newer ? rel.getString("url") : "").put("description", rel.getString("description"));
		}
		case "req/512":
			return res(true, "成功").put("status", data.getInt("smsVerify"));
		case "req/516": {
			if (me == null) {
				return res(false, "未登录");
			}
			JSONObject r = res(true, "成功");
			return me.optString("nickname").isEmpty() ? r : r.put("nickname", me.getString("nickname"));
		}
		case "signup/v11/sendVcode":
			return sendCode("signup", p.optString("phoneNo"));
		case "signup/v11/checkVcode": {
			String phone = p.optString("phoneNo");
			JSONObject refused = checkCode("signup", phone, p.optString("vcode"));
			if (refused != null) {
				return refused;
			}
			codes.remove(phone);
			verified.add(phone);
			return res(true, "验证成功");
		}
		case "signup/v11/signupUser": {
			String phone = p.optString("phone"), pwd = plain(p.optString("password"));
			if (users.containsKey(phone)) {
				return res(false, "该手机号已注册");
			}
			if (!verified.contains(phone)) {
				return res(false, "手机号未验证");
			}
			if (pwd.length() < 6 || pwd.length() > 16) {
				return res(false, "密码长度应为6-16位");
			}
			verified.remove(phone);
			JSONObject u = new JSONObject().put("id", newId()).put("phone", phone).put("password", pwd)
					.put("nickname", p.optString("nickname")).put("sex", p.optInt("sex", 1)).put("isMarriage", 0)
					.put("mobilePhone", phone).put("address", "").put("company", "").put("avatar", "")
					.put("questions", new JSONArray()).put("favorites", new JSONArray()).put("docs", new JSONArray());
			users.put(phone, u);
			return enc(res(true, "注册成功"), account(u));
		}
		case "req/519":
			return sendCode("pwd", p.optString("phone"));
		case "password/v11/sendPwdVcode":
			return sendCode("pwd", p.optString("phoneNo"));
		case "password/v11/checkPwdVcode": {
			String phone = p.optString("phoneNo");
			JSONObject refused = checkCode("pwd", phone, p.optString("vcode"));
			if (refused != null) {
				return refused;
			}
			return enc(res(true, "验证成功"), new JSONObject().put("phoneNo", phone).put("vcode", p.optString("vcode"))
					.put("usId", users.get(phone).getString("id")));
		}
		case "req/520":
			return resetPassword(p.optString("phone"), p.optString("vcode"), "", p.optString("newpassword"));
		case "password/v11/resetPwd":
			return resetPassword(p.optString("phoneNo"), p.optString("vcode"), p.optString("usId"), p.optString("newPwd"));
		case "password/v11/changePwd": {
			JSONObject u = p.has("username") ? users.get(p.optString("username")) : me;
			if (u == null) {
				return res(false, "用户不存在");
			}
			if (!u.getString("password").equals(plain(p.optString("password")))) {
				return res(false, "旧密码错误");
			}
			return setPassword(u, plain(p.optString("newpassword")), "密码修改成功");
		}
		case "password/v11/getUsRandomPwdQu": {
			JSONObject u = byId(p.optString("usId"));
			if (u == null) {
				return enc(res(false, "用户不存在"), "");
			}
			JSONArray qs = u.getJSONArray("questions");
			if (qs.length() == 0) {
				return enc(res(true, "没有密保问题"), "");
			}
			JSONObject q = qs.getJSONObject(random.nextInt(qs.length()));
			return enc(res(true, "成功"), new JSONObject().put("id", q.getString("id")).put("usId", u.getString("id"))
					.put("quId", q.getString("quId")).put("question", q.getString("question")));
		}
		case "pwdqu/v11/checkPwdQuAns": {
			JSONObject u = byId(p.optString("usId"));
			JSONObject q = u == null ? null : question(u, p);
			if (q == null) {
				return res(false, "密保问题不存在");
			}
			if (!q.getString("answer").trim().equals(plain(p.optString("answer")).trim())) {
				return res(false, "密保答案错误");
			}
			return res(true, "验证成功");
		}
		case "pwdqu/v11/listPwdQus":
			return enc(res(true, "成功"), data.getJSONArray("questionTemplates"));
		case "pwdqu/v11/listMyPwdQus": {
			if (me == null) {
				return res(false, "未登录");
			}
			JSONArray list = new JSONArray();
			JSONArray qs = me.getJSONArray("questions");
			for (int i = 0; i < qs.length(); i++) {
				list.put(new JSONObject(qs.getJSONObject(i).toString()).put("usId", me.getString("id")));
			}
			return enc(res(true, "成功"), list);
		}
		case "pwdqu/v11/savePwdQuAns":
			return saveQuestions(p, me);
		case "qzjData/v11/getPu": {
			JSONObject u = p.has("usId") ? byId(p.optString("usId")) : me;
			if (u == null) {
				return res(false, "用户不存在");
			}
			return enc(res(true, "成功"), profile(u));
		}
		case "qzjData/v11/updatePu": {
			JSONObject u = p.has("usId") ? byId(p.optString("usId")) : me;
			if (u == null) {
				return enc(res(false, "用户不存在"), "false");
			}
			for (String key : new String[] {"mobilePhone", "isMarriage", "sex", "nickname", "company", "address"}) {
				if (p.has(key) && !p.optString(key).equals("-1")) {
					u.put(key, p.get(key));
				}
			}
			return enc(res(true, "修改成功"), "true");
		}
		case "req/avatar":
			if (me == null) {
				return res(false, "未登录");
			}
			if (ex.getRequestMethod().equals("POST")) {
				if (upload == null) {
					return res(false, "没有收到图片");
				}
				String name = "avatar_" + me.getString("id") + "_" + newId() + ".png";
				uploads.put(name, upload);
				me.put("avatar", files + name);
				return res(true, "上传成功");
			}
			return me.getString("avatar").isEmpty() ? res(true, "未设置头像")
					: res(true, "成功").put("image", new JSONObject().put("url", me.getString("avatar")));
		case "qzjData/v11/addPat": {
			String refused = me == null ? "未登录" : checkPatient(p, me, "");
			if (refused != null) {
				return enc(res(false, refused), "false");
			}
			JSONObject pat = new JSONObject(p.toString()).put("patId", newId()).put("owner", me.getString("id"));
			patients.add(pat);
			return enc(res(true, "添加成功"), "true");
		}
		case "qzjData/v11/updatePat": {
			JSONObject pat = patient(p.optString("patId"));
			String refused = mine(pat, me);
			if (refused != null) {
				return res(false, refused);
			}
			JSONObject merged = copy(new JSONObject(pat.toString()), p);
			refused = checkPatient(merged, me, pat.getString("patId"));
			if (refused != null) {
				return res(false, refused);
			}
			copy(pat, p);
			return res(true, "修改成功");
		}
		case "qzjData/v11/deletePat": {
			JSONObject pat = patient(p.optString("patId"));
			String refused = mine(pat, me);
			if (refused != null) {
				return res(false, refused);
			}
			patients.remove(pat);
			return res(true, "删除成功");
		}
		case "req/3848": {
			if (me == null) {
				return res(false, "未登录");
			}
			JSONArray items = new JSONArray();
			for (JSONObject pat : owned(me)) {
				items.put(copy(new JSONObject(), pat).put("sex", String.valueOf(pat.optInt("sex"))));
			}
			return res(true, "成功").put("items", items);
		}
		case "req/3849": {
			JSONObject pat = patient(p.optString("id"));
			String refused = mine(pat, me);
			return refused != null ? res(false, refused) : copy(res(true, "成功"), pat);
		}
		case "hos/v11/getHos":
			return enc(res(true, "成功"), data.getJSONObject("hospital"));
		case "dept/v11/listDepts":
			return enc(res(true, "成功"), data.getJSONArray("depts"));
		case "sect/v11/listSects":
			return enc(res(true, "成功"), data.getJSONArray("sects"));
		case "doctor/v11/listDoctors": {
			String dept = p.optString("deptId");
			if (find(data.getJSONArray("depts"), "deptId", dept) == null) {
				return res(false, "科室不存在");
			}
			return enc(res(true, "成功"), new JSONArray(where(data.getJSONArray("doctors"), "deptId", dept)));
		}
		case "store/v11/listStroedDocs": {
			if (me == null) {
				return res(false, "未登录");
			}
			JSONArray list = new JSONArray();
			JSONArray ids = me.getJSONArray("docs");
			for (int i = 0; i < ids.length(); i++) {
				list.put(find(data.getJSONArray("doctors"), "id", ids.getString(i)));
			}
			return enc(res(true, "成功"), list);
		}
		case "req/770":
		case "hosDist/v11/listHosDists":
			return res(true, "成功").put("flag", data.getInt("distFlag")).put("depsLayout", data.getString("distLayout"))
					.put("items", data.getJSONArray("districts"));
		case "hotArea/v11/listHotAreas": {
			String dist = p.optString("hosDistId");
			if (find(data.getJSONArray("districts"), "hosDistId", dist) == null) {
				return res(false, "院区不存在");
			}
			return res(true, "成功").put("items", new JSONArray(where(data.getJSONArray("hotAreas"), "hosDistId", dist)));
		}
		case "req/3073": {
			JSONObject article = find(data.getJSONArray("articles"), "id", p.optString("archive_id"));
			return article == null ? res(false, "文章不存在") : copy(res(true, "成功"), article);
		}
		case "req/3081":
			return res(true, "成功").put("items", data.getJSONArray("banners"));
		case "req/1037":
			return me == null ? res(false, "未登录") : list(articles(me.getJSONArray("favorites"), 100), 0);
		case "req/1281": {
			JSONArray items = new JSONArray();
			JSONArray libs = data.getJSONArray("kbLibs");
			for (int i = 0; i < libs.length(); i++) {
				items.put(new JSONObject().put("id", libs.getJSONObject(i).getString("id")).put("name", libs.getJSONObject(i).getString("name")));
			}
			return res(true, "成功").put("items", items);
		}
		case "req/1282": {
			JSONObject lib = find(data.getJSONArray("kbLibs"), "id", p.optString("id"));
			if (lib == null) {
				return res(false, "知识库不存在");
			}
			if (!lib.has("categories")) {
				return list(articles(lib.getJSONArray("articles"), p.optInt("p", 10)), 0);
			}
			JSONArray categories = new JSONArray();
			JSONArray cats = lib.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject cat = cats.getJSONObject(i);
				categories.put(new JSONObject().put("id", cat.getString("id")).put("name", cat.getString("name")).put("list_style", 0)
						.put("items", new JSONArray(articles(cat.getJSONArray("articles"), p.optInt("p", 10)))));
			}
			return res(true, "成功").put("categories", categories);
		}
		default:
			return op.startsWith("req/") ? media(op.substring(4)) : null;
		}
	}

	/** A media category (list_style known for its code): its articles, newest first. */
	private JSONObject media(String code) throws JSONException {
		JSONObject styles = data.getJSONObject("listStyles");
		if (!styles.has(code)) {
			return null;
		}
		List<JSONObject> items = where(data.getJSONArray("articles"), "cat", code);
		items.sort((a, b) -> b.optString("createdTime").compareTo(a.optString("createdTime")));
		return list(items, styles.getInt(code));
	}

	/** The articles with the given ids, at most max of them. */
	private List<JSONObject> articles(JSONArray ids, int max) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < ids.length() && i < max; i++) {
			items.add(find(data.getJSONArray("articles"), "id", ids.getString(i)));
		}
		return items;
	}

	/** The media list reply: {list_style, items}, msg telling an empty list. */
	private JSONObject list(List<JSONObject> items, int style) throws JSONException {
		return res(true, items.isEmpty() ? data.getString("emptyMsg") : "成功").put("list_style", style).put("items", new JSONArray(items));
	}

	private JSONObject sendCode(String purpose, String phone) throws JSONException {
		if (!phone.matches("1\\d{10}")) {
			return res(false, "手机号码格式不正确");
		}
		if (purpose.equals("signup") && users.containsKey(phone)) {
			return res(false, "该手机号已注册");
		}
		if (purpose.equals("pwd") && !users.containsKey(phone)) {
			return res(false, "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis() + CODE_MS), purpose});
		System.out.println("SMS to " + phone + ": " + code);
		return res(true, "验证码已发送");
	}

	/** null when the code is the one sent to phone for purpose and still valid, else the refusal. */
	private JSONObject checkCode(String purpose, String phone, String code) throws JSONException {
		String[] sent = codes.get(phone);
		if (sent == null || !sent[2].equals(purpose) || !sent[0].equals(code)) {
			return res(false, "验证码错误");
		}
		if (Long.parseLong(sent[1]) < System.currentTimeMillis()) {
			return res(false, "验证码已过期");
		}
		return null;
	}

	private JSONObject resetPassword(String phone, String code, String usId, String pwd) throws JSONException {
		JSONObject refused = checkCode("pwd", phone, code);
		if (refused != null) {
			return refused;
		}
		JSONObject u = users.get(phone);
		if (!usId.isEmpty() && !usId.equals(u.getString("id"))) {
			return res(false, "用户信息不符");
		}
		JSONObject r = setPassword(u, plain(pwd), "密码重置成功");
		if (r.getBoolean("result")) {
			codes.remove(phone);
		}
		return r;
	}

	private static JSONObject setPassword(JSONObject u, String pwd, String msg) throws JSONException {
		if (pwd.length() < 6 || pwd.length() > 16) {
			return res(false, "密码长度应为6-16位");
		}
		u.put("password", pwd);
		return res(true, msg);
	}

	private JSONObject saveQuestions(JSONObject p, JSONObject me) throws JSONException {
		Object given = p.opt("pwdqus");
		JSONArray items = given instanceof JSONArray ? (JSONArray) given : new JSONArray(given == null ? "[]" : given.toString());
		JSONObject u = byId(p.optString("usId"));
		if (u == null && items.length() > 0) {
			u = byId(items.getJSONObject(0).optString("usId"));
		}
		u = u == null ? me : u;
		if (u == null) {
			return res(false, "用户不存在");
		}
		if (items.length() == 0) {
			return res(false, "请至少回答一个问题");
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject q = question(u, item);
			if (q == null) {
				q = new JSONObject().put("id", newId());
				u.getJSONArray("questions").put(q);
			}
			q.put("quId", item.optString("pwdquType", q.optString("quId"))).put("question", item.optString("question"))
					.put("answer", plain(item.optString("answer")));
		}
		return res(true, "保存成功");
	}

	/** u's question named by pwdquId, else by pwdquType, else by its text. */
	private static JSONObject question(JSONObject u, JSONObject p) throws JSONException {
		JSONArray qs = u.getJSONArray("questions");
		for (String[] key : new String[][] {{"pwdquId", "id"}, {"pwdquType", "quId"}, {"question", "question"}}) {
			String value = p.optString(key[0]);
			JSONObject q = value.isEmpty() ? null : find(qs, key[1], value);
			if (q != null) {
				return q;
			}
		}
		return null;
	}

	/** The refusal of a patient's fields for owner (other than patient patId), or null. */
	private String checkPatient(JSONObject pat, JSONObject owner, String patId) {
		if (pat.optString("patientName").trim().isEmpty()) {
			return "姓名不能为空";
		}
		if (!pat.optString("phoneNo").matches("1[358]\\d{9}")) {
			return "手机号码不正确";
		}
		String card = pat.optString("cardNo");
		if (!card.matches("\\d{15}|\\d{17}[0-9Xx]")) {
			return "身份证号码不正确";
		}
		for (JSONObject other : owned(owner)) {
			if (card.equalsIgnoreCase(other.optString("cardNo")) && !patId.equals(other.optString("patId"))) {
				return "该身份证号的就诊人已存在";
			}
		}
		return null;
	}

	/** null when pat exists and belongs to me, else the refusal. */
	private static String mine(JSONObject pat, JSONObject me) {
		if (me == null) {
			return "未登录";
		}
		if (pat == null) {
			return "就诊人不存在";
		}
		return pat.optString("owner").equals(me.optString("id")) ? null : "不能操作其他用户的就诊人";
	}

	private List<JSONObject> owned(JSONObject owner) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject pat : patients) {
			if (owner != null && pat.optString("owner").equals(owner.optString("id"))) {
				list.add(pat);
			}
		}
		return list;
	}

	private JSONObject patient(String patId) {
		for (JSONObject pat : patients) {
			if (pat.optString("patId").equals(patId)) {
				return pat;
			}
		}
		return null;
	}

	private JSONObject byId(String id) {
		for (JSONObject u : users.values()) {
			if (u.optString("id").equals(id)) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject account(JSONObject u) throws JSONException {
		return new JSONObject().put("id", u.getString("id")).put("nickname", u.getString("nickname")).put("phone", u.getString("phone"));
	}

	private JSONObject profile(JSONObject u) throws JSONException {
		JSONObject r = new JSONObject().put("usId", u.getString("id")).put("hosId", data.getString("hospitalId"));
		for (String key : new String[] {"mobilePhone", "isMarriage", "sex", "nickname", "company", "address"}) {
			r.put(key, u.get(key));
		}
		return r;
	}

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The items of list whose key holds value, in their order. */
	private static List<JSONObject> where(JSONArray list, String key, String value) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				items.add(list.getJSONObject(i));
			}
		}
		return items;
	}

	/** to with every key of from (except owner) put into it. */
	private static JSONObject copy(JSONObject to, JSONObject from) throws JSONException {
		for (java.util.Iterator<String> keys = from.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals("owner")) {
				to.put(key, from.get(key));
			}
		}
		return to;
	}

	private static JSONObject res(boolean result, String msg) throws JSONException {
		return new JSONObject().put("result", result).put("msg", msg);
	}

	/** r with encStatus true and rtnObj = the payload encrypted with the reply key. */
	private JSONObject enc(JSONObject r, Object payload) throws JSONException {
		return r.put("encStatus", true).put("rtnObj", des(payload.toString(), data.getString("desKey")));
	}

	private static String des(String text, String key) {
		return HsMedDes.encDes(text, key).replace("\n", "");
	}

	/** A value the client encrypted with HS_MED_DES_KEY (once or twice) decrypted; any other value as it is. */
	private static String plain(String value) {
		for (int i = 0; i < 2; i++) {
			String s = value.replaceAll("\\s", "");
			try {
				if (s.isEmpty() || Base64.getDecoder().decode(s).length % 8 != 0) {
					return value;
				}
			} catch (IllegalArgumentException e) {
				return value;
			}
			String text = HsMedDes.decDes(s, HsMedDes.HS_MED_DES_KEY);
			if (text == null || text.indexOf('\uFFFD') >= 0) {
				return value;
			}
			value = text;
		}
		return value;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private static String sid(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
			String[] kv = cookie.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(COOKIE)) {
				return kv[1];
			}
		}
		return null;
	}

	/** A new session for user id ("" = anonymous) in place of the request's one, sent as the cookie. */
	private void session(HttpExchange ex, String id) {
		sessions.remove(sid(ex));
		String sid = Long.toHexString(random.nextLong());
		sessions.put(sid, id);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
	}

	/** Query and body fields in one object (a JSON body or form fields); a multipart part "file" goes to upload. */
	private JSONObject params(HttpExchange ex) throws IOException, JSONException {
		JSONObject p = new JSONObject();
		form(p, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.UTF_8).trim();
		upload = null;
		if (type.startsWith("multipart/")) {
			upload = part(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), "file");
		} else if (text.startsWith("{")) {
			copy(p, new JSONObject(text));
		} else {
			form(p, text);
		}
		return p;
	}

	private static void form(JSONObject p, String text) throws IOException, JSONException {
		for (String field : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = field.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? field : field.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] part(byte[] body, String boundary, String name) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
				String content = part.substring(head + 4);
				content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
				return content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private byte[] file(String name) throws IOException {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		File f = new File(dir, name);
		return name.matches("[\\w.-]+") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}
}
