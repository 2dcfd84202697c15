/*
 * Represents an MRAID rectangle, with x, y, width and height in dp, and converts it to and from
 * JSON. The JSONObject variants parse or build a nested object inside a larger document, and the
 * string variants wrap them for standalone use.
 */
package com.alviro.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class MraidPosition {
    private static final String JSON_X = "x";
    private static final String JSON_Y = "y";
    private static final String JSON_WIDTH = "width";
    private static final String JSON_HEIGHT = "height";

    private int xDp;
    private int yDp;
    private int widthDp;
    private int heightDp;

    public static MraidPosition createFromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        return createFromJsonObj(obj);
    }

    /**
     * All four keys are required: getInt throws JSONException on a missing key, and it truncates a
     * fractional value, so 10.7 becomes 10.
     */
    public static MraidPosition createFromJsonObj(JSONObject obj) throws JSONException {
        int x = obj.getInt(JSON_X);
        int y = obj.getInt(JSON_Y);
        int width = obj.getInt(JSON_WIDTH);
        int height = obj.getInt(JSON_HEIGHT);

        return new MraidPosition(x, y, width, height);
    }

    public MraidPosition(int xDp, int yDp, int widthDp, int heightDp) {
        this.xDp = xDp;
        this.yDp = yDp;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getXDp() {
        return xDp;
    }

    public int getYDp() {
        return yDp;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    /**
     * Overwrites the fields in place instead of replacing the object, so every holder of this
     * reference sees the new rectangle.
     */
    public void set(MraidPosition position) {
        this.xDp = position.xDp;
        this.yDp = position.yDp;
        this.widthDp = position.widthDp;
        this.heightDp = position.heightDp;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(JSON_X, xDp);
        obj.put(JSON_Y, yDp);
        obj.put(JSON_WIDTH, widthDp);
        obj.put(JSON_HEIGHT, heightDp);

        return obj;
    }

    public String toJson() throws JSONException {
        return toJsonObject().toString();
    }
}
