package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

/**
 * An entity that keeps the raw data it was read from, until that data is cleared.
 */
public interface BackedDataEntity extends DataEntity {

  void clearUnderlyingData();

  /**
   * The bytes the entity was parsed from, such as a downloaded response body.
   */
  byte[] getUnderlyingData();

}
