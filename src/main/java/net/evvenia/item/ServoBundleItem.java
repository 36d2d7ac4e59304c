/*
 * Plain item with default properties and no behavior of its own.
 */
package net.evvenia.item;

import net.minecraft.world.item.Item;

/**
 * 伺服束物品，无其他功能。
 */
public class ServoBundleItem extends Item {
    public ServoBundleItem() {
        super(new Item.Properties());
    }
}
