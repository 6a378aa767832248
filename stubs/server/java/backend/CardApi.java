/* Backend stand-in (see BackendServer): the user's business card, kept in the user's extra map, which GetAppUser returns. */
package backend;

class CardApi {
    static final String[] FIELDS = {"card_style", "image", "name", "phone", "company", "company_logo", "depart",
            "position", "wechat_no", "mail", "company_address"};
    static final String[][] REQUIRED = {{"card_style", "请选择名片样式"}, {"name", "请输入姓名"}, {"phone", "请输入手机号"},
            {"wechat_no", "请输入微信号"}, {"company_address", "请输入地址"}};

    static void register(BackendServer s) {
        for (BackendServer.User u : s.users.values()) {
            for (String f : FIELDS) {
                if (!f.equals("phone")) {
                    u.extra.putIfAbsent(f, "");
                }
            }
            u.extra.putIfAbsent("recommend_photos", "");
        }
        s.route("EditCardInfo", req -> {
            BackendServer.User u = req.user();
            for (String[] r : REQUIRED) {
                if (req.get(r[0]).isEmpty()) {
                    throw new BackendServer.Reply("00", r[1], null);
                }
            }
            for (String f : FIELDS) {
                if (req.form.containsKey(f)) {
                    u.extra.put(f, req.get(f));
                }
            }
            return new BackendServer.Reply("01", "保存成功", null);
        });
        s.route("EditRecommend", req -> {
            BackendServer.User u = req.user();
            u.extra.put("recommend_photos", req.get("recommend_photos"));
            return new BackendServer.Reply("01", "修改成功", null);
        });
    }
}
