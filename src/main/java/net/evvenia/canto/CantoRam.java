/*
 * Keeps a per-player RAM pool in the player's persistent NBT data and a per-player cooldown end
 * tick in memory. Callers check canAfford, then spend and startCooldown. Each server tick
 * regenerates RAM for living players with the Canto equipped and sends RAM, cap and cooldown to
 * their client through sync. An identity-keyed map flags the first equipped tick so that tick
 * syncs at once.
 */
package net.evvenia.canto;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.evvenia.compat.CantoEquipment;
import net.evvenia.init.EvveniaModItems;
import net.evvenia.network.SyncCantoStatusPayload;

/** Per-player Canto RAM pool that regenerates while the Canto is equipped, plus per-player cooldowns. */
@EventBusSubscriber(modid = "evvenia")
public final class CantoRam {
    /**
     * get clamps stored values into 0..MAX_RAM and writes this value for a missing entry, so a
     * player with nothing stored starts full.
     */
    public static final int MAX_RAM = 20;

    private static final int REGEN_PROGRESS_PER_TICK = 3;
    /**
     * At 3 progress per tick, one point takes about 27 ticks: progress 78 becomes 81, which grants
     * 1 RAM and carries 1 over.
     */
    private static final int REGEN_PROGRESS_PER_RAM = 80;
    private static final String RAM_KEY = "evvenia_canto_ram";
    private static final String REGEN_KEY = "evvenia_canto_regen_progress";
    /**
     * Weak keys let dropped player objects be collected; an entry means the player was already
     * equipped on an earlier tick.
     */
    private static final Map<ServerPlayer, Boolean> TRACKED_EQUIPPED = new WeakHashMap<>();
    /**
     * Values are absolute server tick counts, keyed by UUID rather than by player object.
     */
    private static final Map<UUID, Integer> COOLDOWN_END_TICKS = new HashMap<>();

    private CantoRam() {}

    public static int get(ServerPlayer player) {
        if (!player.getPersistentData().contains(RAM_KEY)) player.getPersistentData().putInt(RAM_KEY, MAX_RAM);
        return Math.max(0, Math.min(MAX_RAM, player.getPersistentData().getInt(RAM_KEY)));
    }

    public static boolean canAfford(ServerPlayer player, int cost) {
        return get(player) >= cost;
    }

    public static void spend(ServerPlayer player, int cost) {
        // Clamps at 0, so spending more than is held empties the pool; regen progress is left as
        // is.
        player.getPersistentData().putInt(RAM_KEY, Math.max(0, get(player) - cost));
    }

    public static int cooldownLeft(ServerPlayer player) {
        return Math.max(0, COOLDOWN_END_TICKS.getOrDefault(player.getUUID(), 0) - player.server.getTickCount());
    }

    public static void startCooldown(ServerPlayer player, int ticks) {
        COOLDOWN_END_TICKS.put(player.getUUID(), player.server.getTickCount() + ticks);
        // Mirrors the same duration on the vanilla item cooldown for the Canto item.
        player.getCooldowns().addCooldown(EvveniaModItems.MILITECH_CANTO_MK_6.get(), ticks);
    }

    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new SyncCantoStatusPayload(get(player), MAX_RAM, cooldownLeft(player)));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % 20 == 0) {
            // Once a second, drops expired entries; cooldownLeft already reports 0 for them, so
            // this only bounds map growth.
            COOLDOWN_END_TICKS.values().removeIf(end -> end <= event.getServer().getTickCount());
        }

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (player.isAlive() && CantoEquipment.isEquipped(player)) {
                // put returns null only when the player had no entry, so this is the first tick of
                // a new equipped stretch.
                boolean firstEquippedTick = TRACKED_EQUIPPED.put(player, Boolean.TRUE) == null;
                int ram = get(player);

                if (ram < MAX_RAM) {
                    int progress = player.getPersistentData().getInt(REGEN_KEY) + REGEN_PROGRESS_PER_TICK;
                    if (progress >= REGEN_PROGRESS_PER_RAM) {
                        player.getPersistentData().putInt(RAM_KEY, ram + 1);
                        progress -= REGEN_PROGRESS_PER_RAM;
                    }
                    player.getPersistentData().putInt(REGEN_KEY, progress);
                } else {
                    // At full RAM, progress resets, so regen after the next spend starts from
                    // zero.
                    player.getPersistentData().putInt(REGEN_KEY, 0);
                }

                // Sync on the first equipped tick, then once every 20 ticks.
                if (firstEquippedTick || event.getServer().getTickCount() % 20 == 0) sync(player);
            } else {
                // Forgetting the player makes the next equipped tick count as first and sync at
                // once.
                TRACKED_EQUIPPED.remove(player);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // End ticks are relative to this server's tick count, so they are cleared rather than
        // carried into a later server.
        COOLDOWN_END_TICKS.clear();
        TRACKED_EQUIPPED.clear();
    }
}
