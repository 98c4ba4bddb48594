/*
 * Runs a computer-controlled battle side. The constructor sets starting gold by difficulty and
 * builds a table of gold bands, candidate build ids and roll weights. Each update call makes one
 * decision. In phases 0 and 1 it starts random towers and units according to spawnCount,
 * aliveCount and unitCap. In phase 2 it makes a weighted choice among the candidates of the gold
 * band that current gold falls in, and every phase 2 path ends in resetSpawn(1). After the
 * decision, update starts a repair whenever hp is below maximum and reports result 0 once hp
 * reaches zero, except when the phase 1 path returns early.
 */
package cn.valnevel.app;

import java.util.Random;

public final class AiOpponent extends Battle {
    private Random random = new Random();
    /**
     * One candidate list per gold band. Each entry plus 27 is matched against a building's command
     * value, and the same index in weights gives that entry's chance.
     */
    private int[][] routes = new int[7][];
    private int[][] weights = new int[7][];
    /**
     * Lower bounds of the gold bands: band i covers thresholds[i] up to but not including
     * thresholds[i + 1], and the last bound caps band 6.
     */
    private int[] thresholds;

    public AiOpponent(int difficulty) {
        super(1);
        // Difficulty 0, 1 and 2 start with 300, 500 and 800 gold; any other value leaves gold
        // untouched here.
        if (difficulty == 0) {
            gold = 300;
        } else if (difficulty == 1) {
            gold = 500;
        } else if (difficulty == 2) {
            gold = 800;
        }

        routes[0] = new int[] { 0 };
        routes[1] = new int[] { 1, 0 };
        routes[2] = new int[] { 2, 1, 0 };
        routes[3] = new int[] { 5, 2, 1, 0 };
        routes[4] = new int[] { 3, 5, 2, 1, 0 };
        routes[5] = new int[] { 4, 3, 5, 2, 1, 0 };
        routes[6] = new int[] { 6, 4, 3, 5, 2, 1, 0 };

        weights[0] = new int[] { 100 };
        weights[1] = new int[] { 70, 30 };
        weights[2] = new int[] { 45, 30, 25 };
        // A weight of 0 gives its entry an empty roll range in pickWeighted, so that entry is not
        // chosen while its weight stays 0.
        weights[3] = new int[] { 75, 25, 5, 0 };
        weights[4] = new int[] { 60, 25, 15, 0, 0 };
        weights[5] = new int[] { 65, 20, 10, 5, 0, 0 };
        weights[6] = new int[] { 70, 15, 10, 5, 0, 0, 0 };

        // For example, gold 75 falls in band 2 (60 to 99) and gold 250 in band 6, while gold below
        // 20 matches no band.
        thresholds = new int[] { 20, 30, 60, 100, 120, 180, 220, Integer.MAX_VALUE };
    }

