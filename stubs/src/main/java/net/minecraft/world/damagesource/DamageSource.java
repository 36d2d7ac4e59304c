package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** Stand-in: what dealt a hit, and who caused it. */
public class DamageSource {
    private final DamageType type;
    private final Entity causingEntity;

    /**
     * directEntity is discarded; the game's DamageSource keeps it.
     */
    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.tags().contains(tag);
    }

    public DamageType type() {
        return type;
    }

    public Entity getEntity() {
        return causingEntity;
    }
}
