/*
 * Plain data holder for a server's basic identity, with no behavior of its own.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

public class Server implements DataEntity {
    public String country;
    public String id;
    public String name;
    public String url;
}
