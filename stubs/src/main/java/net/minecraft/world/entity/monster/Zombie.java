package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Stand-in: the zombie, a hostile mob with 20 health, 2 armour, speed 0.23 and 3 attack damage. */
public class Zombie extends Mob {
    /**
     * Daylight burning, baby variants and calls for reinforcements are absent in this stub, unlike
     * Minecraft's zombie.
     */
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        getAttribute(Attributes.ARMOR).setBaseValue(2.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.23);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0);
    }

    @Override
    protected boolean isHostile() {
        return true;
    }
}
