/*
 * Holds the width, height, custom-close flag and modal flag of an MRAID expand request, parsed
 * from a JSON object string and written back with the same keys. Sizes stay as the dp integers
 * received; no pixel conversion or range check happens here.
 */
package com.alviro.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class MraidExpandProperties {
    private static final String JSON_WIDTH = "width";
    private static final String JSON_HEIGHT = "height";
    private static final String JSON_USE_CUSTOM_CLOSE = "useCustomClose";
    private static final String JSON_IS_MODAL = "isModal";

    private int widthDp;
    private int heightDp;
    private boolean useCustomClose;
    private boolean isModal;

    /**
     * width and height are required, and getInt throws JSONException if either is missing or not
     * numeric. useCustomClose defaults to false and isModal to true, so {"width":320,"height":480}
     * gives a 320x480 modal expand with no custom close.
     */
    public static MraidExpandProperties createFromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        int width = obj.getInt(JSON_WIDTH);
        int height = obj.getInt(JSON_HEIGHT);
        boolean useCustomClose = obj.optBoolean(JSON_USE_CUSTOM_CLOSE, false);
        boolean isModal = obj.optBoolean(JSON_IS_MODAL, true);

        return new MraidExpandProperties(width, height, useCustomClose, isModal);
    }

    public MraidExpandProperties(int widthDp, int heightDp, boolean useCustomClose, boolean isModal) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.useCustomClose = useCustomClose;
        this.isModal = isModal;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public boolean isUseCustomClose() {
        return useCustomClose;
    }

    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

    public boolean isModal() {
        return isModal;
    }

    /**
     * Copies width, height and useCustomClose from the other instance and leaves isModal as it
     * was, so the modal flag keeps the value this object was built with.
     */
    public void set(MraidExpandProperties expandProperties) {
        widthDp = expandProperties.getWidthDp();
        heightDp = expandProperties.getHeightDp();
        useCustomClose = expandProperties.isUseCustomClose();
    }

    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(JSON_WIDTH, widthDp);
        obj.put(JSON_HEIGHT, heightDp);
        obj.put(JSON_USE_CUSTOM_CLOSE, useCustomClose);
        obj.put(JSON_IS_MODAL, isModal);

        return obj.toString();
    }
}
