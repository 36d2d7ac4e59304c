/*
 * Grants the mod's advancements for Canto actions. A crafting listener fires when a server player
 * crafts the MILITECH_CANTO_MK_6 item, and three public hooks let other code report an upload, a
 * cyberware shutdown or a Blackwall kill. Every path goes through award, which looks the
 * advancement up on the server and grants one named criterion.
 */
package net.evvenia.canto;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.evvenia.init.EvveniaModItems;

@EventBusSubscriber(modid = "evvenia")
public final class CantoAdvancements {
    private CantoAdvancements() {}

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        // Only a ServerPlayer passes the pattern match, so a craft reported for any other player
        // type awards nothing.
        if (event.getEntity() instanceof ServerPlayer player && event.getCrafting().is(EvveniaModItems.MILITECH_CANTO_MK_6.get()))
            award(player, "craft_canto", "crafted_canto");
    }

    /**
     * Each hook pairs one advancement path with the criterion name that award grants within it.
     */
    public static void firstUpload(ServerPlayer player) { award(player, "first_quickhack", "uploaded_quickhack"); }
    public static void cyberwareShutdown(ServerPlayer player) { award(player, "cyberware_shutdown", "disabled_cyberware"); }
    public static void blackwallKill(ServerPlayer player) { award(player, "blackwall_execution", "killed_with_blackwall"); }

    private static void award(ServerPlayer player, String path, String criterion) {
        // Advancement ids take the form evvenia:evvenia/<path>. An unknown id is skipped
        // quietly rather than failing.
        AdvancementHolder advancement = player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("evvenia", "evvenia/" + path));
        if (advancement != null) player.getAdvancements().award(advancement, criterion);
    }
}
