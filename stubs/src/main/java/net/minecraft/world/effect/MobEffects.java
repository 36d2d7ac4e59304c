package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** Stand-in: the vanilla effects the mod applies. */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = effect("speed", true);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = effect("slowness", false);
    public static final Holder<MobEffect> DIG_SLOWDOWN = effect("mining_fatigue", false);
    public static final Holder<MobEffect> WEAKNESS = effect("weakness", false);
    public static final Holder<MobEffect> JUMP = effect("jump_boost", true);
    public static final Holder<MobEffect> CONFUSION = effect("nausea", false);
    public static final Holder<MobEffect> BLINDNESS = effect("blindness", false);
    public static final Holder<MobEffect> DARKNESS = effect("darkness", false);
    /**
     * Glowing is neutral in the game; one boolean cannot say so, so it reads as not beneficial
     * here.
     */
    public static final Holder<MobEffect> GLOWING = effect("glowing", false);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = effect("resistance", true);

    private MobEffects() {
    }

    private static Holder<MobEffect> effect(String name, boolean beneficial) {
        return Holder.direct(new MobEffect(name, beneficial));
    }
}
