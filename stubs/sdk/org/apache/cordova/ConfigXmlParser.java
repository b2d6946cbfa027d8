/*
 * Stand-in for Apache Cordova Android (org.apache.cordova). Reads res/xml/config.xml: each
 * <feature name="Service"><param name="android-package" value="plugin class"/></feature>.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class ConfigXmlParser {

    private static final String TAG = "ConfigXmlParser";

    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();

    public List<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (0 == id) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            String pluginClass = null;
            boolean onload = false;
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only feature and param tags are read. Cordova also reads preference and content
                // tags into its preferences and start page, but this stub skips them.
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    if ("feature".equals(name)) {
                        service = xml.getAttributeValue(null, "name");
                        pluginClass = null;
                        onload = false;
                    } else if ("param".equals(name) && null != service) {
                        String paramName = xml.getAttributeValue(null, "name");
                        if ("android-package".equals(paramName)) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if ("onload".equals(paramName)) {
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    if (null != service && null != pluginClass) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "config.xml cannot be read", e);
        } finally {
            xml.close();
        }
    }
}
