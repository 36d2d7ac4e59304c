/*
 * Checks the mod's registered data in a fresh world: the creative tab and its items, the
 * chestplate's stats, tooltip and repair ingredient, and the advancements. The first test builds
 * the tab and reads the items and properties directly. The second posts crafting events on the
 * NeoForge bus, then reads the shown messages and the server's loaded advancements.
 */
package net.evvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.evvenia.init.EvveniaArmorMaterials;
import net.evvenia.init.EvveniaItems;
import net.evvenia.init.EvveniaModItems;
import org.junit.jupiter.api.Test;

class DataTest {
    @Test
    void theTabListsTheFiveItemsAndTheChestplateIsAsSpecified() throws Exception {
        TestGame.start();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("evvenia", "evvenia_ct"));
        // getDisplayItems reflects the tab only after buildContents has run.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        assertEquals("Evvenia", tab.getDisplayName().getString());
        assertEquals(EvveniaItems.EVVENIA_CHESTPLATE.get(), tab.getIconItem().getItem());
        // List equality also checks order, so the five items must appear in exactly this sequence.
        assertEquals(List.of("Evvenia", "Neural Circuit", "Heat Sink", "Servo Bundle", "Militech Canto MK.6"),
                tab.getDisplayItems().stream().map(stack -> stack.getHoverName().getString()).toList());
        ArmorItem chestplate = EvveniaItems.EVVENIA_CHESTPLATE.get();
        assertTrue(chestplate.getRarity() == Rarity.RARE && chestplate.isFireResistant());
        // Durability 592 and defence 8 are compared as one list so a failure shows both values.
        assertEquals(List.of(592, 8), List.of(chestplate.getMaxDamage(), chestplate.getDefense()));
        assertEquals(2.0F, chestplate.getToughness());
        assertTrue(EvveniaArmorMaterials.EVVENIA.get().repairIngredient().get().test(new ItemStack(Items.REDSTONE)));
        List<Component> tooltip = new ArrayList<>();
        // An empty tooltip context and the normal flag show that these two lines need no world and
        // no advanced tooltips.
        chestplate.appendHoverText(new ItemStack(chestplate), Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("Press Z to activate", "Overuse becomes dangerous"), tooltip.stream().map(Component::getString).toList());
    }

    @Test
    void craftingTheCantoAwardsItsAdvancementOnceAndEveryAwardedOneExists() throws Exception {
        ServerPlayer dev = TestGame.start();
        ItemStack canto = new ItemStack(EvveniaModItems.MILITECH_CANTO_MK_6.get());
        // The same craft is posted twice, but only one announcement may appear, so the advancement
        // is granted once and a repeat craft stays silent.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(dev, canto));
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(dev, canto));
        assertEquals(List.of("Dev has made the advancement [Netrunner]"), TestGame.shown());
        // Maps each advancement path under "evvenia/" to one criterion name it must contain.
        Map<String, String> awarded = Map.ofEntries(Map.entry("craft_evvenia", "crafted_evvenia"), Map.entry("activate_evvenia", "activated_evvenia"),
                Map.entry("water_runner", "ran_on_water"), Map.entry("evvenia_duel", "killed_evvenia_wearer"),
                Map.entry("survive_ten_uses", "survived_ten_uses"), Map.entry("redline_execution", "overloaded_evvenia_kill"),
                Map.entry("sleep_reset", "slept_off_usage"), Map.entry("craft_canto", "crafted_canto"),
                Map.entry("first_quickhack", "uploaded_quickhack"), Map.entry("cyberware_shutdown", "disabled_cyberware"),
                Map.entry("blackwall_execution", "killed_with_blackwall"));
        awarded.forEach((path, criterion) -> {
            var advancement = dev.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("evvenia", "evvenia/" + path));
            // A title still starting with "advancements." would be an untranslated key shown
            // as-is, so each title must resolve to real text.
            assertTrue(advancement != null && advancement.criteria().contains(criterion) && !advancement.title().getString().startsWith("advancements."), path);
        });
    }
}
