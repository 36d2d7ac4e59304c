package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Stand-in: the damage sources of a level, with the vanilla tags of each type. */
public class DamageSources {
    private static final DamageType PLAYER_ATTACK = type("player");
    private static final DamageType MOB_ATTACK = type("mob");
    private static final DamageType GENERIC = type("generic", DamageTypeTags.BYPASSES_ARMOR);
    private static final DamageType GENERIC_KILL = type("genericKill", DamageTypeTags.BYPASSES_ARMOR,
            DamageTypeTags.BYPASSES_RESISTANCE, DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypeTags.BYPASSES_ENCHANTMENTS);
    private static final DamageType MAGIC = type("magic", DamageTypeTags.BYPASSES_ARMOR);
    private static final DamageType ON_FIRE = type("onFire", DamageTypeTags.BYPASSES_ARMOR);

    @SafeVarargs
    private static DamageType type(String id, TagKey<DamageType>... tags) {
        return new DamageType(id, Set.of(tags));
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob, mob);
    }

    /**
     * Each call here builds a new source, whereas the game hands back one instance per
     * DamageSources for generic, genericKill, magic and onFire.
     */
    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }

    public DamageSource genericKill() {
        return new DamageSource(GENERIC_KILL, null, null);
    }

    public DamageSource magic() {
        return new DamageSource(MAGIC, null, null);
    }

    public DamageSource onFire() {
        return new DamageSource(ON_FIRE, null, null);
    }
}
