// Stand-in back-end for tests and manual runs: the current API, /api/... (xUtils form POSTs).
// Replies {"statusCode":200,"message":"...","result":...}; a wrong vipId/vipToken pair gets 403
// (signed out / signed in elsewhere), other errors a non-200 code with a Chinese message. The HTTP
// status is always 200, as the app reads only the body's statusCode.
// Dates are "yyyy-MM-dd HH:mm:ss" (birthday "yyyy-MM-dd"), which the callers' Gson formats (both
// "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss") read; vip_time, test_time, last_login are ms.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ApiHandler {
    private final StubServer s;

    ApiHandler(StubServer s) {
        this.s = s;
    }

    static Map<String, Object> reply(int code, String message, Object result) {
        return Json.obj("statusCode", code, "message", message, "result", result);
    }

    void handle(Req r) {
        String op = r.path.substring("/api/".length());
        if (op.endsWith("/")) op = op.substring(0, op.length() - 1);
        switch (op) { // calls made before signing in
            case "vip/login": login(r); return;
            case "vip/reg": register(r); return;
            case "vip/forget": forget(r); return;
            case "etc/send_sms": sendSms(r); return;
            case "etc/check_sms": checkSms(r); return;
            default:
        }
        Member m = s.byId(r.p("vipId"));
        if (!KNOWN.contains(op)) {
            r.json(reply(404, "接口不存在", null));
            r.status = 404;
            return;
        }
        if (m == null || m.token == null || !m.token.equals(r.p("vipToken"))) {
            r.json(reply(403, "登录已失效,请重新登录", null));
            return;
        }
        switch (op) {
            case "vip/info": r.json(reply(200, "ok", vipVo(r, m, true))); break;
            case "vip/edit_info": editInfo(r, m); break;
            case "vip/doctor_list": doctorList(r, m); break;
            case "vip/bind_doctor": bindDoctor(r, m); break;
            case "vip/my_doctor": {
                Member d = s.byId(m.doctorId);
                r.json(reply(200, d == null ? "暂无绑定医生" : "ok", d == null ? null : doctorVo(r, d)));
                break;
            }
            case "vip/children": children(r, m); break;
            case "playLog/update": playUpdate(r, m); break;
            case "playLog/list": {
                Member who = logsOf(r, m);
                if (who == null) r.json(reply(400, "无权查看该会员的记录", null));
                else playList(r, who);
                break;
            }
            case "testLog/add": testAdd(r, m); break;
            case "testLog/list": {
                Member who = logsOf(r, m);
                if (who == null) {
                    r.json(reply(400, "无权查看该会员的记录", null));
                    break;
                }
                List<Object> items = new ArrayList<>();
                for (Model.TestLog t : StubServer.page(StubServer.reversed(s.testLogs(who.mobile)), r.i("page", 1), r.i("pageSize", 20)))
                    items.add(testLogVo(t));
                r.json(reply(200, "ok", Json.obj("items", items)));
                break;
            }
            case "music/list": musicList(r); break;
            case "category/list": {
                List<Object> items = new ArrayList<>();
                List<Model.Category> listed = new ArrayList<>();
                for (Model.Category c : s.categories) if (c.type == 1) listed.add(c);
                for (Model.Category c : StubServer.page(listed, r.i("page", 1), r.i("pageSize", 20)))
                    items.add(Json.obj("categoryId", c.id, "name", c.name, "description", c.description,
                            "image", r.host + "/img/category/" + c.id + ".png"));
                r.json(reply(200, "ok", Json.obj("items", items)));
                break;
            }
            case "article/list": {
                int type = r.has("type") ? r.i("type", 1) : 1;
                List<Model.Article> list = new ArrayList<>();
                for (Model.Article a : StubServer.reversed(s.articles)) if (a.type == type) list.add(a);
                List<Object> items = new ArrayList<>();
                for (Model.Article a : StubServer.page(list, r.i("page", 1), r.i("pageSize", 20))) items.add(articleVo(r, a, false));
                r.json(reply(200, "ok", Json.obj("items", items)));
                break;
            }
            case "article/read": {
                Model.Article a = s.article(r.p("articleId"));
                if (a == null) {
                    r.json(reply(404, "文章不存在", null));
                    break;
                }
                a.reads++;
                r.json(reply(200, "ok", articleVo(r, a, true)));
                break;
            }
            case "goods/list": {
                List<Object> list = new ArrayList<>();
                for (Model.Goods g : s.goods)
                    list.add(Json.obj("goodsId", g.id, "name", g.name, "price", g.price, "days", g.days, "description", g.description));
                r.json(reply(200, "ok", list));
                break;
            }
            case "goods/payType_list": {
                List<Object> list = new ArrayList<>();
                for (Model.PayType p : s.payTypes) list.add(Json.obj("payTypeId", p.id, "name", p.name));
                r.json(reply(200, "ok", list));
                break;
            }
            case "bill/create": billCreate(r, m, false); break;
            case "bill/createDaifu": billCreate(r, m, true); break;
            case "bill/info": {
                Model.Bill b = bill(m, r.p("billId"));
                r.json(b == null ? reply(404, "订单不存在", null) : reply(200, "ok", billVo(b)));
                break;
            }
            case "bill/list": {
                List<Object> items = new ArrayList<>();
                for (Model.Bill b : StubServer.page(StubServer.reversed(s.bills(m.mobile)), r.i("page", 1), r.i("pageSize", 20)))
                    items.add(billVo(b));
                r.json(reply(200, "ok", Json.obj("items", items)));
                break;
            }
            case "bill/status": { // confirm receipt: only for a paid bill
                Model.Bill b = bill(m, r.p("billId"));
                if (b == null) r.json(reply(404, "订单不存在", null));
                else if (b.status < 2) r.json(reply(400, "订单未支付,无法确认收货", billVo(b)));
                else {
                    b.status = 3;
                    r.json(reply(200, "确认收货成功", billVo(b)));
                }
                break;
            }
            default: r.json(reply(404, "接口不存在", null));
        }
    }

    private static final List<String> KNOWN = StubServer.asList("vip/info", "vip/edit_info", "vip/doctor_list",
            "vip/bind_doctor", "vip/my_doctor", "vip/children", "playLog/update", "playLog/list", "testLog/add",
            "testLog/list", "music/list", "category/list", "article/list", "article/read", "goods/list",
            "goods/payType_list", "bill/create", "bill/createDaifu", "bill/info", "bill/list", "bill/status");

    // ------------------------------------------------------------------ account

    private void login(Req r) {
        Member m = s.byMobile(r.p("mobile"));
        if (r.p("mobile").isEmpty() || r.p("password").isEmpty()) r.json(reply(400, "手机号和密码不能为空", null));
        else if (m == null) r.json(reply(401, "该手机号未注册", null));
        else if (!m.password.equals(r.p("password"))) r.json(reply(401, "密码错误", null));
        else {
            if (m.token == null) m.token = s.token(); // the member's token, kept across sign-ins
            m.last_login = StubServer.now();
            r.json(reply(200, "登录成功", vipVo(r, m, true)));
        }
    }

    private void sendSms(Req r) {
        String mobile = r.p("mobile"), type = r.p("type");
        if (!StubServer.isMobile(mobile)) r.json(reply(400, "手机号码格式不正确", null));
        else if (type.equals("2") && s.byMobile(mobile) != null) r.json(reply(400, "该手机号已注册", null));
        else if (type.equals("1") && s.byMobile(mobile) == null) r.json(reply(400, "该手机号未注册", null));
        else if (!type.equals("1") && !type.equals("2")) r.json(reply(400, "短信类型错误", null));
        else {
            s.sendSms(mobile, type);
            r.json(reply(200, "验证码已发送", null));
        }
    }

    private void checkSms(Req r) {
        if (s.smsOk(r.p("mobile"), null, r.p("smsYzm"))) r.json(reply(200, "验证成功", null));
        else r.json(reply(400, "验证码错误或已过期", null));
    }

    private void register(Req r) {
        String mobile = r.p("mobile"), pwd = r.p("password"), invite = r.p("invitecode");
        Member inviter = invite.isEmpty() ? null : s.byCode(invite);
        if (!StubServer.isMobile(mobile)) r.json(reply(400, "手机号码格式不正确", null));
        else if (s.byMobile(mobile) != null) r.json(reply(400, "该手机号已注册", null));
        else if (!s.smsOk(mobile, "2", r.p("smsYzm"))) r.json(reply(400, "验证码错误或已过期", null));
        else if (pwd.length() < 6) r.json(reply(400, "密码不能少于6位", null));
        else if (r.p("nick").isEmpty()) r.json(reply(400, "昵称不能为空", null));
        else if (!invite.isEmpty() && inviter == null) r.json(reply(400, "邀请码不存在", null));
        else {
            s.smsUsed(mobile, "2");
            Member m = s.newMember(mobile, pwd, r.p("nick"));
            m.sex = r.i("sex", 1) == 2 ? 2 : 1;
            m.birthday = birthday(r.p("birthday"));
            if (inviter != null && inviter.is_doctor == 1) m.doctorId = inviter.vipId;
            r.json(reply(200, "注册成功", null));
        }
    }

    private void forget(Req r) {
        String mobile = r.p("mobile");
        Member m = s.byMobile(mobile);
        if (m == null) r.json(reply(400, "该手机号未注册", null));
        else if (!s.smsOk(mobile, "1", r.p("smsYzm"))) r.json(reply(400, "验证码错误或已过期", null));
        else if (r.p("password").length() < 6) r.json(reply(400, "密码不能少于6位", null));
        else {
            s.smsUsed(mobile, "1");
            m.password = r.p("password");
            r.json(reply(200, "密码重设成功", null));
        }
    }

    /** "1990-5-2" -> "1990-05-02"; "1990-5-" (no day) -> "1990-05-01"; anything else -> "". */
    static String birthday(String b) {
        String[] p = b.split("-");
        try {
            int y = Integer.parseInt(p[0].trim()), mo = p.length > 1 ? Integer.parseInt(p[1].trim()) : 1;
            int d = p.length > 2 && !p[2].trim().isEmpty() ? Integer.parseInt(p[2].trim()) : 1;
            String out = String.format("%04d-%02d-%02d", y, mo, d);
            return StubServer.parseTime(out) < 0 ? "" : out;
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void editInfo(Req r, Member m) {
        if (r.has("nick") && r.p("nick").isEmpty()) {
            r.json(reply(400, "昵称不能为空", null));
            return;
        }
        if (r.has("nick")) m.nick = r.p("nick");
        if (r.has("sex")) m.sex = r.i("sex", m.sex) == 2 ? 2 : 1;
        if (r.has("birthday")) m.birthday = birthday(r.p("birthday"));
        if (r.has("addr") && r.has("addrName") && r.has("addrMt")) {
            m.addr = r.p("addr");
            m.addrName = r.p("addrName");
            m.addrMt = r.p("addrMt");
        }
        if (r.has("note")) m.note = r.p("note");
        r.json(reply(200, "修改成功", vipVo(r, m, true)));
    }

    Map<String, Object> vipVo(Req r, Member m, boolean self) {
        long now = StubServer.now();
        Map<String, Object> o = Json.obj("vipId", m.vipId, "nick", m.nick, "mobile", m.mobile, "icon", s.avatarUrl(r.host, m),
                "code", m.code, "sex", m.sex);
        if (!m.birthday.isEmpty()) o.put("birthday", m.birthday);
        o.put("type", m.type);
        o.put("vip_time", m.vip_time);
        o.put("vip_status", m.paid(now) ? m.vip_status : 0);
        o.put("service_type", m.service_type);
        o.put("test_time", m.test_time);
        o.put("need_evaluate", m.need_evaluate);
        o.put("play_minuteEx", s.minutesToday(m));
        o.put("reg_time", StubServer.dateTime(m.reg_time));
        o.put("last_login", m.last_login);
        o.put("addr", m.addr);
        o.put("addrName", m.addrName);
        o.put("addrMt", m.addrMt);
        o.put("note", m.note);
        if (self) o.put("token", m.token);
        return o;
    }

    // ------------------------------------------------------------------ doctors

    Map<String, Object> doctorVo(Req r, Member d) {
        return Json.obj("vipId", d.vipId, "nick", d.nick, "icon", s.avatarUrl(r.host, d), "hospital_name", d.hospital_name,
                "titles", d.titles, "code", d.code);
    }

    private void doctorList(Req r, Member m) {
        String kw = r.p("keyword");
        List<Member> list = new ArrayList<>();
        for (Member d : s.doctors())
            if (d != m && (StubServer.contains(d.nick, kw) || StubServer.contains(d.hospital_name, kw))) list.add(d);
        List<Object> items = new ArrayList<>();
        for (Member d : StubServer.page(list, r.i("page", 1), r.i("pageSize", 20))) items.add(doctorVo(r, d));
        r.json(reply(200, "ok", Json.obj("items", items)));
    }

    private void bindDoctor(Req r, Member m) {
        Member d = s.byId(r.p("doctorId"));
        if (d == null || d.is_doctor != 1) r.json(reply(400, "医生不存在", null));
        else if (d == m) r.json(reply(400, "不能绑定自己", null));
        else {
            m.doctorId = d.vipId;
            r.json(reply(200, "绑定成功", null));
        }
    }

    private void children(Req r, Member m) {
        if (m.is_doctor != 1) {
            r.json(reply(400, "您不是医生,没有患者", null));
            return;
        }
        String mobile = r.p("mobile"), nick = r.p("nick"), note = r.p("note");
        boolean all = mobile.isEmpty() && nick.isEmpty() && note.isEmpty();
        List<Member> list = new ArrayList<>();
        for (Member p : s.patientsOf(m))
            if (all || (!mobile.isEmpty() && StubServer.contains(p.mobile, mobile)) || (!nick.isEmpty() && StubServer.contains(p.nick, nick))
                    || (!note.isEmpty() && StubServer.contains(p.note, note))) list.add(p);
        List<Object> items = new ArrayList<>();
        for (Member p : StubServer.page(list, r.i("page", 1), r.i("pageSize", 20))) items.add(vipVo(r, p, false));
        r.json(reply(200, "ok", Json.obj("items", items)));
    }

    // ------------------------------------------------------------------ play and test logs

    /** Whose logs a list is for: the member, or with childId one of this doctor's patients (else null). */
    private Member logsOf(Req r, Member m) {
        if (!r.has("childId")) return m;
        Member c = s.byId(r.p("childId"));
        return c != null && (c == m || m.vipId.equals(c.doctorId)) ? c : null;
    }

    private Map<String, Object> playLogVo(Member m, String day) {
        int sec = s.secOn(m.vipId, day), min = sec / 60;
        return Json.obj("vipId", m.vipId, "day", day, "play_sec", sec, "play_minuteEx", min,
                "surplus_minuteEx", Math.max(0, StubServer.DAILY_MINUTES - min));
    }

    private void playUpdate(Req r, Member m) {
        int sec = Math.max(0, r.i("sec", 0));
        String today = StubServer.day(StubServer.now());
        if (sec > 0 && !m.paid(StubServer.now())) {
            r.json(reply(400, "会员已到期,请充值!", playLogVo(m, today)));
            return;
        }
        s.playSec.computeIfAbsent(m.vipId, k -> new java.util.TreeMap<>()).merge(today, sec, Integer::sum);
        r.json(reply(200, "ok", playLogVo(m, today)));
    }

    private void playList(Req r, Member m) {
        String from = r.p("dtB_"), to = r.p("dtE_");
        List<String> days = new ArrayList<>();
        java.util.TreeMap<String, Integer> mine = s.playSec.get(m.vipId);
        if (mine != null)
            for (String d : mine.descendingKeySet())
                if ((from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)) days.add(d);
        List<Object> items = new ArrayList<>();
        for (String d : StubServer.page(days, r.i("page", 1), r.i("pageSize", 10))) items.add(playLogVo(m, d));
        r.json(reply(200, "ok", Json.obj("items", items)));
    }

    private void testAdd(Req r, Member m) {
        Model.TestLog t = new Model.TestLog();
        t.id = s.newId();
        t.vipId = m.vipId;
        t.time = StubServer.now();
        t.left_ear = r.p("left_ear");
        t.right_ear = r.p("right_ear");
        t.left_ear_avg = r.d("left_ear_avg", 0);
        t.right_ear_avg = r.d("right_ear_avg", 0);
        t.left_volume = r.i("left_volume", 0);
        t.left_frequency = r.i("left_frequency", 0);
        t.right_volume = r.i("right_volume", 0);
        t.right_frequency = r.i("right_frequency", 0);
        if (Json.numbers(t.left_ear).isEmpty() && Json.numbers(t.right_ear).isEmpty()) {
            r.json(reply(400, "测试数据不完整", null));
            return;
        }
        s.testLogs.add(t);
        m.test_time = t.time + StubServer.RETEST_MS;
        r.json(reply(200, "添加成功", vipVo(r, m, true)));
    }

    static Map<String, Object> testLogVo(Model.TestLog t) {
        return Json.obj("testLogId", t.id, "vipId", t.vipId, "left_ear", t.left_ear, "left_ear_avg", t.left_ear_avg,
                "left_volume", t.left_volume, "left_frequency", t.left_frequency, "right_ear", t.right_ear,
                "right_ear_avg", t.right_ear_avg, "right_volume", t.right_volume, "right_frequency", t.right_frequency,
                "create_time", StubServer.dateTime(t.time));
    }

    // ------------------------------------------------------------------ music and articles

    private void musicList(Req r) {
        String cat = r.p("category_id"), name = r.p("name");
        List<Model.Music> list = new ArrayList<>();
        for (Model.Music mu : s.music)
            if ((cat.isEmpty() || mu.categories.contains(cat)) && StubServer.contains(mu.name, name)) list.add(mu);
        List<Object> items = new ArrayList<>();
        for (Model.Music mu : StubServer.page(list, r.i("page", 1), r.i("pageSize", 20)))
            items.add(Json.obj("musicId", mu.id, "name", mu.name, "author", mu.artist, "image", s.coverUrl(r.host, mu),
                    "url", s.musicUrl(r.host, mu), "size", s.dataSize(mu.file)));
        r.json(reply(200, "ok", Json.obj("items", items)));
    }

    Map<String, Object> articleVo(Req r, Model.Article a, boolean withContent) {
        Map<String, Object> o = Json.obj("articleId", a.id, "type", a.type, "title", a.title, "description", a.description,
                "image", r.host + "/img/article/" + a.id + ".png", "weblink", r.host + "/h5/article/read?articleId=" + a.id,
                "create_time", StubServer.dateTime(a.time), "read_count", a.reads);
        if (withContent) o.put("content", a.content);
        return o;
    }

    // ------------------------------------------------------------------ goods and bills

    private Model.Bill bill(Member m, String id) {
        for (Model.Bill b : s.bills) if (b.billId.equals(id) && b.vipId.equals(m.vipId)) return b;
        return null;
    }

    private void billCreate(Req r, Member m, boolean byFriend) {
        Model.Goods g = null;
        for (Model.Goods x : s.goods) if (x.id.equals(r.p("goodsId"))) g = x;
        Model.PayType pt = null;
        for (Model.PayType x : s.payTypes) if (x.id.equals(r.p("payTypeId"))) pt = x;
        if (g == null) {
            r.json(reply(400, "商品不存在", null));
            return;
        }
        if (!byFriend && pt == null) {
            r.json(reply(400, "请选择支付方式", null));
            return;
        }
        Model.Bill b = newBill(s, r, m, g.id, g.name, g.price, byFriend ? "99999999" : pt.id, byFriend ? "找人代付" : pt.name);
        r.json(reply(200, "订单已创建", billVo(b)));
    }

    /** A new unpaid bill of m with its pay page (/h5/pay?billId=..), kept by the server. */
    static Model.Bill newBill(StubServer s, Req r, Member m, String goodsId, String goodsName, String amount,
                              String payTypeId, String payTypeName) {
        Model.Bill b = new Model.Bill();
        b.billId = StubServer.fmt(StubServer.now(), "yyyyMMddHHmmss") + s.digits(4);
        b.vipId = m.vipId;
        b.goodsId = goodsId;
        b.goodsName = goodsName;
        b.amount = amount;
        b.payTypeId = payTypeId;
        b.payTypeName = payTypeName;
        b.time = StubServer.now();
        b.payUrl = r.host + "/h5/pay?billId=" + b.billId;
        s.bills.add(b);
        return b;
    }

    static String statusDes(int status) {
        return status >= 3 ? "已完成" : status == 2 ? "已支付" : "待支付";
    }

    static Map<String, Object> billVo(Model.Bill b) {
        return Json.obj("billId", b.billId, "goodsId", b.goodsId, "goods_name", b.goodsName, "amount", b.amount,
                "payTypeId", b.payTypeId, "pay_type_name", b.payTypeName, "status", b.status, "statusDes", statusDes(b.status),
                "create_time", StubServer.dateTime(b.time), "pay_url", b.payUrl);
    }
}
