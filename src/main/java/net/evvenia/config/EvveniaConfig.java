/*
 * Defines the mod's config spec and turns stored values into game units. A static initializer
 * builds fourteen entries under one "evvenia" section into SPEC. The getters read the current
 * values, converting seconds to ticks at 20 per second and clamping the result.
 * cooldownTicksForUsage combines the base cooldown, growth mode, multiplier or add ticks, the cap
 * and the safe-usage switch into one cooldown. update overwrites all fourteen values and then
 * saves the spec.
 */
package net.evvenia.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tuning values for Evvenia. update() writes changed values back to disk.
 */
public class EvveniaConfig {
    /**
     * Built once in the static block. update calls save on it after setting every value.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Selects the growth formula used in cooldownTicksForUsage; MULTIPLY is the default.
     */
    public enum CooldownGrowthMode {
        MULTIPLY,
        ADD
    }

    private static final ModConfigSpec.DoubleValue EFFECT_DURATION_SECONDS;
    private static final ModConfigSpec.DoubleValue BASE_COOLDOWN_SECONDS;
    private static final ModConfigSpec.DoubleValue MAX_COOLDOWN_SECONDS;
    private static final ModConfigSpec.EnumValue<CooldownGrowthMode> COOLDOWN_GROWTH_MODE;
    private static final ModConfigSpec.DoubleValue COOLDOWN_MULTIPLIER;
    private static final ModConfigSpec.IntValue COOLDOWN_ADD_TICKS;
    private static final ModConfigSpec.IntValue MAX_SAFE_USAGE;
    private static final ModConfigSpec.IntValue USAGE_DECAY_SECONDS_WITHOUT_COOLDOWN;
    private static final ModConfigSpec.DoubleValue MOB_SPAWN_WITH_EVVENIA_CHANCE_PERCENT;
    private static final ModConfigSpec.IntValue MAX_AFTERIMAGES_PER_ENTITY;
    private static final ModConfigSpec.DoubleValue AFTERIMAGE_RENDER_DISTANCE;
    private static final ModConfigSpec.BooleanValue SAFE_USAGE_MECHANIC_ENABLED;
    private static final ModConfigSpec.BooleanValue INDESTRUCTIBLE;
    private static final ModConfigSpec.BooleanValue KEEP_ON_DEATH;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Every key lives under the "evvenia" section. This push must stay paired with the pop
        // before build().
        builder.push("evvenia");

        // The range is 0.5 to 120 seconds. At 20 ticks per second, the default 10.0 becomes 200
        // ticks in effectDurationTicks.
        EFFECT_DURATION_SECONDS = builder
                .comment("How long the real time stop part lasts, in seconds. The 0.5 second cyan charge happens before this.")
                .defineInRange("effectDurationSeconds", 10.0, 0.5, 120.0);
        BASE_COOLDOWN_SECONDS = builder
                .comment("Cooldown after the first use, in seconds.")
                .defineInRange("baseCooldownSeconds", 10.0, 0.0, 3600.0);
        // A value of 0 disables the cap because cooldownTicksForUsage applies the cap only when
        // the converted tick count is above zero. The default 600 seconds is 12000 ticks.
        MAX_COOLDOWN_SECONDS = builder
                .comment("Maximum cooldown after growth, in seconds. Default 600 is 10 minutes. Set to 0 to disable the cap.")
                .defineInRange("maximumCooldownSeconds", 600.0, 0.0, 86400.0);
        COOLDOWN_GROWTH_MODE = builder
                .comment("MULTIPLY uses base * multiplier^(usage - 1). ADD uses base + addTicks * (usage - 1).")
                .defineEnum("cooldownGrowthMode", CooldownGrowthMode.MULTIPLY);
        COOLDOWN_MULTIPLIER = builder
                .comment("Used when cooldownGrowthMode is MULTIPLY. Default 1.5 gives 10s, 15s, 22.5s.")
                .defineInRange("cooldownMultiplier", 1.5, 0.0, 100.0);
        COOLDOWN_ADD_TICKS = builder
                .comment("Used when cooldownGrowthMode is ADD. +100 ticks is +5 seconds per usage.")
                .defineInRange("cooldownAddTicks", 100, 0, 72000);
        MAX_SAFE_USAGE = builder
                .comment("Usage above this value gets the full dangerous drawbacks.")
                .defineInRange("maximumUsagesBeforeFullDrawbacks", 10, 1, 100);
        USAGE_DECAY_SECONDS_WITHOUT_COOLDOWN = builder
                .comment("After this many seconds without being active and without cooldown, usage goes down by 1.")
                .defineInRange("usageDecaySecondsWithoutCooldown", 240, 1, 86400);
        // Stored as a percent. mobSpawnWithEvveniaChance divides by 100, so the default 0.2
        // becomes a probability of 0.002.
        MOB_SPAWN_WITH_EVVENIA_CHANCE_PERCENT = builder
                .comment("Percent chance for a newly spawned mob with an empty chest slot to spawn with a Evvenia. 0.2 means 0.2%.")
                .defineInRange("mobSpawnWithEvveniaChancePercent", 0.2, 0.0, 100.0);
        MAX_AFTERIMAGES_PER_ENTITY = builder
                .comment("Maximum afterimages kept per Evvenia user or mob.")
                .defineInRange("maxAfterimagesPerEntity", 2400, 1, 10000);
        AFTERIMAGE_RENDER_DISTANCE = builder
                .comment("Client render distance for afterimages, in blocks.")
                .defineInRange("afterimageRenderDistance", 50.0, 1.0, 1024.0);
        // When false, cooldownTicksForUsage returns the base cooldown for every usage, and growth
        // and the cap are skipped.
        SAFE_USAGE_MECHANIC_ENABLED = builder
                .comment("Enables usage buildup, overuse drawbacks, usage decay, and cooldown growth. Disable this for simple base-cooldown Evvenia use.")
                .define("safeUsageMechanicEnabled", true);
        INDESTRUCTIBLE = builder
                .comment("Prevents the Evvenia from taking durability damage.")
                .define("indestructible", false);
        KEEP_ON_DEATH = builder
                .comment("Keeps only the Evvenia when its wearer dies, even when keepInventory is disabled.")
                .define("keepEvveniaOnDeath", false);

