package com.eldezo.bf3statsfetch.entities.raw.toplevel;

import java.io.Serializable;

/**
 * Marks an entity read from the API; entities are kept serialized in the local store.
 */
public interface DataEntity extends Serializable {
}
