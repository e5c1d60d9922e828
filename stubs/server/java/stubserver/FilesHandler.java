// Stand-in back-end for tests and manual runs: pages and files. The H5 pages the WebViews open
// (/h5/article/read?articleId=.., /h5/qnr/list, the bill page a pay_url points at), the invite and
// download pages (/appapi/static/*.html, /api/static/*.html), the music files from data/ (with
// Content-Length and Range), generated pictures under /img/ and chat uploads under /uploads/.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;

final class FilesHandler {
    private final StubServer s;

    FilesHandler(StubServer s) {
        this.s = s;
    }

    void handle(Req r) {
        String p = r.path;
        if (p.equals("/h5/article/read")) article(r);
        else if (p.equals("/h5/qnr/list")) questionnaires(r);
        else if (p.equals("/h5/pay")) billPage(r);
        else if (p.startsWith("/music/")) music(r, p.substring("/music/".length()));
        else if (p.startsWith("/img/") && p.endsWith(".png")) {
            String[] parts = p.substring(5, p.length() - 4).split("/");
            if (parts.length != 2) r.notFound();
            else r.bytes("image/png", Pictures.placeholder(parts[0] + "/" + parts[1], parts[0].equals("avatar") ? 96 : 160));
        } else if (p.startsWith("/uploads/")) {
            byte[] b = s.uploads.get(p.substring("/uploads/".length()));
            if (b == null) r.notFound();
            else r.bytes("image/jpeg", b);
        } else if (p.endsWith("/static/reg.html")) {
            Member inviter = s.byCode(r.p("invitation_code"));
            r.html(200, "注册音乐治疗师", "<p>邀请码: " + Req.esc(r.p("invitation_code")) + "</p><p>"
                    + (inviter == null ? "邀请码无效" : "邀请人: " + Req.esc(inviter.nick)) + "</p><p>请下载 App 后用手机号注册, 并填写邀请码。</p>");
        } else if (p.endsWith("/static/downloadApp.html")) {
            r.html(200, "下载音乐治疗师", "<p>测试服务器: 此处不提供安装包。</p>");
        } else if (p.equals("/") || p.isEmpty()) {
            r.html(200, "stand-in server", "<p>测试用的后端服务。</p><ul><li><a href=\"/h5/article/read?articleId=fuwu\">用户协议</a></li>"
                    + "<li><a href=\"/h5/article/read?articleId=yinshi\">隐私政策</a></li><li><a href=\"/h5/qnr/list\">耳鸣评估</a></li></ul>");
        } else r.notFound();
    }

    private void article(Req r) {
        Model.Article a = s.article(r.p("articleId"));
        if (a == null) {
            r.html(404, "文章不存在", "<p>没有这篇文章: " + Req.esc(r.p("articleId")) + "</p>");
            return;
        }
        StringBuilder sb = new StringBuilder("<p><small>" + StubServer.day(a.time) + "</small></p>");
        for (String para : a.content.split("\n")) if (!para.trim().isEmpty()) sb.append("<p>").append(Req.esc(para)).append("</p>");
        r.html(200, a.title, sb.toString());
    }

    private void questionnaires(Req r) {
        String[] names = {"耳鸣残疾量表 (THI)", "耳鸣评价量表 (TEQ)", "焦虑自评量表 (SAS)", "睡眠质量自评 (PSQI)"};
        StringBuilder sb = new StringBuilder("<p>请依次完成以下 4 项耳鸣评估:</p><ol>");
        for (String n : names) sb.append("<li>").append(Req.esc(n)).append("</li>");
        sb.append("</ol><p>每项约需 3 分钟, 请根据最近一周的感受作答。</p>");
        r.html(200, "耳鸣评估", sb.toString());
    }

    private void billPage(Req r) {
        Model.Bill b = null;
        for (Model.Bill x : s.bills) if (x.billId.equals(r.p("billId"))) b = x;
        if (b == null) {
            r.html(404, "订单不存在", "<p>没有这个订单。</p>");
            return;
        }
        r.html(200, "订单支付", "<p>订单编号: " + Req.esc(b.billId) + "</p><p>商品: " + Req.esc(b.goodsName) + "</p><p>金额: ￥"
                + Req.esc(b.amount) + "</p><p>支付方式: " + Req.esc(b.payTypeName) + "</p><p>状态: " + ApiHandler.statusDes(b.status)
                + "</p><p>测试服务器不接入支付渠道, 订单不会变为已支付。</p>");
    }

    private void music(Req r, String name) {
        byte[] all;
        try {
            all = s.dataFile(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (all == null) {
            r.notFound();
            return;
        }
        r.headers.put("Accept-Ranges", "bytes");
        String range = r.ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            try {
                int start = se[0].isEmpty() ? Math.max(0, all.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
                int end = se[0].isEmpty() || se.length < 2 || se[1].isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(se[1]));
                if (start >= all.length || start > end) {
                    r.status = 416;
                    r.headers.put("Content-Range", "bytes */" + all.length);
                    r.bytes("text/plain", new byte[0]);
                    return;
                }
                byte[] part = new byte[end - start + 1];
                System.arraycopy(all, start, part, 0, part.length);
                r.status = 206;
                r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
                r.bytes("audio/mpeg", part);
                return;
            } catch (NumberFormatException ignored) {
                // an unreadable Range gets the whole file
            }
        }
        r.bytes("audio/mpeg", all);
    }
}
