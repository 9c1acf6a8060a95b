/* Stand-in for the Groundworks base mod's material mix: units per material id, written for this project's build. */
package com.brileria.groundworks.api.material;

import java.util.Arrays;

public final class GranularComposition {
    private int[] units = new int[0];

    public void add(GranularMaterial material, int amount) {
        if (material.id() >= units.length) {
            units = Arrays.copyOf(units, material.id() + 1);
        }
        units[material.id()] += amount;
    }

    public int unitsOf(int id) {
        return id >= 0 && id < units.length ? units[id] : 0;
    }

    public int total() {
        return Arrays.stream(units).sum();
    }

    public boolean isEmpty() {
        return total() <= 0;
    }

    /** Index = material id. */
    public int[] toArray() {
        return units.clone();
    }

    public void clear() {
        units = new int[0];
    }

    /** Takes amount units out in proportion to each material's share, the rounding going to the largest shares first. */
    public GranularComposition removeProportional(int amount) {
        GranularComposition removed = new GranularComposition();
        int total = total();
        amount = Math.min(amount, total);
        if (amount <= 0) {
            return removed;
        }
        int[] taken = new int[units.length];
        int assigned = 0;
        for (int id = 0; id < units.length; id++) {
            taken[id] = (int) ((long) units[id] * amount / total);
            assigned += taken[id];
        }
        while (assigned < amount) {
            int best = -1;
            for (int id = 0; id < units.length; id++) {
                if (units[id] > taken[id] && (best < 0 || units[id] - taken[id] > units[best] - taken[best])) {
                    best = id;
                }
            }
            taken[best]++;
            assigned++;
        }
        removed.units = taken;
        for (int id = 0; id < units.length; id++) {
            units[id] -= taken[id];
        }
        return removed;
    }
}
