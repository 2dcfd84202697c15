package com.alviro.sdk;

class MraidBridge$StateExpanded implements MraidBridge$State
{
    final MraidBridge bridge;

    public MraidBridge$StateExpanded(MraidBridge bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public String getName()
    {
        return "expanded";
    }

    // args[0] holds the expand properties, args[1] an optional URL
    @Override
    public void enter(Object... args)
    {
        MraidExpandProperties properties = (MraidExpandProperties)args[0];
        String url = null;
        // A single argument leaves the URL null, so startExpand gets null when no URL was given.
        if (args.length > 1)
            url = (String)args[1];
        // Expand properties are in dp; both sizes are turned into pixels before they reach the
        // view.
        int width = Utils.dpToPx(properties.getWidthDp());
        int height = Utils.dpToPx(properties.getHeightDp());
        boolean useCustomClose = properties.isUseCustomClose();
        bridge.adCreativeView.startExpand(url, width, height, useCustomClose);
    }

    @Override
    public void exit()
    {
        bridge.adCreativeView.finishExpand();
    }
}
