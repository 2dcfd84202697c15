/*
 * Response type that adds the looked-up server's details to the generic response.
 */
package com.eldezo.bf3statsfetch.entities.raw.toplevel;

import com.eldezo.bf3statsfetch.entities.raw.ServerInfo;

public class ServerLookup extends GenericResponse {
    public ServerInfo srv;
}
