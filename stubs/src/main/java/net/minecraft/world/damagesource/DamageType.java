package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** Stand-in: a kind of damage with its tags. */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
