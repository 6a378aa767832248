/* Backend stand-in (see BackendServer): the market of supply and demand posts, its firms, picture uploads. */
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class MarketApi {
    static final int PAGE_SIZE = 10;

    /** A firm (industry) of the market, as in data/firms.json. */
    static class Firm {
        String firm_id;
        String firm_name;
        String icon;
        int sort;
        String create_time;
    }

    /** A post, as in data/market_posts.json; image holds comma-joined URLs. */
    static class Post {
        String popularize_id;
        String appuser_id;
        int type;
        String firm_id;
        String firm_name;
        String name;
        String phone;
        String content;
        String image;
        String thumbnail;
        String logo_img;
        String create_time;
        String status;
        int is_city;
    }

    static void register(BackendServer s) throws IOException {
        List<Firm> firms = s.readData("firms.json", new TypeToken<List<Firm>>() { }.getType());
        firms.sort((a, b) -> a.sort - b.sort);
        List<Post> seed = s.readData("market_posts.json", new TypeToken<List<Post>>() { }.getType());
        List<Post> posts = new CopyOnWriteArrayList<>(seed);
        s.state.put("market.posts", posts);

        s.route("GetFirmAll", req -> {
            req.user();
            return firms;
        });
        s.route("GetPopTypeList", req -> {
            req.user();
            String type = req.get("type");
            String firmId = req.get("firm_id");
            String keywords = req.get("keywords");
            int page = req.get("currentPage").isEmpty() ? 1 : Integer.parseInt(req.get("currentPage"));
            List<Post> found = new ArrayList<>();
            for (Post p : posts) {
                if ((type.isEmpty() || type.equals(String.valueOf(p.type)))
                        && (firmId.isEmpty() || firmId.equals(p.firm_id))
                        && (keywords.isEmpty() || (p.name + p.content + p.firm_name).contains(keywords))) {
                    found.add(p);
                }
            }
            found.sort((a, b) -> Integer.parseInt(b.popularize_id) - Integer.parseInt(a.popularize_id));
            int from = Math.max(0, (page - 1) * PAGE_SIZE);
            return from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
        });
        s.route("PopularizeAdd", req -> {
            BackendServer.User u = req.user();
            Firm firm = null;
            for (Firm f : firms) {
                if (f.firm_id.equals(req.get("firm_id"))) {
                    firm = f;
                }
            }
            if (firm == null) {
                throw new BackendServer.Reply("00", "请选择行业类型", null);
            }
            if (req.get("name").isEmpty() || req.get("phone").isEmpty() || req.get("content").isEmpty()
                    || req.get("image").isEmpty() || !("1".equals(req.get("type")) || "2".equals(req.get("type")))) {
                throw new BackendServer.Reply("00", "请填写完整的发布信息", null);
            }
            Post p = new Post();
            synchronized (posts) {
                int max = 0;
                for (Post q : posts) {
                    max = Math.max(max, Integer.parseInt(q.popularize_id));
                }
                p.popularize_id = String.valueOf(max + 1);
                p.appuser_id = u.appuser_id;
                p.type = Integer.parseInt(req.get("type"));
                p.firm_id = firm.firm_id;
                p.firm_name = firm.firm_name;
                p.name = req.get("name");
                p.phone = req.get("phone");
                p.content = req.get("content");
                p.image = req.get("image");
                p.thumbnail = p.image.split(",")[0];
                p.logo_img = "";
                p.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                p.status = "1";
                posts.add(p);
            }
            return new BackendServer.Reply("01", "发布成功", BackendServer.map("popularize_id", p.popularize_id));
        });
        s.route("Upload", req -> {
            req.user();
            BackendServer.Part file = req.files.isEmpty() ? null : req.files.values().iterator().next();
            if (file == null || file.bytes.length == 0) {
                throw new BackendServer.Reply("00", "请选择图片", null);
            }
            String url = s.storeFile(file.filename, file.contentType, file.bytes);
            return new BackendServer.Reply("01", "图片上传成功", BackendServer.map("file_url", url));
        });
    }
}
