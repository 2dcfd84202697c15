/*
 * Holds the image, map name and mode name for one map entry.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

public class ServerMap implements DataEntity {
    public String map_image;
    public String map_name;
    public String mode_name;
}
