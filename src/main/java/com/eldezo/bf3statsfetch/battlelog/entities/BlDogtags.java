/*
 * Top-level dogtags reply: the status fields, the player data, and the raw JSON bytes it was
 * parsed from.
 */
package com.eldezo.bf3statsfetch.battlelog.entities;

import com.eldezo.bf3statsfetch.BackedDataEntity;

public class BlDogtags implements BackedDataEntity {
    public String message, type;
    public BlDogtagsData data;

    /**
     * Raw bytes set by the parser; marked transient so Java serialization leaves them out.
     */
    private transient byte[] backedData;

    public void setUnderlyingData(byte[] data) {
        this.backedData = data;
    }

    @Override
    public void clearUnderlyingData() {
        this.backedData = null;
    }

    @Override
    public byte[] getUnderlyingData() {
        return this.backedData;
    }
}
