/*
 * Finds an equipped Canto stack. It checks the entity's offhand first and then, only when Curios
 * is loaded, the Curios "cyberdeck" slots through CuriosCompat.findCanto. isEquipped is simply a
 * non-empty result from that same search.
 */
package net.evvenia.compat;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.evvenia.init.EvveniaModItems;

/**
 * Checks for a Militech Canto MK.6 in either the offhand or a Curios slot.
 */
public final class CantoEquipment {
    private CantoEquipment() {
    }

    public static boolean isEquipped(LivingEntity entity) {
        return !findEquipped(entity).isEmpty();
    }

    public static ItemStack findEquipped(LivingEntity entity) {
        if (entity == null) {
            return ItemStack.EMPTY;
        }

        ItemStack offhand = entity.getItemBySlot(EquipmentSlot.OFFHAND);
        if (offhand.is(EvveniaModItems.MILITECH_CANTO_MK_6.get())) {
            return offhand;
        }

        // Checking for the loaded mod first keeps CuriosCompat and its Curios types untouched when
        // Curios is absent.
        return ModList.get().isLoaded("curios") ? CuriosCompat.findCanto(entity) : ItemStack.EMPTY;
    }
}
