/*
 * Plain item with default properties and no behavior of its own.
 */
package net.evvenia.item;

import net.minecraft.world.item.Item;

/**
 * 散热片物品，无其他功能。
 */
public class HeatSinkItem extends Item {
    public HeatSinkItem() {
        super(new Item.Properties());
    }
}
