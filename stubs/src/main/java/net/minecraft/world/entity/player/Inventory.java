package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Stand-in: 36 main slots, then the four armour slots (feet to head) and the offhand, 41 in all. */
public class Inventory {
    public static final int MAIN = 36;
    private final ItemStack[] slots = new ItemStack[41];
    public int selected;

    public Inventory() {
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    /** Merges into matching stacks, then the first free main slot; false when nothing fits. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < MAIN && !stack.isEmpty(); slot++) {
            ItemStack held = slots[slot];
            // Stacks merge when the item alone matches, with no check of components. The selected
            // slot and the offhand get no first pick, unlike Minecraft's inventory.
            if (!held.isEmpty() && held.getItem() == stack.getItem() && held.getCount() < held.getMaxStackSize() && !held.isDamageableItem()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < MAIN && !stack.isEmpty(); slot++) {
            if (slots[slot].isEmpty()) {
                slots[slot] = stack.copy();
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    public List<ItemStack> removeAll() {
        List<ItemStack> taken = new ArrayList<>();
        for (int slot = 0; slot < slots.length; slot++) {
            if (!slots[slot].isEmpty()) {
                taken.add(slots[slot]);
                slots[slot] = ItemStack.EMPTY;
            }
        }
        return taken;
    }

    public void replaceWith(Inventory other) {
        for (int slot = 0; slot < slots.length; slot++) {
            slots[slot] = other.slots[slot].copy();
        }
        selected = other.selected;
    }

    /**
     * This stub's body is empty, while Minecraft's inventory bumps a change counter here.
     */
    public void setChanged() {
    }
}
