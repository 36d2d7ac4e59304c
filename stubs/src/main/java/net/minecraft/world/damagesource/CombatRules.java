package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in: the game's armour and protection formulas. */
public final class CombatRules {
    private CombatRules() {
    }

    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float effectiveArmor = Mth.clamp(armor - damage / toughnessFactor, armor * 0.2F, 20.0F);
        // Ignores entity and source, where the game lets weapon enchantments change armour.
        return damage * (1.0F - effectiveArmor / 25.0F);
    }

    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        return damage * (1.0F - Mth.clamp(protection, 0.0F, 20.0F) / 25.0F);
    }
}