    public final void update() {
        // aiPhase chooses the behaviour for this update; other values only run the repair and defeat
        // checks below.
        switch (aiPhase) {
            // Until unlocked[0] is set, only the first tower is started. After that, while
            // spawnCount is under 3, a random unit is tried when under unitCap, followed by a
            // random tower unless the unit start returned 6; from spawnCount 3 on, the counter is
            // reset.
            case 0:
                if (!unlocked[0]) {
                    typeAt(0);
                } else if (spawnCount < 3) {
                    if (aliveCount < unitCap) {
                        if (randomType(-1) != 6) {
                            typeAt(-1);
                        }
                    } else {
                        typeAt(-1);
                    }
                } else {
                    resetSpawn(1);
                }
                break;
            case 1:
                // A result of 6 from the tower start leaves update at once, so this call skips the
                // repair and defeat checks.
                if (typeAt(-1) == 6) {
                    return;
                }
                // Only a spawnCount of exactly 4 resets; any other count tries one random unit
                // while under unitCap.
                if (spawnCount != 4) {
                    if (aliveCount < unitCap) {
                        randomType(-1);
                    }
                } else {
                    resetSpawn(1);
                }
                break;
            case 2:
                // The roll runs from 1 to 100. A roll of 80 or higher (21 of the 100 values)
                // starts a random tower and skips the weighted choice.
                if (Math.abs(random.nextInt() % 100) + 1 >= 80) {
                    typeAt(-1);
                    resetSpawn(1);
                    break;
                }

                int targetRange = -1;
                // Every band is tested, but since bands do not overlap, at most one sets
                // targetRange.
                for (int index = 0; index < thresholds.length; index++) {
                    if (gold >= thresholds[index] && gold < thresholds[index + 1]) {
                        targetRange = index;
                    }
                }

                if (targetRange == -1) {
                    resetSpawn(1);
                    break;
                }

                int result = -1;
                int slot = Math.abs(random.nextInt() % 100) + 1;
                int selectedIndex = pickWeighted(weights[targetRange], slot);
                // The route entry plus 27 is the command value searched for in sortedTowers; null
                // means no building has it.
                Building building = findUnit(routes[targetRange][selectedIndex] + 27);

                // By precedence this reads as (building found and its start returned non-zero) or
                // a coin flip. So a missing building, or a start returning 0, still retries about
                // half the time, with result left at -1 or 0 respectively.
                if (building != null && (result = building.startBuilding()) != 0
                        || Math.abs(random.nextInt() % 2) != 0) {
                    // A start result of 6 ends the choice without any retry.
                    if (result != 6) {
                        int[] currentWeights = weights[targetRange];
                        int[] currentRoute = routes[targetRange];

                        // Retry with the failed choice removed and its weight moved to the first entry.
                        for (int index = 0; index < currentWeights.length - 1; index++) {
                            // The loop bound shrinks with the arrays while index grows, so a list
                            // of n entries gets n/2 retries rounded down: 3 for the seven-entry
                            // band 6 and none for band 0.
                            int[] nextWeights = new int[currentWeights.length - 1];
                            int[] nextRoute = new int[currentWeights.length - 1];
                            int writeIndex = 0;
                            for (int cursor = 0; cursor < currentWeights.length; cursor++) {
                                if (cursor != selectedIndex) {
                                    nextWeights[writeIndex] = currentWeights[cursor];
                                    nextRoute[writeIndex] = currentRoute[cursor];
                                    writeIndex++;
                                }
                            }

                            // Moving the removed weight here keeps the total, so a 1 to 100 roll
                            // still lands. For example, {45, 30, 25} with index 0 removed becomes
                            // {30, 25}, then {75, 25}.
                            nextWeights[0] += currentWeights[selectedIndex];
                            slot = Math.abs(random.nextInt() % 100) + 1;
                            selectedIndex = pickWeighted(nextWeights, slot);
                            Building chosen = findUnit(nextRoute[selectedIndex] + 27);

                            // Only a start result of 6 stops retrying; a missing building or any
                            // other result goes on with the shrunken lists.
                            if (chosen != null && chosen.startBuilding() == 6) {
                                break;
                            }

                            currentWeights = nextWeights;
                            currentRoute = nextRoute;
                        }
                    }
                }
                resetSpawn(1);
                break;
        }

        // Repair is started on every update while hp is below maximum, whatever the phase did.
        if (currentHp < maxHp) {
            startRepair();
        }

        // Because this check runs on every update that gets here, showResult(0) is called again on
        // each later update while hp stays at or below zero.
        if (currentHp <= 0) {
            GameCanvas.instance.showResult(0);
        }
    }

    /**
     * Starts the tower at the given index in towers, or at a random index when index is negative,
     * and returns startBuilding's result; an index above towers.size() returns 0 without starting
     * anything.
     */
    private int typeAt(int index) {
        int distance = index;
        if (distance > towers.size()) {
            return 0;
        }
        if (distance < 0) {
            // The absolute value of nextInt % size gives an index from 0 to size - 1.
            distance = Math.abs(random.nextInt() % towers.size());
        }
        Building building = (Building)towers.elementAt(distance);
        return building.startBuilding();
    }

    /**
     * Starts a randomly chosen building from sortedTowers and returns its startBuilding result;
     * the parameter is never read.
     */
    private int randomType(int unused) {
        if (-1 > soldiers.size()) {
            return 0;
        }
        int index = Math.abs(random.nextInt() % sortedTowers.size());
        Building building = (Building)sortedTowers.elementAt(index);
        return building.startBuilding();
    }

    /**
     * Linear search of sortedTowers for the first building whose command equals unitId, returning
     * null when none match.
     */
    private Building findUnit(int unitId) {
        for (int index = 0; index < sortedTowers.size(); index++) {
            Building building = (Building)sortedTowers.elementAt(index);
            if (building.command == unitId) {
                return building;
            }
        }
        return null;
    }

    /**
     * Walks values from the last entry back to the first, giving each entry the rolls just above
     * the previous running sum. For {45, 30, 25}, rolls 1-25 pick index 2, 26-55 pick index 1 and
     * 56-100 pick index 0. A roll above the total, or an empty array, returns 0.
     */
    private static int pickWeighted(int[] values, int roll) {
        int chosen = 0;
        int accumulator = 0;
        int previous = 0;
        int index = values.length - 1;
        while (index >= 0) {
            accumulator += values[index];

            if (roll > previous && roll <= accumulator) {
                chosen = index;
                break;
            }

            previous = accumulator;
            index--;
        }
        return chosen;
    }
}
