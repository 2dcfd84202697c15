/*
 * Unlock adapter bound to WeaponDetailActivity, which supplies the image loader, the player and
 * the unlocks label.
 */
package com.eldezo.bf3stats2.activities;

import android.view.View;

import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3statsfetch.entities.raw.Unlock;

import java.util.List;

/**
 * The weapon's own unlocks under WeaponDetailActivity's header.
 */
class WeaponUnlockAdapter extends DetailUnlockAdapter {
    private final WeaponDetailActivity activity;

    WeaponUnlockAdapter(final WeaponDetailActivity activity) {
        super(activity, activity.imageLoader);
        this.activity = activity;
    }

    @Override PlayerData getPlayer() {
        return activity.player;
    }

    /**
     * A weapon without unlocks hides the header's unlocks label, as VehicleDetailActivity does for
     * a category without unlocks.
     */
    @Override public void setUnlocks(final List<Unlock> unlocks) {
        // The label is updated first, then super stores the list and redraws the rows; an empty
        // list hides it.
        activity.unlocksLabel.setVisibility(unlocks.isEmpty() ? View.GONE : View.VISIBLE);
        super.setUnlocks(unlocks);
    }
}
