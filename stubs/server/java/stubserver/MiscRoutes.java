package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text translation in the shape of the Google translate v2 API (the app's Google path, settings
 * file translate.url). It translates with the phrase list of glossary.json: known phrases are
 * replaced, the rest of the text stays as it is.
 */
final class MiscRoutes {

    static final String GLOSSARY = "glossary.json";

    static final String[] LANGUAGES = {"en", "zh-CN", "zh-TW"};

    private MiscRoutes() {
    }

    static void register(Router r) {
        final JsonObject glossary = loadGlossary();
        final String apiKey = Json.str(glossary, "api_key");

        // ?key= + GoogleTranslateRequest {q, source, target} -> {data: {translations: [{translatedText}]}};
        // errors as Google answers them: HTTP 400 {error: {code, message}}.
        r.post("language/translate/v2", req -> {
            if (apiKey == null || !apiKey.equals(req.q("key"))) {
                return error(400, "API key not valid. Please pass a valid API key.");
            }
            JsonObject body = req.json();
            String text = Json.str(body, "q");
            String target = Json.str(body, "target");
            String source = Json.str(body, "source");
            if (text == null) {
                return error(400, "Required Text");
            }
            if (target == null || language(target) < 0 || (source != null && language(source) < 0)) {
                return error(400, "Invalid Value");
            }
            JsonObject translation = new JsonObject();
            if (source == null) {
                source = detect(text);
                translation.addProperty("detectedSourceLanguage", source);
            }
            translation.addProperty("translatedText", translate(glossary, text, source, target));
            JsonArray translations = new JsonArray();
            translations.add(translation);
            JsonObject data = new JsonObject();
            data.add("translations", translations);
            JsonObject result = new JsonObject();
            result.add("data", data);
            return Res.json(200, result);
        });
    }

    private static JsonObject loadGlossary() {
        InputStream in = MiscRoutes.class.getClassLoader().getResourceAsStream(GLOSSARY);
        if (in == null) {
            throw new IllegalStateException(GLOSSARY + " is not on the class path (stubs/server/resources)");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Res error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", error);
        return Res.json(code, o);
    }

    private static int language(String code) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equalsIgnoreCase(code)) {
                return i;
            }
        }
        return -1;
    }

    /** Chinese when the text holds a CJK character, else English. */
    static String detect(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return "zh-CN";
            }
        }
        return "en";
    }

    /**
     * Replaces, from left to right, the longest glossary phrase of the source language that starts
     * at each place (English ignoring case); English words put next to each other get a space.
     */
    static String translate(JsonObject glossary, String text, String source, String target) {
        String from = LANGUAGES[language(source)];
        String to = LANGUAGES[language(target)];
        if (from.equals(to)) {
            return text;
        }
        List<String[]> pairs = new ArrayList<>();
        for (JsonElement e : glossary.getAsJsonArray("phrases")) {
            JsonObject phrase = e.getAsJsonObject();
            String f = Json.str(phrase, from);
            String t = Json.str(phrase, to);
            if (f != null && !f.isEmpty() && t != null) {
                pairs.add(new String[]{f.toLowerCase(Locale.ROOT), t});
            }
        }
        String lower = text.toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String[] best = null;
            for (String[] pair : pairs) {
                if (lower.startsWith(pair[0], i) && wordBounded(lower, i, pair[0].length())
                        && (best == null || pair[0].length() > best[0].length())) {
                    best = pair;
                }
            }
            if (best == null) {
                out.append(text.charAt(i));
                i++;
            } else {
                if (out.length() > 0 && Character.isLetter(out.charAt(out.length() - 1))
                        && Character.isLetter(best[1].charAt(0)) && "en".equals(to)) {
                    out.append(' ');
                }
                out.append(best[1]);
                i += best[0].length();
            }
        }
        return out.toString();
    }

    /** An English phrase must not start or end inside a word ("file" is not in "profile"). */
    private static boolean wordBounded(String text, int start, int length) {
        boolean latin = text.charAt(start) < 128;
        if (!latin) {
            return true;
        }
        int end = start + length;
        return (start == 0 || !Character.isLetter(text.charAt(start - 1)))
                && (end >= text.length() || !Character.isLetter(text.charAt(end)));
    }
}
