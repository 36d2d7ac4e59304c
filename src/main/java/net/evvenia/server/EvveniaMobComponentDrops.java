/*
 * Gives mobs that had Evvenia equipment on when they died one random component item, plus a
 * different second one with a 20% chance. onDeath runs at highest priority and stores the equipped
 * state in the mob's persistent data. onDrops, fired later for the same death, reads and clears
 * that flag and appends the drops through addDrop.
 */
package net.evvenia.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.evvenia.compat.EvveniaEquipment;
import net.evvenia.init.EvveniaItems;

@EventBusSubscriber(modid = "evvenia")
public final class EvveniaMobComponentDrops {
    private static final String WEARING_AT_DEATH = "evvenia_wearing_for_component_drop";

    private EvveniaMobComponentDrops() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel)) {
            return;
        }
        // This is recorded at highest priority so the check sees the equipment before
        // lower-priority death handlers run.
        mob.getPersistentData().putBoolean(WEARING_AT_DEATH, EvveniaEquipment.isEquipped(mob));
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel)) {
            return;
        }
        if (!mob.getPersistentData().getBoolean(WEARING_AT_DEATH)) {
            return;
        }
        // The flag is cleared so that a later drops event for this mob cannot reuse it.
        mob.getPersistentData().remove(WEARING_AT_DEATH);
        Item[] components = new Item[] {
            EvveniaItems.NEURAL_CIRCUIT.get(),
            EvveniaItems.HEAT_SINK.get(),
            EvveniaItems.SERVO_BUNDLE.get()
        };
        int first = mob.getRandom().nextInt(components.length);
        addDrop(event, mob, components[first]);
        if (mob.getRandom().nextFloat() < 0.20F) {
            // Pick a component different from the first one
            int second = mob.getRandom().nextInt(components.length - 1);
            if (second >= first) {
                second++;
            }
            addDrop(event, mob, components[second]);
        }
    }

    private static void addDrop(LivingDropsEvent event, Mob mob, Item item) {
        // The item spawns at the mob's mid-height, using the same level and horizontal position as
        // the mob.
        event.getDrops().add(new ItemEntity(
            mob.level(),
            mob.getX(),
            mob.getY() + mob.getBbHeight() * 0.5D,
            mob.getZ(),
            new ItemStack(item)
        ));
    }
}
