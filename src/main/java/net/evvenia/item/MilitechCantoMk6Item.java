package net.evvenia.item;

import net.minecraft.world.item.Item;

/**
 * The Militech Canto MK.6 cyberdeck. Quickhacks run while it sits in the offhand or a Curios
 * cyberdeck slot; the item itself has no behaviour.
 */
public class MilitechCantoMk6Item extends Item {
    /**
     * Default properties only: stacks to 64 and has no durability.
     */
    public MilitechCantoMk6Item() {
        super(new Item.Properties());
    }
}
