/*
 * Registers the Canto Mk 6 item in a second deferred item register for the same namespace, which
 * must be attached to the event bus separately from EvveniaItems.REGISTRY.
 */
package net.evvenia.init;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.evvenia.item.MilitechCantoMk6Item;

public class EvveniaModItems {
    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("evvenia");

    public static final DeferredItem<Item> MILITECH_CANTO_MK_6 =
            REGISTRY.register("militech_canto_mk_6", MilitechCantoMk6Item::new);
}
