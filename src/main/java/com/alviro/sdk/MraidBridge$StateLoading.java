package com.alviro.sdk;

/**
 * Entering and leaving this state does nothing to the creative view.
 */
class MraidBridge$StateLoading implements MraidBridge$State
{
    final MraidBridge bridge;

    MraidBridge$StateLoading(MraidBridge bridge)
    {
        this.bridge = bridge;
    }

    @Override
    public String getName()
    {
        return "loading";
    }

    @Override
    public void enter(Object... args)
    {
    }

    @Override
    public void exit()
    {
    }
}
