/* Backend stand-in (see BackendServer): video share links to text and to a watermark-free video, for members. */
package backend;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LinkApi {
    private static final Pattern LINK = Pattern.compile("https?://[^\\s]+");

    static void register(BackendServer s) {
        s.route("CreateVideoToWords", req -> {
            String share = req.get("url");
            String link = memberLink(req, share);
            String text = share.replace(link, "");
            // The share text's own words follow its 【author】 part; a trailing "..." is the app's cut.
            text = text.substring(text.lastIndexOf('】') + 1).trim().replaceAll("(\\.\\.\\.|…)+$", "").trim();
            return text;
        });
        s.route("DelDyWatermark", req -> {
            String link = memberLink(req, req.get("url"));
            int i = link.indexOf("/files/");
            String key = i < 0 ? "" : link.substring(i + 7).replaceAll("[/?#].*$", "");
            if (!s.storedFiles.containsKey(key)) {
                throw new BackendServer.Reply("00", "视频解析失败，请检查链接", null);
            }
            return s.base() + "files/" + key;
        });
    }

    /** The first link in the share text, for a logged-in member; else the 03/06/00 reply. */
    private static String memberLink(BackendServer.Req req, String share) {
        BackendServer.User u = req.user();
        Matcher m = LINK.matcher(share);
        if (!m.find()) {
            throw new BackendServer.Reply("00", "未识别到链接，请粘贴正确的分享链接", null);
        }
        if (!u.isVip()) {
            throw new BackendServer.Reply("00", "未开通会员，请先开通会员", null);
        }
        return m.group();
    }
}
