/*
 * Extracts plain text from a nested JSON result by joining, for each entry of its ws array, the w
 * string of the first cw candidate.
 */
package com.selnotro.xunfei;

import com.ixnodor.agent.app.mobile.g2.JSONObjectInjector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IatResultParser {

    /**
     * 方法名称:parseIatResult
     * 方法描述: 讯飞的返回结果格式为多层json. 此方法作用为剥离, 得到文字的内容
     */
    public static String parseIatResult(String json) {
        // Example: {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} gives "hello". Any failure is
        // printed, and the text gathered so far is returned, which is empty if the top level
        // fails.
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = JSONObjectInjector.JSONObjectInjector(tokener, "com/selnotro/xunfei/JsonParser", "parseIatResult");
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject word = items.getJSONObject(0);
                ret.append(word.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
