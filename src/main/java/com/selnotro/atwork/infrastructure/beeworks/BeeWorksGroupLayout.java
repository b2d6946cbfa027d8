/*
 * Parses one layout group from JSON: its type, name, grid size, dimensions, link, styling and
 * spacing, followed by a list of value entries. Each scalar is read with an optional getter, so
 * absent keys become 0, false or an empty string rather than throwing. The values list is always
 * non-null after fromJson, because it is empty when the "values" array is absent.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeeWorksGroupLayout {
    public String mType;
    public String mGroupName;
    public int column;
    /**
     * fromJson overwrites this with optInt("row"), which is 0 when the key is absent, so 3
     * survives only on instances that are built without fromJson.
     */
    public int row = 3;
    public int mHeight;
    public int mWidth;
    public String mUrl;
    public boolean showLine;
    public String titleLayout;
    public String backgroundColor;
    public int interval;
    public int marginTop;
    public List<BeeWorksGroupValue> values;


    public static BeeWorksGroupLayout fromJson(JSONObject jsonObject) {
        BeeWorksGroupLayout beeWorksGroupLayout = new BeeWorksGroupLayout();

        beeWorksGroupLayout.mType = jsonObject.optString("type");
        beeWorksGroupLayout.mGroupName = jsonObject.optString("groupName");
        beeWorksGroupLayout.column = jsonObject.optInt("column");
        beeWorksGroupLayout.row = jsonObject.optInt("row");
        beeWorksGroupLayout.mHeight = jsonObject.optInt("height");
        beeWorksGroupLayout.mWidth = jsonObject.optInt("width");
        beeWorksGroupLayout.mUrl = jsonObject.optString("url");
        beeWorksGroupLayout.showLine = jsonObject.optBoolean("showLine");
        beeWorksGroupLayout.titleLayout = jsonObject.optString("titleLayout");
        beeWorksGroupLayout.backgroundColor = jsonObject.optString("backgroundColor");
        beeWorksGroupLayout.interval = jsonObject.optInt("interval");
        beeWorksGroupLayout.marginTop = jsonObject.optInt("marginTop");

        // One list is used in both branches, so callers can iterate values without a null check.
        List<BeeWorksGroupValue> valueList = new ArrayList<>();
        JSONArray valueArray = jsonObject.optJSONArray("values");
        if (valueArray == null) {
            beeWorksGroupLayout.values = valueList;

        } else {
            // Entries keep the array's order, and each index is passed to
            // BeeWorksGroupValue.fromJson even when that element is not an object.
            for (int i = 0; i < valueArray.length(); i++) {
                BeeWorksGroupValue beeWorksGroupValue = BeeWorksGroupValue.fromJson(valueArray.optJSONObject(i));
                valueList.add(beeWorksGroupValue);
            }
            beeWorksGroupLayout.values = valueList;
        }


        return beeWorksGroupLayout;
    }
}
