package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The cloud disk endpoints: the cloud disks (dropbox) of users, discussions and organizations,
 * kept in Store.dropbox (file id -> the app's Dropbox JSON) and Store.dropboxSettings (source id
 * -> CloudDiskConfig JSON), and the online preview of media files (text pages drawn as images).
 * A disk's top folder has the parent id "".
 */
final class DropboxRoutes {

    /** No right to read or change the disk. */
    static final int NO_RIGHT = 204003;
    /** A file or folder of that name is already there. */
    static final int NAME_EXISTS = 204010;
    /** The file is larger than the domain lets a disk of this kind hold. */
    static final int TOO_LARGE = 204011;
    /** The target folder is missing or lies inside a folder that moves. */
    static final int BAD_TARGET = 204012;
    /** The file cannot be transformed for online viewing. */
    static final int PREVIEW_FAILED = 202401;

    static final int PAGE_LINES = 40;
    static final int PAGE_WIDTH = 720;
    static final int LINE_HEIGHT = 22;

    private DropboxRoutes() {
    }

    static void register(Router r) {
        r.get("domains/{d}/{type}/{src}/dropbox", req -> {
            Store.Token token = req.auth();
            Source source = source(req, token, false);
            JsonObject result = new JsonObject();
            result.add("files", filesOf(req.store, source.id));
            result.add("settings", settingsOf(req.store, source.id));
            if ("Discussion".equals(source.type)) {
                result.addProperty("owner_id", req.store.requireDiscussion(source.id).ownerId());
            }
            return Res.ok(result);
        });

        r.post("domains/{d}/{type}/{src}/dropbox/folders", req -> {
            Store.Token token = req.auth();
            Source source = source(req, token, true);
            JsonObject body = req.json();
            String parentId = parent(req.store, source, Json.str(body, "parent_id"));
            String name = name(Json.str(body, "name"));
            checkFree(req.store, source.id, parentId, name, "", null);
            JsonObject item = newItem(req.store, source, token, parentId, name, "", 0, null, true);
            req.store.dropbox.put(Json.str(item, "id"), item);
            return Res.ok(item);
        });

        r.post("domains/{d}/{type}/{src}/dropbox/files", req -> {
            Store.Token token = req.auth();
            Source source = source(req, token, true);
            JsonObject body = req.json();
            String parentId = parent(req.store, source, Json.str(body, "parent_id"));
            String name = name(Json.str(body, "name"));
            String ext = Json.str(body, "extension") == null ? "" : Json.str(body, "extension");
            String mediaId = Json.str(body, "media_id");
            if (mediaId == null || mediaId.isEmpty()) {
                throw ApiError.fail(400, "media_id is missing");
            }
            Store.Media media = req.store.media.get(mediaId);
            long size = media != null ? media.data.length : Json.lng(body, "size", 0);
            long limit = itemLimit(req.store, source);
            if (limit > 0 && size > limit) {
                throw ApiError.fail(TOO_LARGE, "The file is larger than " + limit + " bytes");
            }
            // a file of the same name gets a free one: name(1), name(2), ...
            String free = name;
            for (int i = 1; taken(req.store, source.id, parentId, free, ext, null); i++) {
                free = name + "(" + i + ")";
            }
            JsonObject item = newItem(req.store, source, token, parentId, free, ext, size, mediaId, false);
            req.store.dropbox.put(Json.str(item, "id"), item);
            return Res.ok(item);
        });

        r.post("domains/{d}/{type}/{src}/dropbox/{file}/name", req -> {
            Store.Token token = req.auth();
            Source source = source(req, token, true);
            JsonObject item = item(req.store, source, req.p("file"));
            String name = name(Json.str(req.json(), "name"));
            checkFree(req.store, source.id, Json.str(item, "parent_id"), name, Json.str(item, "extension"), Json.str(item, "id"));
            item.addProperty("name", name);
            touch(req.store, item, token);
            return Res.ok(item);
        });

        r.post("domains/{d}/{type}/{src}/dropbox/moves", req -> {
            Store.Token token = req.auth();
            Source source = source(req, token, true);
            JsonObject body = req.json();
            String target = parent(req.store, source, Json.str(body, "parent_id"));
            List<String> ids = Json.strings(body, "file_ids");
            // the target may not be one of the folders that move, nor lie inside one
            String at = target;
            while (at != null && !at.isEmpty()) {
                if (ids.contains(at)) {
                    throw ApiError.fail(BAD_TARGET, "A folder cannot be moved into itself");
                }
                JsonObject folder = req.store.dropbox.get(at);
                at = folder == null ? null : Json.str(folder, "parent_id");
            }
            JsonArray moved = new JsonArray();
            for (String id : ids) {
                JsonObject item = item(req.store, source, id);
                checkFree(req.store, source.id, target, Json.str(item, "name"), Json.str(item, "extension"), id);
                item.addProperty("parent_id", target);
                touch(req.store, item, token);
                moved.add(item);
            }
            return Res.ok(moved);
        });

        r.post("domains/{d}/{type}/{src}/dropbox/deletes", req -> {
            Store.Token token = req.auth();
            Source source = source(req, token, true);
            Set<String> gone = new HashSet<>();
            for (String id : Json.strings(req.json(), "file_ids")) {
                item(req.store, source, id);
                collect(req.store, id, gone);
            }
            for (String id : gone) {
                req.store.dropbox.remove(id);
            }
            return Res.ok(filesOf(req.store, source.id));
        });

        r.get("domains/{d}/{type}/{src}/dropbox/search", req -> {
            Store.Token token = req.auth();
            Source source = source(req, token, false);
            String keyword = req.q("keyword") == null ? "" : req.q("keyword").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement e : filesOf(req.store, source.id)) {
                JsonObject item = e.getAsJsonObject();
                if (!keyword.isEmpty() && fullName(item).toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(item);
                }
            }
            return Res.ok(found);
        });

