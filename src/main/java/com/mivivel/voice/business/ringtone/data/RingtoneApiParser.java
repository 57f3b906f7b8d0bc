/*
 * Turns response data strings from the ringtone endpoints into task ids, prompt strings, ringtone
 * beans and task status beans. The list parsers share parseResourceRows, which reads the "list"
 * array of a JSON object and keeps only rows whose status is 1. A null result means the input was
 * missing or could not be parsed, while an empty list means the input parsed but had no usable
 * rows. Every method is static, so there is no shared state.
 */
package com.mivivel.voice.business.ringtone.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.business.ringtone.bean.RingtoneBean;
import com.mivivel.voice.business.ringtone.bean.RingtoneTaskBean;

import java.util.ArrayList;
import java.util.List;

final class RingtoneApiParser {

    private RingtoneApiParser() {
    }

    /**
     * Returns the "id" field as a string only when it reads as a positive long; a missing id reads
     * as 0, and a non-numeric id or malformed JSON throws inside the try, so all of these give
     * null.
     */
    public static String parseCreatedTaskId(String data) {
        try {
            JSONObject root = JSON.parseObject(data);
            if (root != null && root.getLongValue("id") > 0) {
                return root.getString("id");
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static List<String> parsePromptSamples(String data) {
        List<JSONObject> rows = parseResourceRows(data);
        if (rows == null) {
            return null;
        }
        List<String> samples = new ArrayList<>();
        for (JSONObject row : rows) {
            // Rows with any status other than 1, including a missing status that reads as 0, are
            // skipped.
            if (row.getIntValue("status") != 1) {
                continue;
            }
            samples.add(row.getString("context"));
        }
        return samples;
    }

    private static List<JSONObject> parseResourceRows(String data) {
        // Null or empty input gives null, which callers pass on as a failure rather than as an
        // empty result.
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            JSONObject root = JSON.parseObject(data);
            if (root == null) {
                // A JSON literal null parses to a null root, which is treated as "no rows" rather
                // than as an error.
                return new ArrayList<>();
            }
            List<JSONObject> rows = JSON.parseArray(root.getString("list"), JSONObject.class);
            // A missing "list" field makes parseArray return null, so it is turned into an empty
            // list here.
            return rows == null ? new ArrayList<>() : rows;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<RingtoneBean> parseRingtoneList(String data) {
        List<JSONObject> rows = parseResourceRows(data);
        if (rows == null) {
            return null;
        }
        List<RingtoneBean> result = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.getIntValue("status") != 1) {
                continue;
            }
            RingtoneBean bean = new RingtoneBean();
            bean.setId(row.getString("id"));
            bean.setName(row.getString("title"));
            bean.setAudioUrl(row.getString("resUrl"));
            bean.setCoverUrl(row.getString("imgUrl"));
            bean.setPlayCountText(row.getString("extendField1"));
            bean.setPrompt(row.getString("context"));
            result.add(bean);
        }
        return result;
    }

    /**
     * Scans the "list" rows for the first whose "id" string equals taskId and maps it, so one
     * request can serve a page of several tasks; no match or unreadable JSON gives null.
     */
    public static RingtoneTaskBean parseTaskStatus(String data, String taskId) {
        try {
            JSONObject root = JSON.parseObject(data);
            if (root == null) {
                return null;
            }
            List<JSONObject> rows = JSON.parseArray(root.getString("list"), JSONObject.class);
            if (rows == null) {
                return null;
            }
            for (JSONObject row : rows) {
                // The match compares strings, so taskId must be written the same way as the server
                // writes the row id.
                if (!taskId.equals(row.getString("id"))) {
                    continue;
                }
                RingtoneTaskBean bean = new RingtoneTaskBean();
                bean.setStatus(row.getIntValue("status"));
                bean.setAudioUrl(row.getString("soundUrl"));
                bean.setCoverUrl(row.getString("imgUrl"));
                return bean;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
