package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

/** Stand-in: the damage type tags the damage rules check. */
public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = TagKey.create("bypasses_armor");
    public static final TagKey<DamageType> BYPASSES_EFFECTS = TagKey.create("bypasses_effects");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = TagKey.create("bypasses_resistance");
    public static final TagKey<DamageType> BYPASSES_ENCHANTMENTS = TagKey.create("bypasses_enchantments");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.create("bypasses_invulnerability");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = TagKey.create("bypasses_cooldown");

    private DamageTypeTags() {
    }
}
