package com.eldezo.bf3statsfetch.entities.raw.toplevel;

import com.eldezo.bf3statsfetch.BackedDataEntity;
import com.eldezo.bf3statsfetch.util.UnixTime;
import com.eldezo.bf3statsfetch.entities.DogtagStats;
import com.eldezo.bf3statsfetch.entities.raw.Dogtag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Dogtags extends GenericResponse implements BackedDataEntity {

    public Map<String, Map<Long, Dogtag>> taken;
    /**
     * Transient, so the underlying data is never serialized and is held only until
     * clearUnderlyingData.
     */
    private transient byte[] data;

    /**
     * One entry per player the dogtags were taken from: count of dogtags and the newest, taken
     * from the largest key, read as Unix seconds. A null taken gives an empty list.
     */
    public List<DogtagStats> getTakenDogtags() {
        List<DogtagStats> retval = new ArrayList<>();
        if (taken != null) {
            for (Map.Entry<String, Map<Long, Dogtag>> takenFrom : taken.entrySet()) {
                String playerName = takenFrom.getKey();
                Set<Map.Entry<Long, Dogtag>> dogtagEntries = takenFrom.getValue().entrySet();
                Map.Entry<Long, Dogtag> lastDogtag = null;
                for (Map.Entry<Long, Dogtag> dt : dogtagEntries) {
                    if (lastDogtag == null || lastDogtag.getKey() < dt.getKey()) {
                        lastDogtag = dt;
                    }
                }

                // Expects each player's map to be non-empty; otherwise lastDogtag stays null and
                // this throws NullPointerException.
                retval.add(new DogtagStats(dogtagEntries.size(), playerName, UnixTime.fromUnixSeconds(lastDogtag.getKey()), lastDogtag.getValue()));
            }
        }
        return retval;
    }

    @Override
    public void clearUnderlyingData() {
        data = null;
    }

    @Override
    public byte[] getUnderlyingData() {
        return data;
    }

    public void setUnderlyingData(byte[] data) {
        this.data = data;
    }
}
