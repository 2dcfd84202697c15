/*
 * Unlock adapter that takes its image loader and player from VehicleDetailActivity, reading
 * activity.player anew for every row drawn.
 */
package com.eldezo.bf3stats2.activities;

import com.eldezo.bf3stats2.PlayerData;

/**
 * The vehicle category's unlocks under VehicleDetailActivity's header.
 */
class VehicleUnlockAdapter extends DetailUnlockAdapter {
    private final VehicleDetailActivity activity;

    VehicleUnlockAdapter(final VehicleDetailActivity activity) {
        super(activity, activity.imageLoader);
        this.activity = activity;
    }

    @Override PlayerData getPlayer() {
        return activity.player;
    }
}
