/*
 * Holds a fixed default identity, used to register keys, and a replaceable client identity, used
 * to sign requests. The client identity may be absent; getIdent and getKey then throw
 * IllegalStateException, so callers check hasClientIdent first.
 */
package com.eldezo.bf3statsfetch.client;

import java.io.Serializable;

public class Keystore implements Serializable {
    public final KeyIdent defaultIdent;
    private KeyIdent clientIdent;

    public Keystore(KeyIdent defaultIdent, KeyIdent clientIdent) {
        this.defaultIdent = defaultIdent;
        this.clientIdent = clientIdent;
    }

    public void setClientIdent(KeyIdent ident) {
        this.clientIdent = ident;
    }

    public void clearClientIdent() {
        setClientIdent(null);
    }

    public boolean hasClientIdent() {
        return (clientIdent != null);
    }

    public String getIdent() {
        if (!hasClientIdent()) throw new IllegalStateException("Keystore has no keyident for client");
        return clientIdent.ident;
    }

    public String getKey() {
        if (!hasClientIdent()) throw new IllegalStateException("Keystore has not keyident for client");
        return clientIdent.key;
    }
}
