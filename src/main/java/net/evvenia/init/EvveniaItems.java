/*
 * Registers items in one deferred item register: three plain parts built from the item package and
 * a chestplate of the evvenia armor material. The chestplate adds two fixed tooltip lines and, on
 * each damage event, asks EvveniaConfig whether to ignore durability loss.
 */
package net.evvenia.init;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.evvenia.config.EvveniaConfig;
import net.evvenia.item.NeuralCircuitItem;

public class EvveniaItems {
    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("evvenia");

    /**
     * The constructor references serve as the suppliers the register expects, so each item object
     * is created only when registration runs.
     */
    public static final DeferredItem<Item> NEURAL_CIRCUIT = REGISTRY.register("neural_circuit", NeuralCircuitItem::new);
    public static final DeferredItem<Item> HEAT_SINK = REGISTRY.register("heat_sink", net.evvenia.item.HeatSinkItem::new);
    public static final DeferredItem<Item> SERVO_BUNDLE = REGISTRY.register("servo_bundle", net.evvenia.item.ServoBundleItem::new);

    /**
     * Durability is the chestplate's per-type base times 37, e.g. 16 × 37 = 592. The item
     * registers under the id "evvenia", which differs from the constant's name.
     */
    public static final DeferredItem<ArmorItem> EVVENIA_CHESTPLATE =
            REGISTRY.register("evvenia", () -> new ArmorItem(
                    EvveniaArmorMaterials.EVVENIA,
                    ArmorItem.Type.CHESTPLATE,
                    new Item.Properties()
                            .durability(ArmorItem.Type.CHESTPLATE.getDurability(37))
                            .rarity(Rarity.RARE)
                            .fireResistant()
            ) {
                @Override
                public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                    super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                    // These lines are literal text, not translation keys, so they show in English
                    // whatever the client language, and they follow any lines the superclass
                    // added.
                    tooltipComponents.add(Component.literal("Press Z to activate").withStyle(ChatFormatting.AQUA));
                    tooltipComponents.add(Component.literal("Overuse becomes dangerous").withStyle(ChatFormatting.RED));
                }

                // Returns the damage actually applied: 0 when the config flag is on, so the stack
                // never loses durability, otherwise the requested amount unchanged, e.g. 3 stays
                // 3.
                public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<Item> onBroken) {
                    return EvveniaConfig.indestructible() ? 0 : amount;
                }
            });
}
