package com.eldezo.bf3statsfetch.client;

import java.io.Serializable;

public class KeyIdent implements Serializable {
    public final String ident;
    public final String key;

    public KeyIdent(String ident,
                    String key) {
        this.ident = ident;
        this.key = key;
    }

    /**
     * Compares the specified object with this object for equality. Returns {@code true} if the given object has all
     * the same property values as this object. Otherwise, {@code false} is returned. If the specified object is {@code
     * null} or is not an {@code instance} of same class as this object, {@code false} is returned.
     *
     * @param o the object to compare this KeyIdent against
     * @return {@code true} if the given object has all the same attributes
     *         of this KeyIdent; {@code false} otherwise
     */
    @Override
    public boolean equals(Object o) {
        // Comparing with getClass rather than instanceof means an instance of a subclass never
        // equals a KeyIdent.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        KeyIdent that = (KeyIdent) o;
        return ((ident == null) ? (that.ident == null) : ident.equals(that.ident)) && ((key == null) ? (that.key == null) : key.equals(that.key));
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, which matches equals treating two nulls as equal. With both
        // fields null the result is 73 * (73 * 3) = 15987.
        int result = 3;
        result = 73 * result + ((ident != null) ? ident.hashCode() : 0);
        result = 73 * result + ((key != null) ? key.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "KeyIdent{ident=" + ident +
                ", key=" + key +
                '}';
    }
}
