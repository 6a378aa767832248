/*
 * Backend stand-in (see BackendServer): the data bank (each user's folders, from databank.json,
 * and the files in them) and the object storage that the Qiniu stand-in uploads to with a token.
 */
package backend;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class BankApi {
    static class Seed {
        List<Map<String, Object>> folders;
        List<Map<String, Object>> files;
    }

    static void register(BackendServer s) throws IOException {
        Seed seed = s.readData("databank.json", Seed.class);
        Map<String, List<Map<String, Object>>> bank = new ConcurrentHashMap<>();
        Map<String, Long> tokens = new ConcurrentHashMap<>();
        AtomicInteger ids = new AtomicInteger(1);
        s.state.put("bank", bank);
        s.route("GetDataBankList", req -> {
            List<Map<String, Object>> files = files(s, bank, ids, req.user(), seed);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : seed.folders) {
                Map<String, Object> m = new LinkedHashMap<>(f);
                m.put("file_count", files.stream().filter(x -> x.get("databank_id").equals(f.get("databank_id"))).count());
                out.add(m);
            }
            return out;
        });
        s.route("GetPictureVideo", req -> {
            List<Map<String, Object>> files = files(s, bank, ids, req.user(), seed);
            String folder = folder(req, seed);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : files) {
                if (f.get("databank_id").equals(folder)) {
                    out.add(f);
                }
            }
            return out;
        });
        s.route("GetUploadToken", req -> {
            req.user();
            // A Qiniu upload token is the access key, a signature and the encoded upload policy
            // joined by colons, and that policy carries its own deadline; this stub instead hands
            // out a random 32-hex-digit string and keeps the deadline in the tokens map.
            String token = UUID.randomUUID().toString().replace("-", "");
            // Valid for an hour, as the storage service's upload tokens; state "upload_token_ttl" (ms) changes that.
            tokens.put(token, System.currentTimeMillis() + (Long) s.state.getOrDefault("upload_token_ttl", 3600000L));
            return BackendServer.map("token", token);
        });
        // The storage service: a multipart form with token, key and file, as the Qiniu stand-in sends it.
        s.route("storage", req -> {
            BackendServer.Part file = req.files.get("file");
            Long deadline = tokens.get(req.get("token"));
            if (deadline == null || deadline <= System.currentTimeMillis()) {
                throw new BackendServer.Reply("00", deadline == null ? "bad token" : "expired token", null);
            }
            if (file == null) {
                throw new BackendServer.Reply("00", "file is empty", null);
            }
            String url = req.get("key").isEmpty() ? s.storeFile(file.filename, file.contentType, file.bytes)
                    : s.storeFileAs(req.get("key"), file.filename, file.contentType, file.bytes);
            return BackendServer.map("key", url.substring(url.indexOf("/files/") + 7), "fsize", file.bytes.length);
        });
        s.route("AddPictureVideo", req -> {
            List<Map<String, Object>> files = files(s, bank, ids, req.user(), seed);
            String folder = folder(req, seed);
            String url = req.get("file_url");
            if (!req.get("type").matches("[123]") || url.isEmpty()) {
                throw new BackendServer.Reply("00", "文件上传失败，请重试", null);
            }
            String name = url.substring(url.lastIndexOf('/') + 1);
            Map<String, Object> f = BackendServer.map("databank_id", folder, "type", Integer.parseInt(req.get("type")),
                    "filename", req.get("filename"), "file_url", url, "video_cover", req.get("video_cover"),
                    "file_size", req.get("file_size").isEmpty() ? 0 : Double.parseDouble(req.get("file_size")),
                    "postfix", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
                    "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            add(files, f, ids, 0);
            return new BackendServer.Reply("01", "上传成功", null);
        });
        s.route("DelPictureVideo", req -> {
            List<Map<String, Object>> files = files(s, bank, ids, req.user(), seed);
            if (!files.removeIf(f -> f.get("picturevideo_id").equals(req.get("picturevideo_id")))) {
                throw new BackendServer.Reply("00", "文件不存在", null);
            }
            return new BackendServer.Reply("01", "删除成功", null);
        });
    }

    /** The user's files, newest first; a user starts with the seed files, served from this server. */
    private static List<Map<String, Object>> files(BackendServer s, Map<String, List<Map<String, Object>>> bank,
                                                   AtomicInteger ids, BackendServer.User u, Seed seed) {
        return bank.computeIfAbsent(u.appuser_id, k -> {
            List<Map<String, Object>> list = new CopyOnWriteArrayList<>();
            for (Map<String, Object> f : seed.files) {
                Map<String, Object> m = new LinkedHashMap<>(f);
                m.put("file_url", s.base() + f.get("file_url"));
                add(list, m, ids, list.size());
            }
            return list;
        });
    }

    private static void add(List<Map<String, Object>> files, Map<String, Object> f, AtomicInteger ids, int at) {
        f.put("picturevideo_id", String.valueOf(ids.getAndIncrement()));
        f.put("status", 1);
        files.add(at, f);
    }

    private static String folder(BackendServer.Req req, Seed seed) {
        for (Map<String, Object> f : seed.folders) {
            if (f.get("databank_id").equals(req.get("databank_id"))) {
                return req.get("databank_id");
            }
        }
        throw new BackendServer.Reply("00", "文件夹不存在", null);
    }
}
