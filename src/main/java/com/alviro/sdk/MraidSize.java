/*
 * Holds an MRAID width and height in dp and converts between them and JSON, either as a JSONObject
 * for nesting or as a standalone string.
 */
package com.alviro.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class MraidSize {
    private static final String JSON_WIDTH = "width";
    private static final String JSON_HEIGHT = "height";

    private int widthDp;
    private int heightDp;

    public static MraidSize createFromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        return createFromJsonObj(obj);
    }

    /**
     * Both keys are required, so getInt throws JSONException when either is missing or not
     * numeric; for example, {"width":320} fails.
     */
    public static MraidSize createFromJsonObj(JSONObject obj) throws JSONException {
        int width = obj.getInt(JSON_WIDTH);
        int height = obj.getInt(JSON_HEIGHT);

        return new MraidSize(width, height);
    }

    public MraidSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    /**
     * Overwrites the fields in place instead of creating a new object, so every holder of this
     * reference sees the new size.
     */
    public void set(MraidSize size) {
        this.widthDp = size.widthDp;
        this.heightDp = size.heightDp;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(JSON_WIDTH, widthDp);
        obj.put(JSON_HEIGHT, heightDp);

        return obj;
    }

    public String toJson() throws JSONException {
        return toJsonObject().toString();
    }
}
