package com.alviro.sdk;

import android.view.View;

class AdCreativeView$1 implements View.OnClickListener {
    final AdCreativeView creativeView;

    AdCreativeView$1(AdCreativeView adCreativeView) {
        this.creativeView = adCreativeView;
    }

    public void onClick(View view) {
        this.creativeView.close();
    }
}
