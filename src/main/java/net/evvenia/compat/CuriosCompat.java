/*
 * Holds the direct Curios API calls so that callers reach them only after checking that Curios is
 * loaded. onCommonSetup queues two curio registrations. The chestplate adds flat armor and
 * toughness, and whether it is kept on death is decided from config each time. The Canto gets an
 * empty curio implementation. findEquipped and findCanto each search one named slot type, "body"
 * or "cyberdeck", and return the first matching stack or ItemStack.EMPTY; isEquipped wraps
 * findEquipped.
 */
package net.evvenia.compat;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.evvenia.config.EvveniaConfig;
import net.evvenia.init.EvveniaItems;
import net.evvenia.init.EvveniaModItems;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Curios-only API points. Keep these out of common equipment checks so the mod can run without Curios.
 */
public final class CuriosCompat {
    private CuriosCompat() {
    }

    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> CuriosApi.registerCurio(EvveniaItems.EVVENIA_CHESTPLATE.get(), new ICurioItem() {
            @Override
            public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
                // LinkedHashMultimap keeps insertion order. Both modifiers use the id Curios
                // passes in, but they apply to different attributes.
                Multimap<Holder<Attribute>, AttributeModifier> modifiers = LinkedHashMultimap.create();
                // ADD_VALUE adds flat amounts, so a wearer with 0 armor and 0 toughness ends up
                // with 8 armor and 2 toughness.
                modifiers.put(Attributes.ARMOR, new AttributeModifier(id, 8.0, AttributeModifier.Operation.ADD_VALUE));
                modifiers.put(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, 2.0, AttributeModifier.Operation.ADD_VALUE));
                return modifiers;
            }

            @Override
            public ICurio.DropRule getDropRule(SlotContext slotContext, DamageSource source, boolean recentlyHit, ItemStack stack) {
                // The config is read when the drop happens, so a change to keepEvveniaOnDeath
                // applies to the next death without registering again.
                return EvveniaConfig.keepOnDeath() ? ICurio.DropRule.ALWAYS_KEEP : ICurio.DropRule.DEFAULT;
            }
        }));

        // The empty anonymous class gives the Canto Curios' default curio behavior, with no
        // attribute modifiers and no drop override.
        event.enqueueWork(() -> CuriosApi.registerCurio(EvveniaModItems.MILITECH_CANTO_MK_6.get(), new ICurioItem() {
        }));
    }

    public static boolean isEquipped(LivingEntity entity) {
        return !findEquipped(entity).isEmpty();
    }

    public static ItemStack findEquipped(LivingEntity entity) {
        // An entity with no Curios inventory yields an empty Optional, which ends as
        // ItemStack.EMPTY. If several "body" slots hold the chestplate, the first one in
        // findCurios order is returned.
        return CuriosApi.getCuriosInventory(entity)
                .flatMap(handler -> handler.findCurios("body").stream()
                        .filter(slot -> slot.stack().is(EvveniaItems.EVVENIA_CHESTPLATE.get()))
                        .findFirst())
                .map(SlotResult::stack)
                .orElse(ItemStack.EMPTY);
    }

    /**
     * This checks only Curios "cyberdeck" slots. CantoEquipment checks the offhand before calling
     * here.
     */
    public static ItemStack findCanto(LivingEntity entity) {
        return CuriosApi.getCuriosInventory(entity)
                .flatMap(handler -> handler.findCurios("cyberdeck").stream()
                        .filter(slot -> slot.stack().is(EvveniaModItems.MILITECH_CANTO_MK_6.get()))
                        .findFirst())
                .map(SlotResult::stack)
                .orElse(ItemStack.EMPTY);
    }
}
