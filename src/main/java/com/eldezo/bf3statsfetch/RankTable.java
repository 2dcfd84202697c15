/*
 * Fixed lookup of ranks by level, built once when the class loads. Each entry's level equals its
 * array index, so get(level) is a direct array access. For example, get(5) returns LANCE CORPORAL
 * with a needed score of 41000, and get(0) returns RECRUIT at 0.
 */
package com.eldezo.bf3statsfetch;

public class RankTable {
  /**
   * Holds 47 entries for levels 0 through 46, with needed scores rising strictly from 0 up to
   * 1830000.
   */
  private static final RankEntry[] ranks = createRanks();

  /**
   * The only bounds check is the array's own: a level below 0 or above 46 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static RankEntry get(int level){ return ranks[level]; }

  private static RankEntry[] createRanks() {
    // Entries must stay in level order with no gaps, because get relies on the index equalling the
    // level. Inserting a rank means renumbering every entry after it.
    return new RankEntry[]{
      new RankEntry(0, "RECRUIT", 0),
      new RankEntry(1, "PRIVATE FIRST CLASS", 1000),
      new RankEntry(2, "PRIVATE FIRST CLASS 1 STAR", 8000),
      new RankEntry(3, "PRIVATE FIRST CLASS 2 STAR", 18000),
      new RankEntry(4, "PRIVATE FIRST CLASS 3 STAR", 29000),
      new RankEntry(5, "LANCE CORPORAL", 41000),
      new RankEntry(6, "LANCE CORPORAL 1 STAR", 54000),
      new RankEntry(7, "LANCE CORPORAL 2 STAR", 67000),
      new RankEntry(8, "LANCE CORPORAL 3 STAR", 81000),
      new RankEntry(9, "CORPORAL", 96000),
      new RankEntry(10, "CORPORAL 1 STAR", 111000),
      new RankEntry(11, "CORPORAL 2 STAR", 130000),
      new RankEntry(12, "CORPORAL 3 STAR", 150000),
      new RankEntry(13, "SERGEANT", 170000),
      new RankEntry(14, "SERGEANT 1 STAR", 190000),
      new RankEntry(15, "SERGEANT 2 STAR", 220000),
      new RankEntry(16, "SERGEANT 3 STAR", 250000),
      new RankEntry(17, "STAFF SERGEANT", 280000),
      new RankEntry(18, "STAFF SERGEANT 1 STAR", 310000),
      new RankEntry(19, "STAFF SERGEANT 2 STAR", 340000),
      new RankEntry(20, "GUNNERY SERGEANT", 370000),
      new RankEntry(21, "GUNNERY SERGEANT 1 STAR", 400000),
      new RankEntry(22, "GUNNERY SERGEANT 2 STAR", 430000),
      new RankEntry(23, "MASTER SERGEANT", 470000),
      new RankEntry(24, "MASTER SERGEANT 1 STAR", 510000),
      new RankEntry(25, "MASTER SERGEANT 2 STAR", 550000),
      new RankEntry(26, "FIRST SERGEANT", 590000),
      new RankEntry(27, "FIRST SERGEANT 1 STAR", 630000),
      new RankEntry(28, "FIRST SERGEANT 2 STAR", 670000),
      new RankEntry(29, "MASTER GUNNERY SERGEANT", 710000),
      new RankEntry(30, "MASTER GUNNERY SERGEANT 1 STAR", 760000),
      new RankEntry(31, "MASTER GUNNERY SERGEANT 2 STAR", 810000),
      new RankEntry(32, "SERGEANT MAJOR", 860000),
      new RankEntry(33, "SERGEANT MAJOR 1 STAR", 910000),
      new RankEntry(34, "SERGEANT MAJOR 2 STAR", 960000),
      new RankEntry(35, "WARRANT OFFICER ONE", 1010000),
      new RankEntry(36, "CHIEF WARRANT OFFICER TWO", 1060000),
      new RankEntry(37, "CHIEF WARRANT OFFICER THREE", 1110000),
      new RankEntry(38, "CHIEF WARRANT OFFICER FOUR", 1165000),
      new RankEntry(39, "CHIEF WARRANT OFFICER FIVE", 1220000),
      new RankEntry(40, "SECOND LIEUTENANT", 1280000),
      new RankEntry(41, "FIRST LIEUTENANT", 1340000),
      new RankEntry(42, "CAPTAIN", 1400000),
      new RankEntry(43, "MAJOR", 1460000),
      new RankEntry(44, "LIEUTENANT COLONEL", 1520000),
      new RankEntry(45, "COLONEL", 1600000),
      new RankEntry(46, "COLONEL SERVICE STAR 1", 1830000)
    };
  }

}
