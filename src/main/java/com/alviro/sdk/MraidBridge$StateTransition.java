package com.alviro.sdk;

/**
 * One row of a transition table: action taken in inState leads to outState. All fields are set
 * only in the constructor and have no setters.
 */
class MraidBridge$StateTransition
{
    final MraidBridge bridge;
    private MraidBridge$State inState;
    private MraidBridge$Action action;
    private MraidBridge$State outState;
    private boolean triggerStateChange;

    public MraidBridge$StateTransition(MraidBridge bridge, MraidBridge$State inState, MraidBridge$Action action, MraidBridge$State outState, boolean triggerStateChange)
    {
        this.bridge = bridge;
        this.inState = inState;
        this.action = action;
        this.outState = outState;
        this.triggerStateChange = triggerStateChange;
    }

    public MraidBridge$State getInState()
    {
        return inState;
    }

    public MraidBridge$Action getAction()
    {
        return action;
    }

    public MraidBridge$State getOutState()
    {
        return outState;
    }

    public boolean isTriggerStateChange()
    {
        return triggerStateChange;
    }
}
