/* Stand-in for Minecraft's integer block position, written for this project's build. */
package net.minecraft.core;

public final class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block that holds the given point. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos below(int distance) {
        return offset(0, -distance, 0);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    /**
     * This gives "x y z", while Minecraft's BlockPos prints a labelled form such as BlockPos{x=1,
     * y=2, z=3}.
     */
    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
