package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

/** Stand-in: a stack found in a curios slot. */
public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
