package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Media: uploads (stored under the id the app chose) and downloads, and dropbox files.
 */
final class MediaRoutes {

    static final int THUMBNAIL_SIZE = 240;

    private MediaRoutes() {
    }

    static void register(Router r) {
        // Raw bytes, X-File-Name header. type=image also makes a thumbnail and answers
        // {"status":0,"data":{"full_image":{"media_id"},"thumbnail":{"media_id"}}}; every other type
        // answers result{media_id}.
        r.post("medias", req -> {
            Store.Token token = req.auth();
            String id = req.q("file_id");
            if (id == null) {
                throw ApiError.fail(400, "file_id is missing");
            }
            Store.Media old = req.store.media.get(id);
            if (old != null && old.owner != null && !old.owner.equals(token.userId)) {
                throw ApiError.fail(202007, "media id already in use");
            }
            String name = req.fileName != null ? req.fileName : id;
            req.store.putMedia(id, req.body, name, contentType(name), token.userId);
            if ("image".equals(req.q("type"))) {
                byte[] thumb = Images.thumbnail(req.body, THUMBNAIL_SIZE);
                String thumbId = id + "-thumb";
                req.store.putMedia(thumbId, thumb != null ? thumb : req.body, "thumb-" + name,
                        thumb != null ? "image/png" : contentType(name), token.userId);
                JsonObject o = Res.envelope(0, "ok");
                JsonObject data = new JsonObject();
                data.add("full_image", mediaId(id));
                data.add("thumbnail", mediaId(thumbId));
                o.add("data", data);
                o.add("result", mediaId(id));
                return Res.json(200, o);
            }
            return Res.ok(mediaId(id));
        });

        // The stored bytes; type=zip gives them as a zip (a stored zip as it is).
        r.get("medias/{id}", req -> {
            req.auth();
            Store.Media m = req.store.media.get(req.p("id"));
            if (m == null) {
                throw ApiError.notFound("media " + req.p("id"));
            }
            return file(m, "zip".equals(req.q("type")));
        });

        r.get("domains/{d}/{type}/{src}/dropbox/{file}", req -> {
            req.auth();
            JsonObject item = req.store.dropbox.get(req.p("file"));
            if (item == null || !req.p("src").equals(Json.str(item, "source_id"))) {
                throw ApiError.notFound("dropbox file " + req.p("file"));
            }
            Store.Media m = req.store.media.get(Json.str(item, "media_id"));
            if (m == null) {
                throw ApiError.notFound("media of dropbox file " + req.p("file"));
            }
            return file(m, false);
        });
    }

    static Res file(Store.Media m, boolean zip) throws IOException {
        Res res;
        if (zip && !m.name.toLowerCase().endsWith(".zip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry(m.name));
                z.write(m.data);
                z.closeEntry();
            }
            res = Res.bytes(out.toByteArray(), "application/zip");
        } else {
            res = Res.bytes(m.data, m.type);
        }
        res.headers.put("Content-Disposition", "attachment; filename=\"" + m.name.replace("\"", "") + "\"");
        return res;
    }

    private static JsonObject mediaId(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("media_id", id);
        return o;
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".amr")) {
            return "audio/amr";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".zip")) {
            return "application/zip";
        }
        if (n.endsWith(".txt")) {
            return "text/plain";
        }
        return "application/octet-stream";
    }
}
