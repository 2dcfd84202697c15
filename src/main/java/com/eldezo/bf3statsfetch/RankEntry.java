/*
 * Immutable row of the rank table: level, rank name and the score needed to reach it.
 */
package com.eldezo.bf3statsfetch;

public class RankEntry {

  public final String name;
  public final int neededScore;
  public final int level;

  RankEntry(int level, String name, int points) {
    this.name = name;
    this.neededScore = points;
    this.level = level;
  }
}
