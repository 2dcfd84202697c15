/*
 * Holds the collaborators an AdCreativeView hands page requests to: the activity presenter,
 * expander, resizer, orienter, hider and picture saver. Each is fixed at construction and only
 * read back through getters. Any of them may be null, and AdCreativeView checks each one before
 * use and logs instead of acting when it is absent.
 */
package com.alviro.sdk;

public class AdCreativeView$Environment {
    private AdActivityPresenter adActivityPresenter;
    private AdCreativeViewExpander expander;
    private AdCreativeViewResizer resizer;
    private AdCreativeViewOrienter orienter;
    private AdCreativeViewHider hider;
    private AdCreativeViewPictureSaver pictureSaver;

    public AdActivityPresenter getAdActivityPresenter() {
        return this.adActivityPresenter;
    }

    public AdCreativeViewExpander getExpander() {
        return this.expander;
    }

    public AdCreativeViewResizer getResizer() {
        return this.resizer;
    }

    public AdCreativeViewOrienter getOrienter() {
        return this.orienter;
    }

    public AdCreativeViewHider getHider() {
        return this.hider;
    }

    public AdCreativeViewPictureSaver getPictureSaver() {
        return this.pictureSaver;
    }

    /**
     * Stores every argument as given, nulls included, with no checks.
     */
    public AdCreativeView$Environment(AdActivityPresenter adActivityPresenter, AdCreativeViewExpander expander, AdCreativeViewResizer resizer, AdCreativeViewOrienter orienter, AdCreativeViewHider hider, AdCreativeViewPictureSaver pictureSaver) {
        this.adActivityPresenter = adActivityPresenter;
        this.expander = expander;
        this.resizer = resizer;
        this.orienter = orienter;
        this.hider = hider;
        this.pictureSaver = pictureSaver;
    }
}
