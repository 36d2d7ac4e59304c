/*
 * Registers one armor material, "evvenia", whose defense values come from the per-type map built
 * by defense(). Besides defense it sets enchantability 18, the iron equip sound, redstone as the
 * repair ingredient, two texture layers and toughness 2.0 with no knockback resistance.
 */
package net.evvenia.init;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EvveniaArmorMaterials {
    public static final DeferredRegister<ArmorMaterial> REGISTRY =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "evvenia");

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> EVVENIA =
            REGISTRY.register("evvenia", () -> new ArmorMaterial(
                    defense(),
                    18,
                    SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(Items.REDSTONE),
                    List.of(
                            new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("evvenia", "evvenia")),
                            new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("evvenia", "evvenia_cyan"))
                    ),
                    2.0F,
                    0.0F
            ));

    /**
     * Fills every ArmorItem.Type with 0 first so each type has an entry, then raises only the
     * chestplate to 8; a helmet of this material would give 0 defense.
     */
    private static EnumMap<ArmorItem.Type, Integer> defense() {
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            defense.put(type, 0);
        }
        defense.put(ArmorItem.Type.CHESTPLATE, 8);
        return defense;
    }
}
