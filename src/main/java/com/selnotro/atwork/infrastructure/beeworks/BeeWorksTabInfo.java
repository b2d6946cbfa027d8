package com.selnotro.atwork.infrastructure.beeworks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the main screen as the config lists it. A "native" tab carries its groups, a web
 * (portal) tab its url.
 */
public class BeeWorksTabInfo {
    public String id;
    public String name;
    public String type;
    public String url;
    public List<BeeWorksGroupLayout> groups = new ArrayList<>();

    public static BeeWorksTabInfo fromJson(JSONObject jsonObject) {
        BeeWorksTabInfo tab = new BeeWorksTabInfo();
        tab.id = jsonObject.optString("id");
        tab.name = jsonObject.optString("name");
        tab.type = jsonObject.optString("type");
        tab.url = jsonObject.optString("url");
        JSONArray groupArray = jsonObject.optJSONArray("groups");
        if (groupArray != null) {
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject group = groupArray.optJSONObject(i);
                if (group != null) {
                    tab.groups.add(BeeWorksGroupLayout.fromJson(group));
                }
            }
        }
        return tab;
    }
}
