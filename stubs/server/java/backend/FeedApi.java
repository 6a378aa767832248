/* Backend stand-in (see BackendServer): feedback, hot lists, courses and tutorial pages. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FeedApi {
    static void register(BackendServer s) throws java.io.IOException {
        JsonObject feed = s.readData("feed.json", JsonObject.class);
        List<Map<String, Object>> records = new java.util.concurrent.CopyOnWriteArrayList<>();
        s.state.put("feedback", records);
        s.route("AddRecord", req -> {
            BackendServer.User u = req.user();
            if (req.get("content").isEmpty()) {
                throw new BackendServer.Reply("00", "请输入内容", null);
            }
            records.add(BackendServer.map("appuser_id", u.appuser_id, "content", req.get("content"),
                    "time", System.currentTimeMillis()));
            return new BackendServer.Reply("01", "提交成功", null);
        });
        s.route("GetHotHubTypeList", req -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (JsonElement t : feed.getAsJsonArray("hot_types")) {
                JsonObject o = t.getAsJsonObject();
                types.add(BackendServer.map("id", o.get("id").getAsString(), "name", o.get("name").getAsString()));
            }
            return types;
        });
        s.route("GetHotHubList", req -> {
            for (JsonElement t : feed.getAsJsonArray("hot_types")) {
                if (t.getAsJsonObject().get("id").getAsString().equals(req.get("hot_type_id"))) {
                    return t.getAsJsonObject().getAsJsonArray("list");
                }
            }
            throw new BackendServer.Reply("00", "没有该榜单", null);
        });
        s.route("GetCourseList", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : feed.getAsJsonArray("courses")) {
                JsonObject o = c.getAsJsonObject().deepCopy();
                if (o.remove("type").getAsString().equals(req.get("type"))) {
                    o.addProperty("url", page(s, o.get("title").getAsString()));
                    out.add(o);
                }
            }
            return out;
        });
        s.route("GetKyUsed", req -> {
            JsonElement name = feed.getAsJsonObject("ky_used").get(req.get("type"));
            if (name == null) {
                throw new BackendServer.Reply("00", "没有该教程", null);
            }
            return page(s, name.getAsString());
        });
    }

    /** The address of a page the server serves itself under /page/. */
    static String page(BackendServer s, String name) throws java.io.UnsupportedEncodingException {
        return s.base() + "page/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }
}
