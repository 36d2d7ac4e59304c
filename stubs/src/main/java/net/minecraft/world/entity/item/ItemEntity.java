package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in: a dropped stack lying in the level; it falls and despawns after five minutes. */
public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }

    public void setItem(ItemStack value) {
        stack = value;
    }

    @Override
    public Component getName() {
        return stack.getHoverName();
    }

    @Override
    public void tick() {
        super.tick();
        move(getDeltaMovement().add(0.0, -0.04, 0.0));
        setDeltaMovement(onGround ? Vec3.ZERO : getDeltaMovement().add(0.0, -0.04, 0.0).scale(0.98));
        // Nothing picks the stack up or merges it with nearby stacks, and there is no pickup
        // delay, unlike Minecraft's item entity.
        if (tickCount >= 6000) {
            discard();
        }
    }

    @Override
    public void syncFrom(Entity server) {
        super.syncFrom(server);
        stack = ((ItemEntity) server).stack;
    }
}
