/*
 * Describes an MRAID resize request: the target size and offset in dp, where the close control
 * goes, and whether the ad may extend off screen. createFromJson fills the six fields from a JSON
 * string, set overwrites them from another instance, and toJson writes the same six keys back,
 * storing the close position by its MRAID name.
 */
package com.alviro.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class MraidResizeProperties {
    private static final String JSON_WIDTH = "width";
    private static final String JSON_HEIGHT = "height";
    private static final String JSON_OFFSET_X = "offsetX";
    private static final String JSON_OFFSET_Y = "offsetY";
    private static final String JSON_CUSTOM_CLOSE_POSITION = "customClosePosition";
    private static final String JSON_ALLOW_OFFSCREEN = "allowOffscreen";

    private int widthDp;
    private int heightDp;
    private int offsetXDp;
    private int offsetYDp;
    private MraidClosePosition customClosePosition;
    private boolean allowOffscreen;

    public static MraidResizeProperties createFromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        // width, height, offsetX and offsetY are all mandatory; if any is missing, getInt throws
        // JSONException and no object is built.
        int width = obj.getInt(JSON_WIDTH);
        int height = obj.getInt(JSON_HEIGHT);
        int offsetX = obj.getInt(JSON_OFFSET_X);
        int offsetY = obj.getInt(JSON_OFFSET_Y);
        // Passes TOP_RIGHT's name as the fallback to Utils.optString; the resulting string must
        // exactly match an MraidClosePosition name, or JSONException propagates.
        MraidClosePosition customClosePosition = MraidClosePosition.createFromJson(Utils.optString(obj, JSON_CUSTOM_CLOSE_POSITION, MraidClosePosition.TOP_RIGHT.getMraidName()));
        // allowOffscreen defaults to true, so a request without that key allows offscreen
        // placement.
        boolean allowOffscreen = obj.optBoolean(JSON_ALLOW_OFFSCREEN, true);

        return new MraidResizeProperties(width, height, offsetX, offsetY, customClosePosition, allowOffscreen);
    }

    public MraidResizeProperties(int widthDp, int heightDp, int offsetXDp, int offsetYDp, MraidClosePosition customClosePosition, boolean allowOffscreen) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.offsetXDp = offsetXDp;
        this.offsetYDp = offsetYDp;
        this.customClosePosition = customClosePosition;
        this.allowOffscreen = allowOffscreen;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public int getOffsetXDp() {
        return offsetXDp;
    }

    public int getOffsetYDp() {
        return offsetYDp;
    }

    public MraidClosePosition getCustomClosePosition() {
        return customClosePosition;
    }

    public boolean isAllowOffscreen() {
        return allowOffscreen;
    }

    /**
     * Copies all six fields, including allowOffscreen and the close position; because the close
     * position is an enum constant, sharing the reference is the same as copying it.
     */
    public void set(MraidResizeProperties resizeProperties) {
        this.widthDp = resizeProperties.getWidthDp();
        this.heightDp = resizeProperties.getHeightDp();
        this.offsetXDp = resizeProperties.getOffsetXDp();
        this.offsetYDp = resizeProperties.getOffsetYDp();
        this.customClosePosition = resizeProperties.getCustomClosePosition();
        this.allowOffscreen = resizeProperties.isAllowOffscreen();
    }

    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(JSON_WIDTH, widthDp);
        obj.put(JSON_HEIGHT, heightDp);
        obj.put(JSON_OFFSET_X, offsetXDp);
        obj.put(JSON_OFFSET_Y, offsetYDp);
        // customClosePosition must be non-null here. It is written as its MRAID name, the same
        // form createFromJson reads back.
        obj.put(JSON_CUSTOM_CLOSE_POSITION, customClosePosition.getMraidName());
        obj.put(JSON_ALLOW_OFFSCREEN, allowOffscreen);

        return obj.toString();
    }
}
