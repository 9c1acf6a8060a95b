/*
 * Splits a number of material units across a square grid of ground offsets around a centre, using
 * one of three precomputed weighted layouts for radius 1, 2 or 3. Each layout lists the centre
 * first, then each square ring outward. Cells nearer the centre get larger weights, and each
 * layout's total weight is cached beside it. distributePileUnits gives each cell its floor share
 * of the units, then hands the rounding remainder out round-robin from a caller-chosen start
 * index.
 */
package com.brileria.groundworksdumptruck.vehicle;

public final class DumpTruckPileDistribution {
    /**
     * Static fields initialise top to bottom, so each total must stay after its layout. Totals: R1
     * = 24 + 8×10 = 104, R2 = 23 + 8×16 + 16×9 = 295, R3 = 295 + 24×2 = 343.
     */
    public static final PileOffset[] PILE_LAYOUT_R1 = createPileLayout(1);
    public static final int PILE_TOTAL_WEIGHT_R1 = computeTotalWeight(PILE_LAYOUT_R1);
    public static final PileOffset[] PILE_LAYOUT_R2 = createPileLayout(2);
    public static final int PILE_TOTAL_WEIGHT_R2 = computeTotalWeight(PILE_LAYOUT_R2);
    public static final PileOffset[] PILE_LAYOUT_R3 = createPileLayout(3);
    public static final int PILE_TOTAL_WEIGHT_R3 = computeTotalWeight(PILE_LAYOUT_R3);

    private DumpTruckPileDistribution() {
    }

    /**
     * Any radius other than 2 or 3, including 0 and negatives, falls back to radius 1.
     */
    public static PileOffset[] getLayoutForRadius(int radius) {
        return switch (radius) {
            case 2 -> PILE_LAYOUT_R2;
            case 3 -> PILE_LAYOUT_R3;
            default -> PILE_LAYOUT_R1;
        };
    }

    public static int getTotalWeightForRadius(int radius) {
        return switch (radius) {
            case 2 -> PILE_TOTAL_WEIGHT_R2;
            case 3 -> PILE_TOTAL_WEIGHT_R3;
            default -> PILE_TOTAL_WEIGHT_R1;
        };
    }

    /**
     * The long cast keeps totalUnits × weight from overflowing int. Example: 10 units on R1 give
     * the centre 10×24/104 = 2 and each ring cell 0, leaving 8. With startIndex 0, indices 0 to 7
     * get one more each, ending as centre 3, seven ring cells 1 and the last cell 0. Each cell
     * loses less than one unit to flooring, so the remainder is smaller than the layout length and
     * no cell gets two extra units.
     */
    public static int[] distributePileUnits(int totalUnits, PileOffset[] layout, int totalWeight, int startIndex) {
        int[] allocations = new int[layout.length];
        if (totalUnits <= 0) {
            return allocations;
        }
        int assigned = 0;
        for (int index = 0; index < layout.length; index++) {
            int amount = (int) ((long) totalUnits * layout[index].weight() / totalWeight);
            allocations[index] = amount;
            assigned += amount;
        }
        // Hand out the rounding remainder one unit at a time, starting at startIndex.
        int remainder = totalUnits - assigned;
        // floorMod keeps a negative or oversized startIndex inside the array.
        int cursor = Math.floorMod(startIndex, layout.length);
        for (int index = 0; index < remainder; index++) {
            allocations[(cursor + index) % layout.length]++;
        }
        return allocations;
    }

    /**
     * Fills exactly (2r+1)² slots because ring r holds 8r cells. Rows run by z, then x, within
     * each ring.
     */
    private static PileOffset[] createPileLayout(int maxRadius) {
        int side = maxRadius * 2 + 1;
        PileOffset[] layout = new PileOffset[side * side];
        int index = 0;
        for (int r = 0; r <= maxRadius; r++) {
            int weight = switch (r) {
                case 0 -> maxRadius == 1 ? 24 : 23;
                case 1 -> maxRadius == 1 ? 10 : 16;
                case 2 -> 9;
                default -> 2;
            };
            for (int z = -r; z <= r; z++) {
                for (int x = -r; x <= r; x++) {
                    // Chebyshev distance equal to r selects only the cells on the square ring's
                    // border.
                    if (Math.max(Math.abs(x), Math.abs(z)) == r) {
                        layout[index++] = new PileOffset(x, z, weight);
                    }
                }
            }
        }
        return layout;
    }

    private static int computeTotalWeight(PileOffset[] layout) {
        int sum = 0;
        for (PileOffset pile : layout) {
            sum += pile.weight();
        }
        return sum;
    }

    public record PileOffset(int x, int z, int weight) {
    }
}