        builder.pop();
        SPEC = builder.build();
    }

    public static int effectDurationTicks() {
        return secondsToTicks(EFFECT_DURATION_SECONDS.getAsDouble());
    }

    public static double effectDurationSeconds() {
        return EFFECT_DURATION_SECONDS.getAsDouble();
    }

    public static int baseCooldownTicks() {
        return secondsToTicks(BASE_COOLDOWN_SECONDS.getAsDouble());
    }

    public static double baseCooldownSeconds() {
        return BASE_COOLDOWN_SECONDS.getAsDouble();
    }

    /**
     * With the defaults (base 200 ticks, MULTIPLY, multiplier 1.5), usage 3 gives 200 * 1.5^2 =
     * 450 ticks, which is 22.5 seconds and below the 12000-tick cap. In ADD mode with 100 add
     * ticks, usage 3 gives 200 + 100 * 2 = 400 ticks.
     */
    public static int cooldownTicksForUsage(int usage) {
        if (!safeUsageMechanicEnabled()) {
            return baseCooldownTicks();
        }
        // Usage of 0 or below counts as the first use, so the growth term is never negative and
        // the result is the base cooldown.
        int adjustedUsage = Math.max(1, usage);
        double cooldownTicks;
        if (COOLDOWN_GROWTH_MODE.get() == CooldownGrowthMode.ADD) {
            // Casting to double before multiplying keeps a large add-tick value times a large
            // usage from overflowing int.
            cooldownTicks = baseCooldownTicks() + (double) COOLDOWN_ADD_TICKS.getAsInt() * (adjustedUsage - 1);
        } else {
            // A multiplier below 1 shrinks the cooldown with each use. A multiplier of 0 gives the
            // base cooldown at usage 1, since 0^0 is 1, and 0 ticks at every later usage.
            cooldownTicks = baseCooldownTicks() * Math.pow(COOLDOWN_MULTIPLIER.getAsDouble(), adjustedUsage - 1);
        }

        int maximumCooldownTicks = maximumCooldownTicks();
        // maximumCooldownTicks is 0 when the setting is 0, and in that case no cap is applied.
        if (maximumCooldownTicks > 0) {
            cooldownTicks = Math.min(cooldownTicks, maximumCooldownTicks);
        }

        // This clamps to the range 0 to Integer.MAX_VALUE / 4. An overflowing pow result such as
        // 100^99 rounds to Long.MAX_VALUE, is limited to 536870911.75 and is cast to 536870911.
        return (int) Math.min(Integer.MAX_VALUE / 4.0, Math.max(0.0, Math.round(cooldownTicks)));
    }

    public static int maximumCooldownTicks() {
        return secondsToTicks(MAX_COOLDOWN_SECONDS.getAsDouble());
    }

    public static double maximumCooldownSeconds() {
        return MAX_COOLDOWN_SECONDS.getAsDouble();
    }

    public static int maximumSafeUsage() {
        return MAX_SAFE_USAGE.getAsInt();
    }

    public static CooldownGrowthMode cooldownGrowthMode() {
        return COOLDOWN_GROWTH_MODE.get();
    }

    public static double cooldownMultiplier() {
        return COOLDOWN_MULTIPLIER.getAsDouble();
    }

    public static int cooldownAddTicks() {
        return COOLDOWN_ADD_TICKS.getAsInt();
    }

    public static int usageDecayTicksWithoutCooldown() {
        // The largest allowed value, 86400 seconds, is 1,728,000 ticks, which fits in an int. The
        // default 240 seconds is 4800 ticks, and the result is never below 1 tick.
        return Math.max(1, USAGE_DECAY_SECONDS_WITHOUT_COOLDOWN.getAsInt() * 20);
    }

    public static int usageDecaySecondsWithoutCooldown() {
        return USAGE_DECAY_SECONDS_WITHOUT_COOLDOWN.getAsInt();
    }

    public static double mobSpawnWithEvveniaChancePercent() {
        return MOB_SPAWN_WITH_EVVENIA_CHANCE_PERCENT.getAsDouble();
    }

    public static double mobSpawnWithEvveniaChance() {
        return MOB_SPAWN_WITH_EVVENIA_CHANCE_PERCENT.getAsDouble() / 100.0;
    }

    public static int maxAfterimagesPerEntity() {
        return MAX_AFTERIMAGES_PER_ENTITY.getAsInt();
    }

    public static double afterimageRenderDistance() {
        return AFTERIMAGE_RENDER_DISTANCE.getAsDouble();
    }

    public static boolean safeUsageMechanicEnabled() {
        return SAFE_USAGE_MECHANIC_ENABLED.getAsBoolean();
    }

    public static boolean indestructible() {
        return INDESTRUCTIBLE.getAsBoolean();
    }

    public static boolean keepOnDeath() {
        return KEEP_ON_DEATH.getAsBoolean();
    }

    /**
     * Every value must be passed, even to change just one, because each entry is overwritten in
     * parameter order.
     */
    public static void update(double effectDurationSeconds, double baseCooldownSeconds, double maximumCooldownSeconds,
                              CooldownGrowthMode cooldownGrowthMode,
                              double cooldownMultiplier, int cooldownAddTicks, int maximumSafeUsage,
                              int usageDecaySecondsWithoutCooldown, double mobSpawnWithEvveniaChancePercent,
                              int maxAfterimagesPerEntity, double afterimageRenderDistance,
                              boolean safeUsageMechanicEnabled,
                              boolean indestructible, boolean keepOnDeath) {
        EFFECT_DURATION_SECONDS.set(effectDurationSeconds);
        BASE_COOLDOWN_SECONDS.set(baseCooldownSeconds);
        MAX_COOLDOWN_SECONDS.set(maximumCooldownSeconds);
        COOLDOWN_GROWTH_MODE.set(cooldownGrowthMode);
        COOLDOWN_MULTIPLIER.set(cooldownMultiplier);
        COOLDOWN_ADD_TICKS.set(cooldownAddTicks);
        MAX_SAFE_USAGE.set(maximumSafeUsage);
        USAGE_DECAY_SECONDS_WITHOUT_COOLDOWN.set(usageDecaySecondsWithoutCooldown);
        MOB_SPAWN_WITH_EVVENIA_CHANCE_PERCENT.set(mobSpawnWithEvveniaChancePercent);
        MAX_AFTERIMAGES_PER_ENTITY.set(maxAfterimagesPerEntity);
        AFTERIMAGE_RENDER_DISTANCE.set(afterimageRenderDistance);
        SAFE_USAGE_MECHANIC_ENABLED.set(safeUsageMechanicEnabled);
        INDESTRUCTIBLE.set(indestructible);
        KEEP_ON_DEATH.set(keepOnDeath);
        // Saving happens once, after all fourteen values are set, so one save writes the whole set
        // to disk.
        SPEC.save();
    }

    private static int secondsToTicks(double seconds) {
        // Rounds to the nearest tick: 0.5 seconds gives 10 ticks, and 0.03 seconds (0.6 ticks)
        // rounds to 1. Negative input clamps to 0, and huge input clamps to 536870911.
        return (int) Math.min(Integer.MAX_VALUE / 4.0, Math.max(0.0, Math.round(seconds * 20.0)));
    }
}
