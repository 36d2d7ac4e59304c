/*
 * Registers one creative tab, evvenia_ct, that lists the mod's five items and shows the chestplate
 * as its icon. The title comes from a translation key, so its text lives in the language files.
 */
package net.evvenia.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EvveniaModTabs {
    public static final DeferredRegister<CreativeModeTab> REGISTRY =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "evvenia");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> EVVENIA_TAB =
            REGISTRY.register("evvenia_ct", () -> CreativeModeTab.builder()
                    .title(Component.translatable("item_group.evvenia.evvenia_ct"))
                    .icon(() -> new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get()))
                    .displayItems((parameters, output) -> {
                        // The lambdas call get() only when the tab is built or shown, after item
                        // registration, and the accept order is the order the items appear in the
                        // tab.
                        output.accept(EvveniaItems.EVVENIA_CHESTPLATE.get());
                        output.accept(EvveniaItems.NEURAL_CIRCUIT.get());
                        output.accept(EvveniaItems.HEAT_SINK.get());
                        output.accept(EvveniaItems.SERVO_BUNDLE.get());
                        output.accept(EvveniaModItems.MILITECH_CANTO_MK_6.get());
                    })
                    .build());
}
