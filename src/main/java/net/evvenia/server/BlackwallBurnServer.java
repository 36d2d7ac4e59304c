/*
 * Keeps a server-side table of burning entities and sprays flame and spark particles around each
 * one every other server tick until its end time passes. ignite adds or extends an entry and emits
 * at once, onTick drops stale entries and emits for the rest, and onServerStopped empties the
 * table.
 */
package net.evvenia.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.evvenia.init.BlackwallParticles;

@EventBusSubscriber(modid = "evvenia")
public final class BlackwallBurnServer {
    /**
     * Each entry stores the level and numeric entity id for lookup. The UUID key lets onTick
     * notice when that numeric id now belongs to a different entity.
     */
    private static final Map<UUID, Burn> BURNS = new HashMap<>();

    private BlackwallBurnServer() {
    }

    public static void ignite(LivingEntity target, int durationTicks) {
        // Calls on the client side return early, so only the server ever fills the table.
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        long endGameTime = level.getGameTime() + durationTicks;
        // Re-igniting keeps whichever burn lasts longer
        BURNS.merge(
            target.getUUID(),
            new Burn(level, target.getId(), endGameTime),
            (current, candidate) -> new Burn(
                level,
                target.getId(),
                Math.max(current.endGameTime(), candidate.endGameTime())
            )
        );
        emit(level, target);
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // Particles are only emitted every other tick
        if (event.getServer().getTickCount() % 2 != 0 || BURNS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Burn>> iterator = BURNS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Burn> entry = iterator.next();
            Burn burn = entry.getValue();
            Entity entity = burn.level().getEntity(burn.entityId());
            // An entry is dropped once its end time is reached or its entity is missing, not
            // living, removed, or a different entity under the same id. Removal goes through the
            // iterator so the loop stays valid. Checks run only on even ticks, so an entry can
            // linger one tick past its end.
            if (burn.level().getGameTime() >= burn.endGameTime()
                || !(entity instanceof LivingEntity target)
                || !entity.getUUID().equals(entry.getKey())
                || entity.isRemoved()) {
                iterator.remove();
                continue;
            }
            emit(burn.level(), target);
        }
    }

    private static void emit(ServerLevel level, LivingEntity target) {
        // The spread scales with the hitbox but has floors. A 0.6 by 1.8 entity gives a width of
        // 0.288, a height of 0.666 and a centre 0.828 above its feet.
        double width = Math.max(0.25D, target.getBbWidth() * 0.48D);
        double height = Math.max(0.35D, target.getBbHeight() * 0.37D);
        double y = target.getY() + target.getBbHeight() * 0.46D;
        level.sendParticles(
            BlackwallParticles.FLAME.get(),
            target.getX(),
            y,
            target.getZ(),
            9,
            width,
            height,
            width,
            0.035D
        );
        level.sendParticles(
            BlackwallParticles.SPARK.get(),
            target.getX(),
            y,
            target.getZ(),
            3,
            width,
            height,
            width,
            0.085D
        );
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The map is static and holds ServerLevel references, so clearing it stops entries from
        // one server run from carrying into the next.
        BURNS.clear();
    }

    private record Burn(ServerLevel level, int entityId, long endGameTime) {
    }
}
