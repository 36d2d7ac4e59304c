/*
 * Decides whether an entity wears the Evvenia chestplate. It checks the vanilla chest slot first
 * and falls back to Curios "body" slots only when Curios is loaded. Both methods treat a null
 * entity as not equipped.
 */
package net.evvenia.compat;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.evvenia.init.EvveniaItems;

/**
 * Looks for the Evvenia chestplate while keeping Curios behind a loaded-mod check.
 */
public final class EvveniaEquipment {
    private EvveniaEquipment() {
    }

    public static boolean isEquipped(LivingEntity entity) {
        if (entity == null) {
            return false;
        }

        if (entity.getItemBySlot(EquipmentSlot.CHEST).is(EvveniaItems.EVVENIA_CHESTPLATE.get())) {
            return true;
        }

        return ModList.get().isLoaded("curios") && CuriosCompat.isEquipped(entity);
    }

    public static ItemStack findEquipped(LivingEntity entity) {
        if (entity == null) {
            return ItemStack.EMPTY;
        }

        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        if (chest.is(EvveniaItems.EVVENIA_CHESTPLATE.get())) {
            return chest;
        }

        // A chest-slot chestplate is returned ahead of any Curios copy, so when both are worn,
        // callers get the vanilla-slot stack.
        return ModList.get().isLoaded("curios") ? CuriosCompat.findEquipped(entity) : ItemStack.EMPTY;
    }
}
