/*
 * Holds the fixed list of advanced and basic dogtag definitions and merges it with one player's
 * downloaded dogtag state. getAllDogtags walks the advanced entries and then the basic ones,
 * keeping those that pass the chosen filter. It builds a BlDogtag for each kept entry by looking
 * up the entry's index in the advanced or basic lists of the reply.
 */
package com.eldezo.bf3statsfetch.battlelog.db;

import com.eldezo.bf3statsfetch.battlelog.entities.BlDogtags;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlDogtagDB implements Serializable {

    public final BlDogtagDbEntry[] advanced, basic;

    public BlDogtagDB(BlDogtagDbEntry[] advanced, BlDogtagDbEntry[] basic) {
        this.advanced = advanced;
        this.basic = basic;
    }

    /**
     * The output holds every kept advanced entry in array order, followed by every kept basic one.
     */
    public List<BlDogtag> getAllDogtags(BlDogtags dogtags, DogtagFilter filter) {
        List<BlDogtag> result = new ArrayList<>();

        for (BlDogtagDbEntry entry : advanced) {
            if (!isValidEntry(entry, dogtags, filter)) continue;
            result.add(buildDogtagObject(entry, dogtags));
        }
        for (BlDogtagDbEntry entry : basic) {
            if (!isValidEntry(entry, dogtags, filter)) continue;
            result.add(buildDogtagObject(entry, dogtags));
        }

        return result;
    }

    /**
     * Each entry's index is looked up only in the list for its own group. HIDE_LOCKED keeps
     * indices present in the unlocked list, and HIDE_UNTAKEN keeps those present in the seen list.
     */
    private boolean isValidEntry(BlDogtagDbEntry entry, BlDogtags dogtags, DogtagFilter filter) {
        switch (filter) {
            case ALL:
                return true;

            case HIDE_LOCKED:
                if (entry.isAdvanced)
                    return dogtags.data.unlockedDogTagsIndices.advanced.contains(entry.index);
                else
                    return dogtags.data.unlockedDogTagsIndices.basic.contains(entry.index);

            case HIDE_UNTAKEN:
                if (entry.isAdvanced)
                    return dogtags.data.seenDogTagsIndices.advanced.contains(entry.index);
                else
                    return dogtags.data.seenDogTagsIndices.basic.contains(entry.index);
            default:
                throw new IllegalStateException("Unreachable code");
        }
    }

    private BlDogtag buildDogtagObject(BlDogtagDbEntry entry, BlDogtags dogtags) {
        BlDogtag result = new BlDogtag();
        result.description = entry.desc;
        result.name = entry.name;
        result.smallImagePath = getImagePath(entry.image, true);
        result.mediumImagePath = getImagePath(entry.image, false);

        if (entry.isAdvanced) {
            result.isUnlocked = dogtags.data.unlockedDogTagsIndices.advanced.contains(entry.index);
            // The seen map is keyed by index, so a missing key leaves takenInfo null and isTaken
            // then reports false.
            result.takenInfo = dogtags.data.seenDogTags.advanced.get(entry.index);
        } else {
            result.isUnlocked = dogtags.data.unlockedDogTagsIndices.basic.contains(entry.index);
            result.takenInfo = dogtags.data.seenDogTags.basic.get(entry.index);
        }

        return result;
    }

    /**
     * For image "abc" the small path is "dogtags_s/abc.png" and the medium one is
     * "dogtags_l/abc.png"; a null image gives null for both.
     */
    private static String getImagePath(String sID, boolean small) {
        if (sID == null) return null;
        else return small
                ? "dogtags_s/" + sID + ".png"
                : "dogtags_l/" + sID + ".png";
    }


    public static enum DogtagFilter {
        ALL, HIDE_UNTAKEN, HIDE_LOCKED
    }
}
