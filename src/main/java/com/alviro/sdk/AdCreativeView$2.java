package com.alviro.sdk;

class AdCreativeView$2 implements AdCreativeView.LoadListener {
    final AdCreativeView creativeView;

    AdCreativeView$2(AdCreativeView adCreativeView) {
        this.creativeView = adCreativeView;
    }

    public void onAdCreativeViewLoad(AdCreativeView view) {
        this.creativeView.addView(this.creativeView.closeButton);
        // Polls until the document is complete, then tells the bridge the creative is loaded.
        String jsFuncTest = "var readyStateCheckInterval = setInterval(function () {\n" +
                "  if (document.readyState == 'complete') {\n" +
                "    clearInterval(readyStateCheckInterval);\n";

        jsFuncTest +=   "    mraidBridge.onAdCreativeViewLoaded();\n" +
                "  }\n" +
                "}, 10);";
        creativeView.injectJavascript(jsFuncTest);
        if (this.creativeView.loadListener != null) {
            this.creativeView.loadListener.onAdCreativeViewLoad(view);
        }
    }

    public void onAdCreativeViewFailedToLoad(AdCreativeView view) {
        if (this.creativeView.loadListener != null) {
            this.creativeView.loadListener.onAdCreativeViewFailedToLoad(view);
        }
    }
}
