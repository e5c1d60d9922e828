// Stand-in back-end for tests and manual runs: the oldest API, /mosjoyapi/audiocure/*.php (loopj
// form POSTs keyed by uid, no token; the sign-in sets a session cookie, which the chat list reads;
// code_verify.php marks a phone checked for the phone bind; the reset takes mobile and password).
// Every reply carries "return" and "result" ("SUCCESS" or "FAIL", the two keys the parsers read)
// and "reason" on failure, plus the keys ParseJsonUtil and the screens read. No reply of a
// failure contains the text SUCCESS (some callers test contains()).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OldApiHandler {
    private final StubServer s;

    OldApiHandler(StubServer s) {
        this.s = s;
    }

    private static final String CODE_FAIL = "验证码错误或已过期";

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> o = Json.obj("return", "SUCCESS", "result", "SUCCESS");
        o.putAll(Json.obj(kv));
        return o;
    }

    static Map<String, Object> fail(String reason) {
        return Json.obj("return", "FAIL", "result", "FAIL", "reason", reason);
    }

    void handle(Req r) {
        String op = r.path.substring("/mosjoyapi/audiocure/".length());
        switch (op) { // calls without a uid
            case "user_login.php": {
                Member m = s.byMobile(r.p("loginid"));
                if (m == null) r.json(fail("该账号不存在"));
                else if (!m.password.equals(r.p("password"))) r.json(fail("密码错误"));
                else {
                    m.last_login = StubServer.now();
                    r.json(loginData(r, m));
                }
                return;
            }
            case "user_auto_login.php": autoLogin(r); return;
            case "user_reset_pwd.php": {
                Member m = s.byMobile(r.p("mobile"));
                if (m == null) r.json(fail("该手机号未注册"));
                else if (r.p("password").length() < 6) r.json(fail("密码不能少于6位"));
                else {
                    m.password = r.p("password");
                    r.json(ok());
                }
                return;
            }
            case "code_send.php":
                if (!StubServer.isMobile(r.p("contact"))) r.json(fail("手机号码格式不正确"));
                else {
                    s.sendSms(r.p("contact"), r.p("type").isEmpty() ? "0" : r.p("type"));
                    r.json(ok());
                }
                return;
            case "code_verify.php": { // marks the phone verified for the code's lifetime
                StubServer.Code c = s.liveSms(r.p("contact"), null, r.p("code"));
                if (c != null) s.verified.put(r.p("contact"), c);
                r.json(c != null ? ok() : fail(CODE_FAIL));
                return;
            }
            case "category_getlist.php": {
                List<Object> list = new ArrayList<>();
                List<Model.Category> listed = new ArrayList<>();
                for (Model.Category c : s.categories) if (c.type == 1) listed.add(c);
                for (Model.Category c : StubServer.slice(listed, r.i("start", 0), r.i("limit", 30)))
                    list.add(Json.obj("id", c.id, "title", c.name));
                r.json(ok("category", list));
                return;
            }
            case "music_item_getlist.php": {
                List<Model.Music> inCat = new ArrayList<>();
                for (Model.Music mu : s.music) if (mu.categories.contains(r.p("catid"))) inCat.add(mu);
                List<Object> items = new ArrayList<>();
                for (Model.Music mu : StubServer.slice(inCat, r.i("start", 0), r.i("limit", 20)))
                    items.add(Json.obj("item_id", mu.id, "item_name", mu.name, "item_link", s.musicUrl(r.host, mu),
                            "item_description", mu.artist));
                r.json(ok("items", items));
                return;
            }
            case "article_getlist.php": {
                int type = r.i("type", 1);
                List<Model.Article> list = new ArrayList<>();
                for (Model.Article a : StubServer.reversed(s.articles)) if (a.type == type) list.add(a);
                List<Object> items = new ArrayList<>();
                for (Model.Article a : StubServer.slice(list, r.i("start", 0), r.i("limit", 20)))
                    items.add(Json.obj("adsid", a.id, "title", a.title, "description", a.description,
                            "weblink", r.host + "/h5/article/read?articleId=" + a.id, "images", r.host + "/img/article/" + a.id + ".png"));
                r.json(ok("adsid", items));
                return;
            }
            case "system_test_suggest.php": {
                List<Object> list = new ArrayList<>();
                for (Model.Suggest x : s.suggests) list.add(Json.obj("title", x.title, "content", x.content, "max", x.max, "min", x.min));
                r.json(ok("data", Json.obj("list", list)));
                return;
            }
            case "system_buy_package.php": {
                List<Object> list = new ArrayList<>();
                for (Model.CurePackage x : s.packages)
                    list.add(Json.obj("id", x.id, "title", x.title, "integral", x.integral, "vip_days", x.vipDays));
                r.json(ok("data", Json.obj("list", list)));
                return;
            }
            case "system_recommon_doctor.php": {
                List<Object> list = new ArrayList<>();
                for (Member d : s.doctors())
                    list.add(Json.obj("uid", d.uid, "nickname", d.nick, "avatar", s.avatarUrl(r.host, d), "invitecode", d.code,
                            "doctor_hospital", d.hospital_name));
                r.json(ok("data", Json.obj("list", list)));
                return;
            }
            case "user_message_getlist.php": chatList(r); return;
            default:
        }
        Member m = s.byId(r.p(op.equals("user_message_send.php") ? "sendfrom" : "uid"));
        if (!KNOWN.contains(op)) {
            r.notFound();
            return;
        }
        if (m == null) {
            r.json(fail("用户不存在"));
            return;
        }
        long now = StubServer.now();
        switch (op) {
            case "user_getinfo.php": {
                Member d = s.byId(m.doctorId);
                String doc = d == null ? "" : d.uid;
                r.json(ok("uid", m.uid, "nickname", m.nick, "mobile", m.mobile.isEmpty() ? "none" : m.mobile,
                        "qq_nickname", m.qq_nickname, "qq_accountid", m.qq_accountid, "weixin_nickname", m.weixin_nickname,
                        "weixin_accountid", m.weixin_accountid, "fuid", doc, "recommon_doctor_id", doc));
                break;
            }
            case "user_updateinfo.php":
                if (r.has("nickname") && !r.p("nickname").isEmpty()) m.nick = r.p("nickname");
                if (r.has("avatar")) m.icon = r.p("avatar");
                r.json(ok());
                break;
            case "user_update_bindinfo.php": bind(r, m); break;
            case "user_fund_getinfo.php":
                r.json(ok("avaliable", (long) m.points, "member_endtime", StubServer.dateTime(m.vip_time)));
                break;
            case "user_buy_package.php": buyPackage(r, m); break;
            case "user_commission_detail.php": {
                if (m.is_doctor != 1) {
                    r.json(fail("您不是医生,没有收益"));
                    break;
                }
                double total = 0;
                List<Model.Income> mine = new ArrayList<>();
                for (Model.Income x : s.incomes)
                    if (x.uid.equals(m.uid)) {
                        mine.add(x);
                        total += Double.parseDouble(x.money);
                    }
                List<Object> list = new ArrayList<>();
                for (Model.Income x : StubServer.slice(StubServer.reversed(mine), r.i("start", 0), r.i("limit", 15)))
                    list.add(Json.obj("creat_time", StubServer.dateTime(x.time), "money", x.money, "typeStr", x.typeStr, "type", x.type,
                            "z_nickname", x.zNickname, "z_money", x.zMoney));
                r.json(ok("data", Json.obj("patient_count", String.valueOf(s.patientsOf(m).size()), "balance", StubServer.money(total),
                        "list", list)));
                break;
            }
            case "user_commission_withdraw.php": {
                List<Model.Withdraw> mine = new ArrayList<>();
                for (Model.Withdraw x : s.withdraws) if (x.uid.equals(m.uid)) mine.add(x);
                List<Object> list = new ArrayList<>();
                for (Model.Withdraw x : StubServer.slice(StubServer.reversed(mine), r.i("start", 0), r.i("limit", 15)))
                    list.add(Json.obj("creat_time", StubServer.dateTime(x.time), "money", x.money, "statusStr", x.statusStr));
                r.json(ok("data", Json.obj("list", list)));
                break;
            }
            case "user_commission_balance.php":
                r.json(ok("data", Json.obj("balance", StubServer.money(m.balance), "fund_avalible", StubServer.points(m.points))));
                break;
            case "user_commission_withdraw_add.php": {
                double money = r.d("money", -1);
                if (m.is_doctor != 1) r.json(fail("您不是医生,不能提现"));
                else if (r.p("payment").isEmpty()) r.json(fail("请填写支付宝账号"));
                else if (money <= 0) r.json(fail("提现金额不正确"));
                else if (money > m.balance + 1e-9) r.json(fail("余额不足"));
                else {
                    Model.Withdraw w = new Model.Withdraw();
                    w.uid = m.uid;
                    w.payment = r.p("payment");
                    w.money = StubServer.money(money);
                    w.time = now;
                    s.withdraws.add(w);
                    m.balance -= money;
                    r.json(ok("data", Json.obj("balance", StubServer.money(m.balance))));
                }
                break;
            }
            case "user_feedback.php": {
                if (r.p("message").isEmpty()) {
                    r.json(fail("反馈内容不能为空"));
                    break;
                }
                Model.Feedback f = new Model.Feedback();
                f.uid = m.uid;
                f.message = r.p("message");
                f.time = now;
                s.feedbacks.add(f);
                r.json(ok());
                break;
            }
            case "user_survey_op.php": {
                Model.Survey x = new Model.Survey();
                x.uid = m.uid;
                x.time = now;
                x.survey_result = r.i("survey_result", 0);
                x.survey_user_result = r.i("survey_user_result", 0);
                s.surveys.add(x);
                m.need_evaluate = 0;
                r.json(ok());
                break;
            }
            case "user_test_record.php": {
                List<Object> list = new ArrayList<>();
                for (Model.TestLog t : StubServer.slice(StubServer.reversed(s.testLogs(m.mobile)), r.i("start", 0), r.i("limit", 15)))
                    list.add(testRecord(s, t, "creat_time", StubServer.dateTime(t.time)));
                r.json(ok("data", Json.obj("list", list)));
                break;
            }
            case "user_everyday_treatmenttime_getlist.php": {
                int days = Math.max(1, r.i("queryday", 32));
                List<Object> list = new ArrayList<>();
                java.util.Calendar c = java.util.Calendar.getInstance();
                for (int i = 0; i < days; i++) {
                    String d = StubServer.day(c.getTimeInMillis());
                    list.add(Json.obj("timeformat", d, "day", String.valueOf(c.get(java.util.Calendar.DAY_OF_MONTH)),
                            "month", String.valueOf(c.get(java.util.Calendar.MONTH) + 1), "duration", String.valueOf(s.secOn(m.vipId, d) / 60)));
                    c.add(java.util.Calendar.DAY_OF_MONTH, -1);
                }
                r.json(ok("data", Json.obj("list", list)));
                break;
            }
            case "user_message_send.php": chatSend(r, m); break;
            default: r.notFound();
        }
    }

    private static final List<String> KNOWN = StubServer.asList("user_getinfo.php", "user_updateinfo.php",
            "user_update_bindinfo.php", "user_fund_getinfo.php", "user_buy_package.php", "user_commission_detail.php",
            "user_commission_withdraw.php", "user_commission_balance.php", "user_commission_withdraw_add.php",
            "user_feedback.php", "user_survey_op.php", "user_test_record.php", "user_everyday_treatmenttime_getlist.php",
            "user_message_send.php");

    // ------------------------------------------------------------------ sign-in

    /** Opens a session (a cookie the app's HTTP client keeps) and builds the sign-in reply. */
    private Map<String, Object> loginData(Req r, Member m) {
        String sid = s.token();
        s.sessions.put(sid, m.uid);
        r.headers.put("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
        long now = StubServer.now();
        Member d = s.byId(m.doctorId);
        Model.TestLog last = null;
        for (Model.TestLog t : s.testLogs) if (t.vipId.equals(m.vipId)) last = t;
        Map<String, Object> o = ok("uid", m.uid, "nickname", m.nick, "avatar", s.avatarUrl(r.host, m), "sex", String.valueOf(m.sex),
                "brithday", m.birthday, "address", m.addrName + m.addr, "email", m.email, "invitecode", m.code,
                "fund_avalible", StubServer.points(m.points), "balance", StubServer.money(m.balance),
                "is_past", m.paid(now) ? "0" : "1", "is_doctor", String.valueOf(m.is_doctor),
                "recommon_doctor_agentcode", d == null ? "" : d.code, "recommon_doctor_name", d == null ? "" : d.nick,
                "recommon_doctor_id", d == null ? "" : d.uid, "mobile", m.mobile.isEmpty() ? "none" : m.mobile,
                "member_endtime", StubServer.dateTime(m.vip_time), "test_endtime", StubServer.fmt(m.test_time, "yyyy-MM-dd HH:mm"),
                "is_test", last == null ? 0 : 1);
        if (last != null) { // filter band: a quarter either side of the tinnitus frequency
            o.put("left_min_frequency", last.left_frequency * 3 / 4);
            o.put("left_max_frequency", last.left_frequency * 5 / 4);
            o.put("right_min_frequency", last.right_frequency * 3 / 4);
            o.put("right_max_frequency", last.right_frequency * 5 / 4);
            o.put("left_volume", last.left_volume);
            o.put("right_volume", last.right_volume);
        }
        o.put("is_signin", 0);
        o.put("creationdate", StubServer.dateTime(m.reg_time));
        o.put("therapy_type", String.valueOf(m.service_type));
        return o;
    }

    /** QQ (type 1) or WeChat (type 3) account id: the member bound to it, or a new member. */
    private void autoLogin(Req r) {
        String type = r.p("type"), id = r.p("accountid");
        if (id.isEmpty() || (!type.equals("1") && !type.equals("3"))) {
            r.json(fail("登录参数错误"));
            return;
        }
        Member m = null;
        for (Member x : s.members.values())
            if (type.equals("1") ? id.equals(x.qq_accountid) : id.equals(x.weixin_accountid)) m = x;
        if (m == null) {
            m = s.newMember("", "", "");
            if (type.equals("1")) m.qq_accountid = id;
            else m.weixin_accountid = id;
        }
        m.last_login = StubServer.now();
        r.json(loginData(r, m));
    }

    private void bind(Req r, Member m) {
        switch (r.p("type")) {
            case "1": {
                String mobile = r.p("mobile");
                if (mobile.equals("none")) {
                    m.mobile = "";
                    r.json(ok());
                    return;
                }
                Member other = s.byMobile(mobile);
                if (!StubServer.isMobile(mobile)) r.json(fail("手机号码格式不正确"));
                else if (other != null && other != m) r.json(fail("该手机号已被其他账号绑定"));
                else if (!s.useVerified(mobile)) r.json(fail(CODE_FAIL));
                else {
                    m.mobile = mobile;
                    if (!r.p("password").isEmpty()) m.password = r.p("password");
                    r.json(ok());
                }
                return;
            }
            case "2":
                m.qq_accountid = r.p("qq_accountid").isEmpty() ? "none" : r.p("qq_accountid");
                m.qq_nickname = r.p("qq_nickname").isEmpty() ? "none" : r.p("qq_nickname");
                r.json(ok());
                return;
            case "4":
                m.weixin_accountid = r.p("weixin_accountid").isEmpty() ? "none" : r.p("weixin_accountid");
                m.weixin_nickname = r.p("weixin_nickname").isEmpty() ? "none" : r.p("weixin_nickname");
                r.json(ok());
                return;
            case "5": {
                String code = r.p("agentcode");
                if (code.equals("none") || code.isEmpty()) {
                    m.doctorId = "";
                    r.json(ok());
                    return;
                }
                Member d = s.byCode(code);
                if (d == null || d.is_doctor != 1) r.json(fail("推荐码不存在"));
                else if (d == m) r.json(fail("不能绑定自己"));
                else {
                    m.doctorId = d.vipId;
                    r.json(ok("recommon_doctor_name", d.nick));
                }
                return;
            }
            default: r.json(fail("绑定类型错误"));
        }
    }

    /** Spends points on a cure package (points only ever come from a purchase). */
    private void buyPackage(Req r, Member m) {
        Model.CurePackage p = null;
        for (Model.CurePackage x : s.packages) if (x.id.equals(r.p("package_id"))) p = x;
        if (p == null) {
            r.json(fail("套餐不存在"));
            return;
        }
        if (m.points < p.integral) {
            r.json(fail("积分不足"));
            return;
        }
        long now = StubServer.now();
        m.points -= p.integral;
        m.vip_time = Math.max(now, m.vip_time) + p.vipDays * 86400000L;
        m.vip_status = 1;
        r.json(ok("data", Json.obj("member_endtime", StubServer.dateTime(m.vip_time), "fund_avalible", StubServer.points(m.points))));
    }

    // ------------------------------------------------------------------ records

    static Map<String, Object> testRecord(StubServer s, Model.TestLog t, String timeKey, String time) {
        Map<String, Object> o = Json.obj(timeKey, time,
                "left_ear_result", s.hearingResult(t.left_ear_avg), "right_ear_result", s.hearingResult(t.right_ear_avg),
                "left_frequency", t.left_frequency, "left_volume", t.left_volume,
                "right_frequency", t.right_frequency, "right_volume", t.right_volume,
                "left_ear", t.left_ear, "right_ear", t.right_ear, "left_ear_avg", t.left_ear_avg, "right_ear_avg", t.right_ear_avg);
        return o;
    }

    static Map<String, Object> pointsProduct(Model.PointsProduct x) {
        return Json.obj("id", x.id, "title", x.title, "price", x.price, "rel_price", x.relPrice, "integral", String.valueOf(x.integral),
                "given_integral", String.valueOf(x.givenIntegral));
    }

    // ------------------------------------------------------------------ old chat

    /** Messages between the signed-in member (the session cookie) and fid, newest first. */
    private void chatList(Req r) {
        String fid = r.p("fid"), before = r.p("beforetime"), after = r.p("aftertime"), c = r.ex.getRequestHeaders().getFirst("Cookie");
        java.util.regex.Matcher sid = java.util.regex.Pattern.compile("PHPSESSID=(\\w+)").matcher(c == null ? "" : c);
        String me = sid.find() ? s.sessions.get(sid.group(1)) : null;
        if (me == null) {
            r.json(fail("请先登录"));
            return;
        }
        long b = before.isEmpty() ? -1 : StubServer.parseTime(before), a = after.isEmpty() ? -1 : StubServer.parseTime(after);
        List<Model.Msg> hits = new ArrayList<>();
        for (Model.Msg x : StubServer.reversed(s.msgs)) {
            if (x.from.equals("0") || !(x.from.equals(fid) && x.to.equals(me)) && !(x.from.equals(me) && x.to.equals(fid))) continue;
            long t = x.time / 1000 * 1000; // send_time has whole seconds; the client drops ids it has
            if (b >= 0 && t > b) continue;
            if (a >= 0 && t < a) continue;
            hits.add(x);
        }
        List<Object> list = new ArrayList<>();
        for (Model.Msg x : StubServer.slice(hits, 0, r.i("limit", 10))) {
            Member from = s.byId(x.from);
            list.add(Json.obj("id", x.id, "sendfrom", x.from, "fid", x.to, "send_time", StubServer.dateTime(x.time), "message", x.content,
                    "file_link", x.fileLink, "avatar", from == null ? "" : s.avatarUrl(r.host, from),
                    "nickname", from == null ? "" : from.nick));
        }
        r.json(ok("message", list));
    }

    private void chatSend(Req r, Member m) {
        Member to = s.byId(r.p("fid"));
        byte[] file = r.files.get("userfile");
        if (to == null) {
            r.json(fail("接收人不存在"));
            return;
        }
        if (file == null && r.p("message").isEmpty()) {
            r.json(fail("消息内容不能为空"));
            return;
        }
        Model.Msg x = new Model.Msg();
        x.id = s.newId();
        x.from = m.uid;
        x.to = to.uid;
        x.type = m.is_doctor == 1 ? "3" : "2";
        x.content = r.p("message");
        x.time = StubServer.now();
        if (file != null) {
            String name = x.id + ".jpg";
            s.uploads.put(name, file);
            x.fileLink = r.host + "/uploads/" + name;
        }
        s.msgs.add(x);
        r.json(ok("id", x.id, "send_time", StubServer.dateTime(x.time)));
    }
}
