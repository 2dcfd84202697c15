/*
 * One dogtag definition; index and isAdvanced locate it in a player's advanced or basic lists.
 */
package com.eldezo.bf3statsfetch.battlelog.db;

import java.io.Serializable;

public class BlDogtagDbEntry implements Serializable {
    public String nameSID, descriptionSID;
    public String name, desc;
    public String image;

    public int index;
    public boolean isAdvanced;
}
