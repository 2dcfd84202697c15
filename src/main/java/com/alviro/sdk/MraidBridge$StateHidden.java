package com.alviro.sdk;

class MraidBridge$StateHidden implements MraidBridge$State
{
    private boolean hidden;
    final MraidBridge bridge;
    
    MraidBridge$StateHidden(MraidBridge bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public String getName()
    {
        return "hidden";
    }

    @Override
    public void enter(Object... args)
    {
        // The flag makes repeated entry a no-op, so hide() runs once until exit() clears it.
        if (!hidden)
        {
            bridge.adCreativeView.hide();
            hidden = true;
        }
    }

    @Override
    public void exit()
    {
        hidden = false;
    }
}
