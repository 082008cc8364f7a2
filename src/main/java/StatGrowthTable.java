/**
 * Holds level, exp, gold and point counters, all set to zero by the constructor, plus a
 * thirteen-row table of two-integer rows whose first row is all zeros.
 */
public final class StatGrowthTable {
    public StatGrowthTable() {
        this.growthTable = new int[][]{
            new int[2],
            {0, 3},
            {0, 10},
            {0, 15},
            {2, 20},
            {5, 22},
            {9, 20},
            {13, 15},
            {16, 10},
            {18, 3},
            {20, 0},
            {22, -5},
            {24, -10}
        };
        this.level = 0;
        this.exp = 0;
        this.point = 0;
        this.gold = 0;
    }

    int level;
    int exp;
    int gold;
    int point;
    int[][] growthTable;
}
