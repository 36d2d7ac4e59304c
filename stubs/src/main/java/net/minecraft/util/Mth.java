package net.minecraft.util;

/** Stand-in: the game's math helpers. */
public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /**
     * Exact here; the game's sin and cos read a lookup table.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }
}
