package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** Stand-in: the attributes the host and the mod use. */
public final class Attributes {
    /**
     * Only five attributes exist in this stub, while Minecraft defines many more; the bounds shown
     * match the game's.
     */
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("max_health", 20.0, 1.0, 1024.0));
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("armor", 0.0, 0.0, 30.0));
    public static final Holder<Attribute> ARMOR_TOUGHNESS = Holder.direct(new Attribute("armor_toughness", 0.0, 0.0, 20.0));
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute("movement_speed", 0.7, 0.0, 1024.0));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute("attack_damage", 2.0, 0.0, 2048.0));

    private Attributes() {
    }
}
