/*
 * Plain item with default properties and no behavior of its own.
 */
package net.evvenia.init;

import net.minecraft.world.item.Item;

public class ServoBundleItem extends Item {
    public ServoBundleItem() {
        super(new Item.Properties());
    }
}
