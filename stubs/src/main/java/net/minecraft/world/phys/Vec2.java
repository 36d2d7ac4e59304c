package net.minecraft.world.phys;

/** Stand-in: a pitch (x) and yaw (y) pair. */
public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
