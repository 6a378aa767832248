/* Backend stand-in (see BackendServer): login and the logged-in user. */
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

class AccountApi {
    static void register(BackendServer s) {
        s.route("Login", req -> {
            String phone = req.get("phone");
            String password = req.get("password");
            if (phone.isEmpty() || password.isEmpty()) {
                throw new BackendServer.Reply("00", "请输入手机号和密码", null);
            }
            for (BackendServer.User u : s.users.values()) {
                if (u.phone.equals(phone)) {
                    if (!u.password.equals(password)) {
                        throw new BackendServer.Reply("00", "密码错误", null);
                    }
                    return new BackendServer.Reply("01", "登录成功", BackendServer.map(
                            "session_id", s.newSession(u), "appuser_id", u.appuser_id,
                            "phone", u.phone, "is_vip", u.isVip() ? "1" : "0"));
                }
            }
            throw new BackendServer.Reply("00", "账号不存在", null);
        });
        s.route("GetAppUser", req -> {
            BackendServer.User u = req.user();
            java.util.Map<String, Object> m = BackendServer.map(
                    "appuser_id", u.appuser_id, "phone", u.phone, "is_vip", u.isVip() ? 1 : 0,
                    "vip_time_end", u.vip_time_end == 0 ? ""
                            : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(u.vip_time_end)));
            m.putAll(u.extra);
            return m;
        });
    }
}
