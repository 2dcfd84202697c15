package com.alviro.sdk;

class AdCreativeView$3 implements AdActivityPresenter.Listener {
    final AdCreativeView creativeView;

    AdCreativeView$3(AdCreativeView adCreativeView) {
        this.creativeView = adCreativeView;
    }

    public void onPresentScreen(AdActivityPresenter adActivityPresenter, AdCreativeView.Listener.Reason reason) {
        this.creativeView.notifyPresentScreen(reason);
    }

    public void onRefreshScreen(AdActivityPresenter adActivityPresenter, AdCreativeView.Listener.Reason reason) {
        this.creativeView.notifyRefreshScreen(reason);
    }

    public void onDismissScreen(AdActivityPresenter adActivityPresenter, AdCreativeView.Listener.Reason reason) {
        this.creativeView.notifyDismissScreen(reason);
    }

    public void onLeaveApplication(AdActivityPresenter adActivityPresenter, AdCreativeView.Listener.Reason reason) {
        this.creativeView.notifyLeaveApplication(reason);
    }
}
