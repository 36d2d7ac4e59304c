/*
 * Gives the mod container a config-screen factory that opens EvveniaConfigScreen, passing in the
 * screen it was opened from as the return target.
 */
package net.evvenia.client;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public class EvveniaClientConfig {

    public static void registerConfigScreen(ModContainer modContainer) {
        modContainer.registerExtensionPoint(
                IConfigScreenFactory.class,
                (container, parent) -> new EvveniaConfigScreen(parent)
        );
    }
}
