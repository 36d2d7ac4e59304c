package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

/** Stand-in: a count of an item with its damage. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        // Null for an empty stack here; vanilla gives Items.AIR.
        return isEmpty() ? null : item;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int value) {
        count = value;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public void grow(int amount) {
        count += amount;
    }

    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getMaxStackSize();
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : item.getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int value) {
        // Clamped only below zero here; vanilla also caps it at the maximum damage.
        damage = Math.max(0, value);
    }

    /** Wear from use: the item's damageItem hook decides the amount, and the stack breaks at its maximum. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity.level().isClientSide() || entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        amount = item.damageItem(this, amount, entity, broken -> { });
        if (amount <= 0) {
            return;
        }
        setDamageValue(damage + amount);
        // Breaking only shrinks the stack and updates the slot here; vanilla also plays the
        // entity's break effects.
        if (damage >= getMaxDamage()) {
            shrink(1);
            if (slot != null) {
                entity.setItemSlot(slot, isEmpty() ? EMPTY : this);
            }
        }
    }

    public Rarity getRarity() {
        return isEmpty() ? Rarity.COMMON : item.getRarity();
    }

    public Component getHoverName() {
        return isEmpty() ? Component.literal("Air") : Component.translatable(item.getDescriptionId());
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + item + (damage > 0 ? " (damage " + damage + "/" + getMaxDamage() + ")" : "");
    }
}
