package net.minecraft.world.entity.ai.attributes;

/** Stand-in: a numeric trait of a living entity, within its bounds. */
public record Attribute(String name, double defaultValue, double min, double max) {
    public double sanitize(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }
}