        r.get("domains/{d}/{type}/{src}/dropbox/settings", req -> {
            Store.Token token = req.auth();
            Source source = source(req, token, false);
            return Res.ok(settingsOf(req.store, source.id));
        });

        r.post("domains/{d}/{type}/{src}/dropbox/settings", req -> {
            Store.Token token = req.auth();
            Source source = source(req, token, false);
            if (!canManage(req.store, source, token.userId)) {
                throw ApiError.fail(NO_RIGHT, "Only the owner or an admin can change this setting");
            }
            JsonObject settings = settingsOf(req.store, source.id);
            settings.addProperty("read_only", Json.bool(req.json(), "read_only"));
            req.store.dropboxSettings.put(source.id, settings);
            return Res.ok(settings);
        });

        // The pages of a text file (txt, html with its tags left out) as PNG images, stored as
        // media "{id}-page-{n}"; other kinds cannot be transformed.
        r.get("medias/{id}/preview", req -> {
            Store.Token token = req.auth();
            Store.Media media = req.store.media.get(req.p("id"));
            if (media == null) {
                throw ApiError.notFound("media " + req.p("id"));
            }
            String type = req.q("file_type") == null ? "" : req.q("file_type");
            String name = media.name == null ? "" : media.name.toLowerCase(Locale.ROOT);
            boolean html = "html".equals(type) || name.endsWith(".html") || name.endsWith(".htm");
            boolean text = html || "txt".equals(type) || name.endsWith(".txt");
            if (!text) {
                throw ApiError.fail(PREVIEW_FAILED, "This file cannot be previewed online");
            }
            String content = new String(media.data, StandardCharsets.UTF_8);
            if (html) {
                content = content.replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<br\\s*/?>|</p>|</div>|</h\\d>|</li>", "\n")
                        .replaceAll("<[^>]+>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            }
            List<byte[]> pages;
            try {
                pages = renderPages(content);
            } catch (RuntimeException | Error e) {
                throw ApiError.fail(PREVIEW_FAILED, "The file could not be transformed");
            }
            JsonArray urls = new JsonArray();
            for (int i = 0; i < pages.size(); i++) {
                String pageId = media.id + "-page-" + (i + 1);
                req.store.putMedia(pageId, pages.get(i), pageId + ".png", "image/png", media.owner);
                urls.add(req.baseUrl + "medias/" + pageId + "?access_token=" + token.accessToken);
            }
            return Res.ok(urls);
        });
    }

    // ------------------------------------------------------------------ sources and rights

    static final class Source {
        String type;
        String id;
        String domain;
        Store.OrgRec org;
        Store.DiscussionRec discussion;
    }

    /**
     * The disk the path names, once the user may read it (write: and change it).
     */
    static Source source(Req req, Store.Token token, boolean write) {
        Source s = new Source();
        s.type = req.p("type");
        s.id = req.p("src");
        s.domain = req.p("d");
        boolean read;
        if ("User".equals(s.type)) {
            read = s.id.equals(token.userId);
        } else if ("Discussion".equals(s.type)) {
            s.discussion = req.store.requireDiscussion(s.id);
            read = s.discussion.isMember(token.userId);
        } else if ("Organization".equals(s.type)) {
            s.org = req.store.requireOrg(s.id);
            read = req.store.employeeOf(token.userId, s.id) != null;
        } else {
            throw ApiError.fail(400, "unknown source type " + s.type);
        }
        if (!read) {
            throw ApiError.fail(NO_RIGHT, "You may not open this cloud disk");
        }
        if (write && Json.bool(settingsOf(req.store, s.id), "read_only") && !canManage(req.store, s, token.userId)) {
            throw ApiError.fail(NO_RIGHT, "This cloud disk is read only");
        }
        return s;
    }

    /**
     * The owner of a discussion, an admin or the owner of an organization, the user of his own disk.
     */
    static boolean canManage(Store store, Source s, String userId) {
        if ("User".equals(s.type)) {
            return s.id.equals(userId);
        }
        if (s.discussion != null) {
            return userId.equals(s.discussion.ownerId());
        }
        return s.org != null && (s.org.admins.contains(userId) || userId.equals(Json.str(s.org.json, "owner")));
    }

    static JsonObject settingsOf(Store store, String sourceId) {
        JsonObject settings = store.dropboxSettings.get(sourceId);
        if (settings == null) {
            settings = new JsonObject();
            settings.addProperty("source_id", sourceId);
            settings.addProperty("read_only", false);
        }
        return settings;
    }

    /**
     * The largest file the domain's pan_settings let this kind of disk hold; 0: none.
     */
    static long itemLimit(Store store, Source s) {
        JsonObject pan = Json.obj(store.domainSettings, "pan_settings");
        if (pan == null) {
            return 0;
        }
        if ("Organization".equals(s.type)) {
            return Json.lng(pan, "org_item_limit", 0);
        }
        if ("Discussion".equals(s.type)) {
            String org = Json.str(s.discussion.json, "org_id");
            return Json.lng(pan, org != null && !org.isEmpty() ? "internal_discussion_item_limit" : "user_discussion_item_limit", 0);
        }
        return Json.lng(pan, "user_item_limit", 0);
    }

    // ------------------------------------------------------------------ files

    static JsonArray filesOf(Store store, String sourceId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : store.dropbox.values()) {
            if (sourceId.equals(Json.str(item, "source_id"))) {
                list.add(item);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> Json.lng(o, "last_modify_time", 0)).reversed());
        JsonArray array = new JsonArray();
        for (JsonObject item : list) {
            array.add(item);
        }
        return array;
    }

