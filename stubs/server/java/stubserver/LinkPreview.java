/*
 * read() fetches at most 256 KiB of a 2xx page, with 3-second timeouts, as UTF-8. For each field
 * it takes the first case-insensitive match: og:title before the title tag, and og:description
 * before the description meta tag; the patterns expect property or name to come before content.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a shared link's page for its preview: title, summary and cover (the page's title and its
 * og:/description meta tags). A page that cannot be read gives its host as the title.
 */
final class LinkPreview {

    private static final int MAX_BYTES = 256 * 1024;

    private LinkPreview() {
    }

    static JsonObject read(String url) {
        JsonObject result = new JsonObject();
        result.addProperty("url", url);
        String html = fetch(url);
        String title = html == null ? null : first(html,
                "<meta[^>]+property=[\"']og:title[\"'][^>]+content=[\"']([^\"']*)[\"']",
                "<title[^>]*>([^<]*)</title>");
        String summary = html == null ? null : first(html,
                "<meta[^>]+property=[\"']og:description[\"'][^>]+content=[\"']([^\"']*)[\"']",
                "<meta[^>]+name=[\"']description[\"'][^>]+content=[\"']([^\"']*)[\"']");
        String cover = html == null ? null : first(html,
                "<meta[^>]+property=[\"']og:image[\"'][^>]+content=[\"']([^\"']*)[\"']");
        if (title == null || title.trim().isEmpty()) {
            try {
                title = URI.create(url).getHost();
            } catch (IllegalArgumentException e) {
                title = url;
            }
        }
        result.addProperty("title", title == null ? url : title.trim());
        result.addProperty("summary", summary == null ? "" : summary.trim());
        result.addProperty("mCoverUrl", cover);
        return result;
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setInstanceFollowRedirects(true);
            if (c.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                byte[] data = in.readNBytes(MAX_BYTES);
                return new String(data, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String first(String html, String... patterns) {
        for (String p : patterns) {
            Matcher m = Pattern.compile(p, Pattern.CASE_INSENSITIVE).matcher(html);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }
}
