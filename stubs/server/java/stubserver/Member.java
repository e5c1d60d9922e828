// Stand-in back-end for tests and manual runs: one member (account) as the server keeps it.
// Fields are public so test code can read them, and may change them directly (for example make a
// member paid: vip_status = 1 and vip_time in the future; or give points) - no endpoint does that.
package stubserver;

public class Member {
    // identity (vipId is the current API's id; uid the old API's id, the same value by default)
    public String vipId, uid, mobile, password, nick, icon = "", email = "", note = "";
    /** Own invite code; a doctor's code is the "agentcode" patients bind with. */
    public String code = "";
    public int sex = 1;
    /** yyyy-MM-dd, or "" when unknown. */
    public String birthday = "";
    /** 1 = patient (app shows "my doctor"), anything else = doctor (app shows "my patients"). */
    public int type = 1;
    // membership: paid only while vip_status != 0 and vip_time (ms) is in the future
    public long vip_time;
    public int vip_status;
    /** ms; the retest falls due then: the app asks for it once test_time <= now (keep it later to play). */
    public long test_time;
    public int need_evaluate;
    public int service_type;
    public String addr = "", addrName = "", addrMt = "";
    public long reg_time, last_login;
    /** Current login token (null until the first login); a new login replaces it. */
    public String token;
    // old API
    public int is_doctor;
    public String hospital_name = "", titles = "";
    /** vipId of the bound doctor, or "". */
    public String doctorId = "";
    /** Points (fund_avalible) and commission balance (yuan). */
    public double points, balance;
    public String qq_accountid = "none", qq_nickname = "none", weixin_accountid = "none", weixin_nickname = "none";

    public boolean paid(long now) {
        return vip_status != 0 && vip_time > now;
    }

    @Override
    public String toString() {
        return "Member{" + vipId + ", " + mobile + ", " + nick + ", type=" + type + "}";
    }
}
