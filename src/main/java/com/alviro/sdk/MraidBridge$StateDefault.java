package com.alviro.sdk;

class MraidBridge$StateDefault implements MraidBridge$State {

    private boolean firstRun;
    final MraidBridge mraidBridge;

    MraidBridge$StateDefault(MraidBridge mraidBridge) {
        this.mraidBridge = mraidBridge;
    }

    @Override
    public String getName() {
        return "default";
    }

    @Override
    public void enter(Object... onEnterArgs) {
        // firstRun makes ready fire at most once. It is set even when mraid is not injected yet,
        // and then ready is never sent.
        if (!firstRun) {
            firstRun = true;
            if (mraidBridge.mraidInjected) {
                mraidBridge.adCreativeView.injectJavascript("mraid._notifyReady();");
            }
        }
    }

    @Override
    public void exit() {

    }
}
