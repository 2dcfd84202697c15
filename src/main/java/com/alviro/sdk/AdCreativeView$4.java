package com.alviro.sdk;

class AdCreativeView$4 implements AdCreativeViewResizer$Listener {
    final AdCreativeView creativeView;

    AdCreativeView$4(AdCreativeView adCreativeView) {
        this.creativeView = adCreativeView;
    }

    public void onResize(AdCreativeViewResizer calendarEventScheduler) {
        this.creativeView.notifyPresentScreen(AdCreativeView.Listener.Reason.RESIZE);
    }

    public void onReResize(AdCreativeViewResizer calendarEventScheduler) {
        this.creativeView.notifyRefreshScreen(AdCreativeView.Listener.Reason.RESIZE);
    }

    public void onShrink(AdCreativeViewResizer calendarEventScheduler) {
        this.creativeView.notifyDismissScreen(AdCreativeView.Listener.Reason.RESIZE);
    }
}
