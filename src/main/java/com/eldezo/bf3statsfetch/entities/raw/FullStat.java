/*
 * Holds a player's full statistics as deserialized maps and turns them into flat lists for
 * display. The unlock methods build GeneralUnlock records from specializations, vehicle categories
 * or weapons, reading current values from the Player passed in. The assignment methods walk the
 * two-level assignments map, group first and then assignment, to list, filter or find assignments.
 * Rank targets are resolved through RankTable, and Kit relies on getAssignmentFromName and scores
 * for its own unlocks.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.RankTable;
import com.eldezo.bf3statsfetch.entities.GeneralUnlock;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FullStat extends Statistics {
    /**
     * Both needed and curr have player.stats.rank.score subtracted, so the bar runs from that
     * score to the target rank's score. For example, target 100000, base 80000 and total 90000
     * give needed 20000 and curr 10000, which is 50 %.
     */
    public List<GeneralUnlock> getSpecializationUnlocks(Player player) {
        List<GeneralUnlock> unlocks = new ArrayList<GeneralUnlock>();
        for (Unlock specialization : this.specializations.values()) {
            GeneralUnlock unlock = new GeneralUnlock();
            unlock.name = specialization.name;
            unlock.needed = RankTable.get((int)specialization.needed).neededScore - player.stats.rank.score;
            unlock.curr = this.scores.getScore(player) - player.stats.rank.score;

            unlock.img = specialization.img;
            unlock.progressText = "Reach rank " + specialization.needed;
            // Score left is the target rank's score minus the total score, 10000 in the example
            // above, and does not depend on the subtracted base.
            unlock.scoreLeftText = String.format("%d score left", RankTable.get((int)specialization.needed).neededScore - this.scores.getScore(player));

            unlocks.add(unlock);
        }

        return unlocks;
    }

    public List<GeneralUnlock> getVehicleCategoryUnlocks(Player player) {
        List<GeneralUnlock> unlocks = new ArrayList<GeneralUnlock>();
        for (Map.Entry<String, VehicleCategory> categoryEntry : this.vehcats.entrySet()) {
            // The "vehicleja" category is left out of the list.
            if (categoryEntry.getKey().equals("vehicleja")) {
                continue;
            }

            VehicleCategory category = categoryEntry.getValue();
            // curr comes from Unlock.getCurr for the player. The score-left figure goes negative
            // once the target is passed.
            for (Unlock unlock : category.unlocks) {
                GeneralUnlock genericUnlock = new GeneralUnlock();
                genericUnlock.name = unlock.name;
                genericUnlock.curr = unlock.getCurr(player);
                genericUnlock.needed = unlock.needed;
                genericUnlock.img = unlock.img;
                genericUnlock.scoreLeftText = String.format("%d score left", unlock.needed - unlock.getCurr(player));
                genericUnlock.progressText = unlock.getProgressText(player);

                unlocks.add(genericUnlock);
            }
        }

        return unlocks;
    }

    public List<GeneralUnlock> getWeaponUpgradeUnlocks(Player player) {
        List<GeneralUnlock> unlocks = new ArrayList<GeneralUnlock>();
        for (Map.Entry<String, Weapon> weaponEntry : this.weapons.entrySet()) {
            Weapon weapon = weaponEntry.getValue();
            for (Unlock unlock : weapon.unlocks) {
                GeneralUnlock genericUnlock = new GeneralUnlock();
                // Names are joined as "weapon - unlock", and the remaining amount is labelled as
                // kills instead of score.
                genericUnlock.name = weapon.name + " - " + unlock.name;
                genericUnlock.curr = unlock.getCurr(player);
                genericUnlock.needed = unlock.needed;
                genericUnlock.img = unlock.img;
                genericUnlock.scoreLeftText = String.format("%d kills left", unlock.needed - unlock.getCurr(player));
                genericUnlock.progressText = unlock.getProgressText(player);

                unlocks.add(genericUnlock);
            }
        }

        return unlocks;
    }

    public List<Assignment> getAllAssignments(Player player, boolean showCompleted) {
        return getAssignments(player, "All", showCompleted);
    }

    /**
     * Starts with the pseudo-group "All" and then adds each distinct extension once, in the order
     * the maps yield them. Any value in the result can be passed as assignmentType to
     * getAssignments.
     */
    public List<String> getAssignmentGroups() {
        List<String> assignmentGroups = new ArrayList<String>();
        assignmentGroups.add("All");

        for (Map.Entry<String, AssignmentGroup> assignmentGroupEntry : this.assignments.entrySet()) {
            AssignmentGroup group = assignmentGroupEntry.getValue();
            for (Map.Entry<String, Assignment> assignmentEntry : group.assignments.entrySet()) {
                Assignment assignment = assignmentEntry.getValue();
                if (!assignmentGroups.contains(assignment.extension)) {
                    assignmentGroups.add(assignment.extension);
                }
            }
        }

        return assignmentGroups;
    }

    public List<Assignment> getAssignments(Player player, String assignmentType, boolean showCompleted) {
        List<Assignment> assignments = new ArrayList<Assignment>();
        for (Map.Entry<String, AssignmentGroup> assignmentGroupEntry : this.assignments.entrySet()) {
            AssignmentGroup group = assignmentGroupEntry.getValue();
            for (Map.Entry<String, Assignment> assignmentEntry : group.assignments.entrySet()) {
                Assignment assignment = assignmentEntry.getValue();
                // Completed assignments are dropped first unless showCompleted is set.
                if (!showCompleted && assignment.isCompleted(player)) {
                    continue;
                }

                // An assignment passes if its extension equals assignmentType ignoring case, or if
                // assignmentType is "All" in any case, which keeps every extension.
                if (!assignmentType.equalsIgnoreCase(assignment.extension) &&
                        !assignmentType.equalsIgnoreCase("All")) {
                    continue;
                }


                assignments.add(assignment);
            }
        }

        return assignments;
    }

    /**
     * Returns the first assignment whose name matches ignoring case, scanning groups in map order.
     * If nothing matches it throws IllegalArgumentException, which Kit.getAllUnlocks lets
     * propagate.
     */
    public Assignment getAssignmentFromName(String name) {
        for (Map.Entry<String, AssignmentGroup> assignmentGroupEntry : this.assignments.entrySet()) {
            AssignmentGroup group = assignmentGroupEntry.getValue();
            for (Map.Entry<String, Assignment> assignmentEntry : group.assignments.entrySet()) {
                Assignment assignment = assignmentEntry.getValue();
                if (assignment.name.equalsIgnoreCase(name)) {
                    return assignment;
                }
            }
        }

        throw new IllegalArgumentException(String.format("'%s' is not a valid assignment", name));
    }

    private static final long serialVersionUID = 42;
    public Scores scores;
    public GlobalScore global;
    public Kits kits;
    public Map<String, Equipment> equipment;
    public Map<String, AssignmentGroup> assignments;
    public Map<String, VehicleCategory> vehcats;
    public Map<String, Weapon> weapons;
    public Map<String, Vehicle> vehicles;
    public Map<String, Medal> medals;
    public Map<String, Ribbon> ribbons;
    public Map<String, Specialization> specializations;
}
