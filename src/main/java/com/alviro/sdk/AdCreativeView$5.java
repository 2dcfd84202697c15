package com.alviro.sdk;

class AdCreativeView$5 implements AdCreativeViewPictureSaver$Listener {
    final AdCreativeView creativeView;

    AdCreativeView$5(AdCreativeView adCreativeView) {
        this.creativeView = adCreativeView;
    }

    public void onPictureSaveStart(AdCreativeViewPictureSaver pictureSaver) {
        this.creativeView.notifyPresentScreen(AdCreativeView.Listener.Reason.STORE_PICTURE);
    }

    public void onPictureSaveComplete(AdCreativeViewPictureSaver pictureSaver) {
        this.creativeView.notifyDismissScreen(AdCreativeView.Listener.Reason.STORE_PICTURE);
    }

    public void onPictureSaveFail(AdCreativeViewPictureSaver pictureSaver) {
        this.creativeView.notifyDismissScreen(AdCreativeView.Listener.Reason.STORE_PICTURE);
        this.creativeView.injectJavascript("mraidBridge.notifyError(\"" + "storePicture failed." + "\", \"" + "storePicture" + "\");");
    }

    public void onPictureSaveCancel(AdCreativeViewPictureSaver pictureSaver) {
        this.creativeView.notifyDismissScreen(AdCreativeView.Listener.Reason.STORE_PICTURE);
        this.creativeView.injectJavascript("mraidBridge.notifyError(\"" + "storePicture cancelled." + "\", \"" + "storePicture" + "\");");
    }
}