    static JsonObject item(Store store, Source source, String id) {
        JsonObject item = id == null ? null : store.dropbox.get(id);
        if (item == null || !source.id.equals(Json.str(item, "source_id"))) {
            throw ApiError.notFound("dropbox file " + id);
        }
        return item;
    }

    /**
     * A folder id of this disk, or "" for its top.
     */
    static String parent(Store store, Source source, String parentId) {
        if (parentId == null || parentId.isEmpty()) {
            return "";
        }
        JsonObject folder = store.dropbox.get(parentId);
        if (folder == null || !source.id.equals(Json.str(folder, "source_id")) || !Json.bool(folder, "is_dir")) {
            throw ApiError.fail(BAD_TARGET, "No such folder: " + parentId);
        }
        return parentId;
    }

    static String name(String name) {
        String n = name == null ? "" : name.trim();
        if (n.isEmpty() || n.matches(".*[\\\\/:*?\"<>|].*")) {
            throw ApiError.fail(400, "Invalid name");
        }
        return n;
    }

    static boolean taken(Store store, String sourceId, String parentId, String name, String ext, String exceptId) {
        for (JsonObject item : store.dropbox.values()) {
            if (sourceId.equals(Json.str(item, "source_id")) && parentId.equals(Json.str(item, "parent_id"))
                    && name.equalsIgnoreCase(Json.str(item, "name")) && (ext == null ? "" : ext).equalsIgnoreCase(Json.str(item, "extension") == null ? "" : Json.str(item, "extension"))
                    && !Json.str(item, "id").equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    static void checkFree(Store store, String sourceId, String parentId, String name, String ext, String exceptId) {
        if (taken(store, sourceId, parentId, name, ext, exceptId)) {
            throw ApiError.fail(NAME_EXISTS, "\"" + name + "\" is already there");
        }
    }

    static JsonObject newItem(Store store, Source source, Store.Token token, String parentId, String name, String ext, long size, String mediaId, boolean dir) {
        JsonObject item = new JsonObject();
        item.addProperty("id", store.newId());
        item.addProperty("name", name);
        item.addProperty("size", size);
        item.addProperty("extension", ext);
        if (mediaId != null) {
            item.addProperty("media_id", mediaId);
        }
        item.addProperty("is_dir", dir);
        item.addProperty("parent_id", parentId);
        item.addProperty("source_id", source.id);
        item.addProperty("source_type", source.type);
        item.addProperty("domain_id", source.domain);
        item.addProperty("owner_name", userName(store, token.userId));
        touch(store, item, token);
        return item;
    }

    static void touch(Store store, JsonObject item, Store.Token token) {
        item.addProperty("operator_id", token.userId);
        item.addProperty("operator_name", userName(store, token.userId));
        item.addProperty("last_modify_time", System.currentTimeMillis());
    }

    static String userName(Store store, String userId) {
        Store.UserRec user = store.users.get(userId);
        return user == null ? userId : Json.str(user.json, "name");
    }

    static String fullName(JsonObject item) {
        String ext = Json.str(item, "extension");
        return Json.str(item, "name") + (ext == null || ext.isEmpty() ? "" : "." + ext);
    }

    /**
     * The id and, for a folder, every file and folder below it.
     */
    static void collect(Store store, String id, Set<String> into) {
        if (!into.add(id)) {
            return;
        }
        for (JsonObject item : new ArrayList<>(store.dropbox.values())) {
            if (id.equals(Json.str(item, "parent_id"))) {
                collect(store, Json.str(item, "id"), into);
            }
        }
    }

    // ------------------------------------------------------------------ preview

    static List<byte[]> renderPages(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.replace("\r", "").split("\n", -1)) {
            // long lines wrap at 60 characters
            while (line.length() > 60) {
                lines.add(line.substring(0, 60));
                line = line.substring(60);
            }
            lines.add(line);
        }
        while (!lines.isEmpty() && lines.get(lines.size() - 1).trim().isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        if (lines.isEmpty()) {
            lines.add("");
        }
        List<byte[]> pages = new ArrayList<>();
        for (int start = 0; start < lines.size(); start += PAGE_LINES) {
            List<String> page = lines.subList(start, Math.min(lines.size(), start + PAGE_LINES));
            BufferedImage image = new BufferedImage(PAGE_WIDTH, 24 + PAGE_LINES * LINE_HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.BLACK);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 16));
            int y = 24;
            for (String line : page) {
                g.drawString(line, 16, y);
                y += LINE_HEIGHT;
            }
            g.dispose();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                pages.add(out.toByteArray());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return pages;
    }
}
