/*
 * Stand-in for the app's HTTP API server (the /api/User/... calls of ../shared/api.md), which
 * can't be had here. A small working replacement kept in memory: accounts, points and money, fans,
 * the demand board and VIP orders are computed from what the app sent before; the articles and
 * texts come from content.json beside it. It listens on loopback; the JVM's http proxy settings
 * send the app's fixed server names to it. Run alone, it prints its port.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;

public class ApiServer {

	static final String BASE = "http://www.api.example:8001";
	/** Points per yuan when gold is exchanged into balance. */
	static final int POINTS_PER_YUAN = 100;
	static final int SIGN_POINTS = 10;
	static final int START_PLACES = 100;
	static final int FANS_PER_IMPORT = 50;
	/** "New" posts (show=2) are those posted within the last day. */
	static final long NEW_POST_MILLIS = 24L * 3600 * 1000;

	static class Record {
		String title, time;
		double amount;
		long at;

		Record(String title, double amount) {
			this.title = title;
			this.amount = amount;
			at = System.currentTimeMillis();
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(at));
		}
	}

	static class User {
		String id, mobile, password, name, sex, age, city, industryId, avatar, type = "0";
		int places = START_PLACES, points, signDays, signStreak;
		/** Yuan, rounded to the fen after each change. */
		double balance;
		LocalDate lastSign;
		final List<Record> goldIn = new ArrayList<>(), goldOut = new ArrayList<>(), money = new ArrayList<>();
		final Set<String> fansGiven = new HashSet<>();
	}

	static class Contact {
		String name, mobile, city, sex, age, industryId;
	}

	static class Post {
		String id, userName, avatar, mobile, title, content;
		String[] images = new String[3];
		long at;
		int viewed;
	}

	private final HttpServer server;
	private final JsonObject content;
	private final Map<String, User> byMobile = new HashMap<>(), byId = new HashMap<>();
	private final Map<String, String> registCodes = new HashMap<>(), forgetCodes = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, String> orders = new HashMap<>();
	private final List<Contact> pool = new ArrayList<>();
	private final List<Post> posts = new ArrayList<>();
	private final Random random = new Random();
	private int nextId = 1000;

	public ApiServer() throws IOException {
		content = JsonParser.parseReader(new InputStreamReader(
				ApiServer.class.getResourceAsStream("content.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		makePool();
		JsonArray banners = content.getAsJsonArray("banners");
		for (int i = 0; i < banners.size(); i++) {
			images.put("banner" + i + ".png", solid(banners.get(i).getAsString(), 300, 100));
		}
		images.put("poster.png", solid(content.get("poster").getAsString(), 200, 300));
		JsonArray softs = content.getAsJsonArray("softs");
		for (int i = 0; i < softs.size(); i++) {
			images.put("soft" + i + ".png", solid(softs.get(i).getAsJsonObject().get("color").getAsString(), 60, 60));
		}
		for (JsonElement e : content.getAsJsonArray("seed_posts")) {
			JsonObject o = e.getAsJsonObject();
			Post p = newPost(o.get("username").getAsString(), "", o.get("mobile").getAsString(),
					typeTitle(o.get("type").getAsString()), o.get("content").getAsString());
			p.at -= o.get("days_ago").getAsLong() * 24 * 3600 * 1000;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("API stand-in listening on 127.0.0.1:" + new ApiServer().port());
	}

	/** The last code sent to a mobile by SMS, as its owner reads it. */
	public synchronized String codeSentTo(String mobile) {
		return registCodes.containsKey(mobile) ? registCodes.get(mobile) : forgetCodes.get(mobile);
	}

	// ---- dispatch ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.startsWith("/img/") && images.containsKey(path.substring(5))) {
			send(ex, "image/png", images.get(path.substring(5)));
			return;
		}
		if (!path.startsWith("/api/User/")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = path.substring("/api/User/".length());
		if (name.equals("AlipayNotify")) {
			send(ex, "text/plain", notifyPaid(q).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject json = body.length == 0 ? new JsonObject()
				: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		if (name.equals("Login") || name.equals("UpdatePwd") || name.equals("ForgetPwd")) {
			// Passwords come in the POST body, with the sign; a query string is not read for them.
			q = new HashMap<>();
			for (Map.Entry<String, JsonElement> e : json.entrySet()) {
				q.put(e.getKey(), e.getValue().getAsString());
			}
		}
		Object answer;
		try {
			answer = route(name, q, json);
		} catch (Refusal r) {
			answer = envelope(r.code, r.getMessage(), "");
		}
		send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private Object route(String name, Map<String, String> q, JsonObject json) {
		switch (name) {
		case "Login": {
			signed(q, "mobile", "password");
			User u = byMobile.get(q.get("mobile"));
			if (u == null) throw new Refusal(1, "该手机号未注册");
			if (!u.password.equals(q.get("password"))) throw new Refusal(1, "密码错误");
			return ok("登录成功", obj("user_id", u.id, "mobile", u.mobile));
		}
		case "GetRegistCode": {
			signed(q, "mobile");
			if (byMobile.containsKey(q.get("mobile"))) throw new Refusal(1, "该手机号已注册");
			return ok("验证码已发送", obj("code", code(registCodes, q.get("mobile"))));
		}
		case "Regist": {
			String mobile = str(json, "mobile");
			if (byMobile.containsKey(mobile)) throw new Refusal(1, "该手机号已注册");
			if (registCodes.remove(mobile) == null) throw new Refusal(1, "请先获取验证码");
			User u = new User();
			u.id = String.valueOf(nextId++);
			u.mobile = mobile;
			u.password = str(json, "password");
			byMobile.put(mobile, u);
			byId.put(u.id, u);
			profile(u, json);
			return ok("注册成功", "");
		}
		case "GetForgetCode": {
			signed(q, "mobile");
			if (!byMobile.containsKey(q.get("mobile"))) throw new Refusal(1, "该手机号未注册");
			return ok("验证码已发送", obj("code", code(forgetCodes, q.get("mobile"))));
		}
		case "ForgetPwd": {
			signed(q, "mobile", "password_new", "code");
			if (!forgetCodes.containsKey(q.get("mobile"))) throw new Refusal(1, "请先获取验证码");
			if (!forgetCodes.get(q.get("mobile")).equals(q.get("code"))) throw new Refusal(1, "验证码有误，请重新输入！");
			forgetCodes.remove(q.get("mobile"));
			byMobile.get(q.get("mobile")).password = q.get("password_new");
			return ok("密码重置成功，请重新登录", "");
		}
		case "GetHangye": {
			JsonArray list = new JsonArray();
			JsonArray names = content.getAsJsonArray("industries");
			for (int i = 0; i < names.size(); i++) {
				list.add(obj("id", String.valueOf(i + 1), "industry", names.get(i).getAsString()));
			}
			return ok("", list);
		}
		case "GetUserInfo": {
			User u = user(q, "user_id");
			return ok("", obj("head_portrait", u.avatar, "username", u.name, "mobile", u.mobile, "city", u.city,
					"sex", u.sex, "age", u.age, "industry", industry(u.industryId), "type", u.type,
					"place", String.valueOf(u.places)));
		}
		case "UpdatePwd": {
			User u = user(q, "user_id", "password_old", "password");
			if (!u.password.equals(q.get("password_old"))) throw new Refusal(1, "旧密码错误");
			u.password = q.get("password");
			return ok("修改成功", "");
		}
		case "UpdateUserInfo": {
			User u = user(q, "user_id");
			String mobile = str(json, "mobile");
			if (!mobile.equals(u.mobile) && byMobile.containsKey(mobile)) throw new Refusal(1, "该手机号已注册");
			byMobile.remove(u.mobile);
			u.mobile = mobile;
			byMobile.put(mobile, u);
			profile(u, json);
			return ok("修改成功", "");
		}
		case "GetMoney": {
			User u = user(q, "id");
			return ok("", obj("am", money(u.balance), "point", String.valueOf(u.points)));
		}
		case "GetMyFanli": {
			if (q.isEmpty()) return ok("", obj("content", text("rules")));
			User u = user(q, "id", "page", "pagesize");
			return ok("", byMonth(page(newestFirst(u.money), q), true));
		}
		case "GoldChange": {
			User u = user(q, "id", "mon");
			int mon = positive(q.get("mon"), "请输入正确的金币数量");
			if (mon > u.points) throw new Refusal(1, "金币不足");
			u.points -= mon;
			u.balance = Math.round((u.balance + (double) mon / POINTS_PER_YUAN) * 100) / 100.0;
			u.goldOut.add(new Record("兑换余额", mon));
			u.money.add(new Record("金币兑换", (double) mon / POINTS_PER_YUAN));
			return ok("兑换成功", "");
		}
		case "GetGoldGet":
		case "GetGoldOut": {
			User u = user(q, "id");
			List<Record> records = name.equals("GetGoldGet") ? u.goldIn : u.goldOut;
			if (records.isEmpty()) throw new Refusal(2, "暂无记录");
			return ok("", byMonth(newestFirst(records), false));
		}
		case "GetWithdrawInfo": {
			User u = user(q, "user_id");
			return ok("", obj("amount", money(u.balance), "invita", text("withdraw_invita"), "txturl_describe",
					text("withdraw_describe")));
		}
		case "PostMones": {
			User u = user(q, "id");
			double amount;
			try {
				amount = Double.parseDouble(str(json, "money"));
			} catch (NumberFormatException e) {
				throw new Refusal(1, "请输入正确的金额");
			}
			if (amount <= 0) throw new Refusal(1, "请输入正确的金额");
			if (amount > u.balance + 1e-9) throw new Refusal(1, "余额不足");
			u.balance = Math.round((u.balance - amount) * 100) / 100.0;
			u.money.add(new Record("提现到" + str(json, "appily"), -amount));
			return ok("提现申请已提交", "");
		}
		case "GetErwm": {
			User u = user(q, "id");
			images.put("qr" + u.id + ".png", qr(shareLink(u)));
			return ok("", obj("add", BASE + "/img/qr" + u.id + ".png", "hb", BASE + "/img/poster.png"));
		}
		case "GetDireqrcode":
			return ok("", obj("content", text("qrcode_describe")));
		case "Getpostrules":
			return ok("", obj("content", text("post_rules")));
		case "GetNewShowdemand": {
			user(q, "user_id", "show", "page", "pagesize");
			List<Post> shown = new ArrayList<>();
			for (int i = posts.size() - 1; i >= 0; i--) {
				Post p = posts.get(i);
				if (!"2".equals(q.get("show")) || System.currentTimeMillis() - p.at < NEW_POST_MILLIS) {
					shown.add(p);
				}
			}
			JsonArray list = new JsonArray();
			for (Post p : page(shown, q)) {
				list.add(post(p));
			}
			return ok("", list);
		}
		case "GetCheckTie": {
			user(q, "user_id", "post_id");
			for (Post p : posts) {
				if (p.id.equals(q.get("post_id"))) {
					p.viewed++;
					return ok("", post(p));
				}
			}
			throw new Refusal(1, "帖子不存在");
		}
		case "Getdemandlist": {
			JsonArray list = new JsonArray();
			JsonArray types = content.getAsJsonArray("demand_types");
			for (int i = 0; i < types.size(); i++) {
				list.add(obj("id", String.valueOf(i + 1), "title", types.get(i).getAsString()));
			}
			return ok("", list);
		}
		case "PostNewdemand": {
			User u = user(q, "user_id");
			String title = typeTitle(str(json, "demand_id"));
			if (title == null) throw new Refusal(1, "请选择分类");
			Post p = newPost(u.name, u.avatar, u.mobile, title, str(json, "content"));
			for (int i = 0; i < 3; i++) {
				p.images[i] = image("post" + p.id + "_" + i + ".jpg", str(json, "img_url" + (i + 1)));
			}
			return ok("发布成功", "");
		}
		case "GetBuyVip": {
			User u = user(q, "id");
			String order = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextId++);
			orders.put(order, u.id);
			return ok("", obj("pt_vip", text("pt_vip"), "zs_vip", text("zs_vip"), "order_no", order, "alipay_url",
					BASE + "/api/User/AlipayNotify", "weixin_url", ""));
		}
		case "GetHomeImg": {
			JsonArray list = new JsonArray();
			for (int i = 0; i < content.getAsJsonArray("banners").size(); i++) {
				list.add(obj("img_url", BASE + "/img/banner" + i + ".png"));
			}
			return ok("", list);
		}
		case "GetCusqq":
			return ok("", obj("QQ", text("qq")));
		case "GetFenxiang": {
			User u = user(q, "id");
			return ok("", obj("link_url", shareLink(u), "img_url", BASE + "/img/poster.png", "title",
					text("share_title"), "content", text("share_content")));
		}
		case "GetSignIn": {
			User u = user(q, "user_id");
			LocalDate today = LocalDate.now();
			if (today.equals(u.lastSign)) throw new Refusal(1, "今天已经签到过了，明天再来吧");
			u.signStreak = today.minusDays(1).equals(u.lastSign) ? u.signStreak + 1 : 1;
			u.lastSign = today;
			u.signDays++;
			u.points += SIGN_POINTS;
			u.goldIn.add(new Record("每日签到", SIGN_POINTS));
			return ok("签到成功", signInfo(u, SIGN_POINTS));
		}
		case "GetSignRecord": {
			User u = user(q, "user_id");
			return ok("", signInfo(u, today(u) ? SIGN_POINTS : 0));
		}
		case "GetXFANS": {
			User u = user(q, "id");
			if (u.places < FANS_PER_IMPORT) throw new Refusal(1, "加粉名额不足，邀请好友或开通VIP可获得更多名额");
			return ok("", "");
		}
		case "GetFANS": {
			User u = user(q, "id", "City", "Sex", "Age", "Industry_id");
			JsonArray list = new JsonArray();
			for (Contact c : pool) {
				if (list.size() < FANS_PER_IMPORT && !u.fansGiven.contains(c.mobile) && matches(q.get("City"), c.city)
						&& matches(q.get("Sex"), c.sex) && matches(q.get("Age"), c.age)
						&& matches(q.get("Industry_id"), c.industryId)) {
					u.fansGiven.add(c.mobile);
					list.add(obj("name", c.name, "mobile", c.mobile));
				}
			}
			if (list.size() == 0) throw new Refusal(1, "没有符合条件的粉丝了");
			return ok("", list);
		}
		case "GetCutUserFANS": {
			User u = user(q, "user_id", "fans");
			int fans = positive(q.get("fans"), "数量有误");
			if (fans > u.places) throw new Refusal(1, "加粉名额不足");
			u.places -= fans;
			return ok("", obj("syfans", String.valueOf(u.places)));
		}
		case "Getxbjf": {
			user(q, "user_id", "mobile", "page", "pagesize");
			List<Contact> found = new ArrayList<>();
			for (Contact c : pool) {
				if (c.mobile.startsWith(q.get("mobile"))) found.add(c);
			}
			JsonArray phones = new JsonArray();
			for (Contact c : page(found, q)) {
				phones.add(obj("name", c.name, "mobile", c.mobile));
			}
			JsonObject res = obj("counts", String.valueOf(found.size()));
			res.add("phone", phones);
			return ok("", res);
		}
		case "GetNews":
			signed(q, "page", "pagesize");
			return ok("", articles("news", q, "article_title", "article_cteatetime"));
		case "GetNewsDetial": {
			JsonObject a = article("news", q);
			return ok("", obj("article_title", a.get("title").getAsString(), "article_cteatetime",
					a.get("time").getAsString(), "article_platform", a.get("platform").getAsString(),
					"article_content", a.get("content").getAsString()));
		}
		case "GetUseExplain":
			signed(q, "page", "pagesize");
			return ok("", articles("howto", q, "title", "addtime"));
		case "GetUseDetial": {
			JsonObject a = article("howto", q);
			return ok("", obj("title", a.get("title").getAsString(), "addtime", a.get("time").getAsString(),
					"platform", a.get("platform").getAsString(), "content", a.get("content").getAsString()));
		}
		case "GetHelpList": {
			if (q.isEmpty()) {
				JsonArray list = new JsonArray();
				JsonArray help = content.getAsJsonArray("help");
				for (int i = 0; i < help.size(); i++) {
					list.add(obj("id", String.valueOf(i + 1), "title", help.get(i).getAsJsonObject().get("title").getAsString()));
				}
				return ok("", list);
			}
			return ok("", obj("body", article("help", q).get("body").getAsString()));
		}
		case "GetSofts": {
			user(q, "id");
			JsonArray list = new JsonArray();
			JsonArray softs = content.getAsJsonArray("softs");
			for (int i = 0; i < softs.size(); i++) {
				JsonObject s = softs.get(i).getAsJsonObject();
				list.add(obj("img_url", BASE + "/img/soft" + i + ".png", "title", s.get("title").getAsString(), "content",
						s.get("content").getAsString(), "buy_url", s.get("buy_url").getAsString()));
			}
			return ok("", list);
		}
		case "GetUserVIP":
			return ok("", obj("content", text("vip_explain")));
		case "GetVersion":
			return ok("", content.getAsJsonObject("version"));
		default:
			throw new Refusal(1, "接口不存在");
		}
	}

	// ---- rules ----

	/** Checks the sign over the named query values, in the order the app signs them. */
	private void signed(Map<String, String> q, String... names) {
		List<NameValuePairSign> pairs = new ArrayList<>();
		for (String n : names) {
			pairs.add(new NameValuePairSign(n, q.get(n)));
		}
		if (!GetSign.genPackageSign(pairs).equals(q.get("sign"))) throw new Refusal(1, "签名错误");
	}

	/** The signed request's user, named by the first of the signed values. */
	private User user(Map<String, String> q, String... names) {
		signed(q, names);
		User u = byId.get(q.get(names[0]));
		if (u == null) throw new Refusal(1, "用户不存在，请重新登录");
		return u;
	}

	private String code(Map<String, String> codes, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		return code;
	}

	private void profile(User u, JsonObject json) {
		u.name = str(json, "user_name");
		u.sex = str(json, "sex");
		u.age = str(json, "age");
		u.city = str(json, "city");
		if (industry(str(json, "industry_id")).length() > 0 || u.industryId == null) {
			u.industryId = str(json, "industry_id");
		}
		String avatar = image("avatar" + u.id + "_" + (nextId++) + ".png", str(json, "head_portrait"));
		if (avatar.length() > 0) u.avatar = avatar;
	}

	private String industry(String id) {
		JsonArray names = content.getAsJsonArray("industries");
		try {
			return names.get(Integer.parseInt(id) - 1).getAsString();
		} catch (RuntimeException e) {
			return "";
		}
	}

	private String typeTitle(String id) {
		JsonArray types = content.getAsJsonArray("demand_types");
		try {
			return types.get(Integer.parseInt(id) - 1).getAsString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int positive(String value, String msg) {
		try {
			int n = Integer.parseInt(value.trim());
			if (n > 0) return n;
		} catch (RuntimeException e) {
			// refused below
		}
		throw new Refusal(1, msg);
	}

	/** An empty filter matches every contact. */
	private static boolean matches(String filter, String value) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}

	private boolean today(User u) {
		return LocalDate.now().equals(u.lastSign);
	}

	private JsonObject signInfo(User u, int got) {
		return obj("get_integral", String.valueOf(got), "cumulative_sign", String.valueOf(u.signStreak), "sign_count",
				String.valueOf(u.signDays), "head_portrait", u.avatar, "hd_money", money(0));
	}

	private String notifyPaid(Map<String, String> q) {
		String userId = orders.remove(q.get("out_trade_no"));
		if (userId == null || !"TRADE_SUCCESS".equals(q.get("trade_status"))) return "fail";
		double fee = Double.parseDouble(q.get("total_fee"));
		User u = byId.get(userId);
		if (fee == Double.parseDouble(text("zs_vip"))) {
			u.type = "2";
		} else if (fee == Double.parseDouble(text("pt_vip")) && !"2".equals(u.type)) {
			u.type = "1";
		}
		return "success";
	}

	private String shareLink(User u) {
		return BASE + "/share?uid=" + u.id;
	}

	private Post newPost(String userName, String avatar, String mobile, String title, String text) {
		Post p = new Post();
		p.id = String.valueOf(nextId++);
		p.userName = userName;
		p.avatar = avatar;
		p.mobile = mobile;
		p.title = title;
		p.content = text;
		p.at = System.currentTimeMillis();
		posts.add(p);
		return p;
	}

	private JsonObject post(Post p) {
		return obj("id", p.id, "head_portrait", p.avatar, "username", p.userName, "add_time",
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(p.at)), "title", p.title,
				"content", p.content, "mobile", p.mobile, "viewed", String.valueOf(p.viewed), "img_url1",
				nz(p.images[0]), "img_url2", nz(p.images[1]), "img_url3", nz(p.images[2]));
	}

	/** A pool of contacts spread over the regions, sexes, age bands and industries the app offers. */
	private void makePool() {
		String[] prefixes = { "138001", "139002", "186003", "150004" };
		String[] cities = { "北京,北京", "广东,广州", "广东,深圳", "浙江,杭州", "四川,成都" };
		String[] ages = { "70后", "80后", "90后", "00后", "10后" };
		String[] surnames = { "张", "王", "李", "赵", "陈", "刘" };
		int n = 0;
		for (String prefix : prefixes) {
			for (int i = 0; i < 150; i++, n++) {
				Contact c = new Contact();
				c.mobile = prefix + String.format("%05d", i);
				c.name = surnames[n % surnames.length] + "粉" + n;
				c.city = cities[n % cities.length];
				c.sex = n % 2 == 0 ? "男" : "女";
				c.age = ages[n / 2 % ages.length];
				c.industryId = String.valueOf(n % content.getAsJsonArray("industries").size() + 1);
				pool.add(c);
			}
		}
	}

	// ---- content ----

	private String text(String key) {
		return content.get(key).getAsString();
	}

	private JsonArray articles(String key, Map<String, String> q, String titleName, String timeName) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < content.getAsJsonArray(key).size(); i++) {
			ids.add(i);
		}
		JsonArray list = new JsonArray();
		for (int i : page(ids, q)) {
			JsonObject a = content.getAsJsonArray(key).get(i).getAsJsonObject();
			list.add(obj("id", String.valueOf(i + 1), titleName, a.get("title").getAsString(), timeName,
					a.get("time").getAsString()));
		}
		return list;
	}

	private JsonObject article(String key, Map<String, String> q) {
		signed(q, "id");
		try {
			return content.getAsJsonArray(key).get(Integer.parseInt(q.get("id")) - 1).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Refusal(1, "文章不存在");
		}
	}

	// ---- lists ----

	private static <T> List<T> page(List<T> all, Map<String, String> q) {
		int page = positive(q.get("page"), "页码有误");
		int size = positive(q.get("pagesize"), "页码有误");
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static List<Record> newestFirst(List<Record> records) {
		List<Record> list = new ArrayList<>(records);
		Collections.reverse(list);
		return list;
	}

	/** Groups records by month: [{title: "2026年12月", list: [{title, time, money|num}]}]. */
	private static JsonArray byMonth(List<Record> records, boolean isMoney) {
		Map<String, JsonArray> months = new LinkedHashMap<>();
		for (Record r : records) {
			String month = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date(r.at));
			JsonObject row = obj("title", r.title, "time", r.time);
			row.addProperty(isMoney ? "money" : "num", isMoney ? money(r.amount) : String.valueOf((int) r.amount));
			months.computeIfAbsent(month, m -> new JsonArray()).add(row);
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonArray> e : months.entrySet()) {
			JsonObject group = obj("title", e.getKey());
			group.add("list", e.getValue());
			list.add(group);
		}
		return list;
	}

	// ---- images ----

	/** Stores a Base64 picture the app sent and answers its URL, or "" when none was sent. */
	private String image(String name, String base64) {
		if (base64 == null || base64.trim().isEmpty()) return "";
		images.put(name, Base64.getMimeDecoder().decode(base64));
		return BASE + "/img/" + name;
	}

	private static byte[] solid(String color, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return png(img);
	}

	private static byte[] qr(String text) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
				}
			}
			return png(img);
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- JSON and HTTP ----

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String str(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JsonObject ok(String msg, Object response) {
		return envelope(0, msg, response);
	}

	private static JsonObject envelope(int code, String msg, Object response) {
		JsonObject o = obj("ErrCode", String.valueOf(code), "ErrMsg", msg);
		if (response instanceof JsonElement) {
			o.add("Response", (JsonElement) response);
		} else {
			o.addProperty("Response", String.valueOf(response));
		}
		return o;
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
