/*
 * Plain item with default properties and no behavior of its own.
 */
package net.evvenia.item;

import net.minecraft.world.item.Item;

/**
 * 神经回路物品。
 */
public class NeuralCircuitItem extends Item {
    public NeuralCircuitItem() {
        super(new Item.Properties());
    }
}
