/* Backend stand-in (see BackendServer): system settings, device check-ins, the newest version and computer logins by scan. */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class SystemApi {
    @SuppressWarnings("unchecked")
    static void register(BackendServer s) throws java.io.IOException {
        Map<String, Object> settings = new ConcurrentHashMap<>(
                (Map<String, Object>) s.readData("system.json", Map.class));
        s.state.put("system", settings);
        Map<String, String> devices = new ConcurrentHashMap<>();
        // Computer logins waiting for a scan: code to "" while pending, to the user's id once confirmed.
        Map<String, String> scanLogins = new ConcurrentHashMap<>();
        s.state.put("scanLogins", scanLogins);

        s.route("GetSystemParam", req -> BackendServer.map(
                "check_android", ((Number) settings.get("check_android")).intValue(),
                "register_url", s.base() + settings.get("register_url")));
        s.route("SetJiGuangId", req -> {
            BackendServer.User u = req.user();
            u.extra.put("push_id", req.get("push_id"));
            return "";
        });
        s.route("updateTime", req -> {
            String device = req.get("equipment_id");
            if (device.isEmpty()) {
                throw new BackendServer.Reply("00", "缺少设备号", null);
            }
            devices.put(device, String.valueOf(System.currentTimeMillis()));
            return BackendServer.map("equipment_id", device, "time", devices.get(device));
        });
        s.route("GetNewVersion", req -> {
            if (!"3".equals(req.get("system_type"))) {
                throw new BackendServer.Reply("00", "未知的系统类型", null);
            }
            String name = String.valueOf(settings.get("version_name"));
            String url = s.storeFileAs("keyuanbao-" + name + ".apk", "keyuanbao-" + name + ".apk",
                    "application/vnd.android.package-archive", ("keyuanbao " + name).getBytes(StandardCharsets.UTF_8));
            return BackendServer.map("version_no", settings.get("version_no"), "version_name", name,
                    "download_url", url, "is_must_update", ((Number) settings.get("is_must_update")).intValue(),
                    "content", settings.get("content"));
        });
        // The computer's side: a new login code and the address its QR code carries.
        s.route("ScanCode", req -> {
            String code = UUID.randomUUID().toString().replace("-", "");
            scanLogins.put(code, "");
            return BackendServer.map("code", code,
                    "url", "https://scan.example/static/app/dist/#/scanLogin?code=" + code);
        });
        s.route("ScanLogin", req -> {
            BackendServer.User u = req.user();
            String code = req.get("code");
            if (!"".equals(scanLogins.get(code))) {
                throw new BackendServer.Reply("00", "二维码已失效，请刷新后重新扫描", null);
            }
            scanLogins.put(code, u.appuser_id);
            return new BackendServer.Reply("01", "电脑端登录成功", BackendServer.map("code", code));
        });
    }
}
