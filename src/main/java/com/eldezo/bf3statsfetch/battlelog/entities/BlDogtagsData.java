/*
 * Per-player dogtag state: capture records by index plus the lists of seen and unlocked indices.
 */
package com.eldezo.bf3statsfetch.battlelog.entities;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

public class BlDogtagsData implements DataEntity {
    public BlDogtagsSeen seenDogTags;
    public BlDogtagIndexList seenDogTagsIndices;
    public BlDogtagIndexList unlockedDogTagsIndices;
}
