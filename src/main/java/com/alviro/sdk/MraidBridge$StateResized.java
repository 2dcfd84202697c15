package com.alviro.sdk;

class MraidBridge$StateResized implements MraidBridge$State
{
    final MraidBridge bridge;

    MraidBridge$StateResized(MraidBridge bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public String getName()
    {
        return "resized";
    }

    @Override
    public void enter(Object... args)
    {
        // args[0] must be resize properties; a wrong type throws ClassCastException, and an empty
        // array throws ArrayIndexOutOfBoundsException.
        MraidResizeProperties properties = (MraidResizeProperties)args[0];
        // Offsets and size are in dp and become pixels; the close position is passed on as a
        // gravity value.
        int offsetX = Utils.dpToPx(properties.getOffsetXDp());
        int offsetY = Utils.dpToPx(properties.getOffsetYDp());
        int width = Utils.dpToPx(properties.getWidthDp());
        int height = Utils.dpToPx(properties.getHeightDp());
        int gravity = properties.getCustomClosePosition().getGravity();
        boolean allowOffscreen = properties.isAllowOffscreen();
        bridge.adCreativeView.startResize(offsetX, offsetY, width, height, gravity, allowOffscreen);
    }

    @Override
    public void exit()
    {
        bridge.adCreativeView.finishResize();
    }
}
