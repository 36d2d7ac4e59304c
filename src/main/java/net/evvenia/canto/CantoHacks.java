/*
 * Runs the four Canto quickhacks on the server. execute checks equipment, disruption, cooldown,
 * target and RAM, dispatches by index to one hack, and spends RAM and starts the cooldown only
 * when that hack reports success. NAMES, HUD_NAMES, DESCRIPTIONS, RAM_COSTS and COOLDOWNS are
 * parallel arrays indexed by the same hack number. Blackwall Gateway either deals its damage at
 * once if that is lethal or queues four pulses in BLACKWALL_DAMAGE, which the server tick listener
 * drains while keeping the target's chunk loaded. BLACKWALL_HITS tags a target with its hacker
 * only for the duration of each hurt call, so the death listener can credit kills, deferring
 * advancements for offline hackers until they log in.
 */
package net.evvenia.canto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.evvenia.compat.CantoEquipment;
import net.evvenia.compat.EvveniaEquipment;
import net.evvenia.network.BlackwallDeathPayload;
import net.evvenia.network.CantoMalfunctionPayload;
import net.evvenia.server.BlackwallBurnServer;
import net.evvenia.server.SandevestianTimeStopHandler;

@EventBusSubscriber(modid = "evvenia")
public final class CantoHacks {
    /**
     * Maps target UUID to hacker UUID only while a Blackwall hurt call is running, so
     * onBlackwallDeath can tell a death came from Blackwall.
     */
    private static final Map<UUID, UUID> BLACKWALL_HITS = new HashMap<>();
    /**
     * Holds players being killed through debugBlackwallDeath, and only for the span of that call.
     */
    private static final Set<UUID> BLACKWALL_DEBUG_DEATHS = new HashSet<>();
    /**
     * Hackers whose Blackwall kill landed while they were offline; each is granted the advancement
     * on their next login and then removed.
     */
    private static final Set<UUID> PENDING_BLACKWALL_ADVANCEMENTS = new HashSet<>();
    /**
     * Queued pulsed-damage jobs, walked and pruned once per server tick.
     */
    private static final List<BlackwallDamage> BLACKWALL_DAMAGE = new ArrayList<>();
    /**
     * Chunk ticket type keyed by each job's random ticketId, with tickets ordered by UUID
     * comparison.
     */
    private static final TicketType<UUID> BLACKWALL_DAMAGE_TICKET = TicketType.create("evvenia_blackwall_damage", UUID::compareTo);
    /**
     * Number of hacks; each public array below has this many entries, with index i describing hack
     * i.
     */
    public static final int COUNT = 4;
    public static final String[] NAMES = {"Short Circuit","Overheat","Cyberware Malfunction","Blackwall Gateway"};
    public static final String[] HUD_NAMES = {"Short Circuit","Overheat","Cyberware Malf.","Blackwall Gateway"};
    public static final String[] DESCRIPTIONS = {"Shock + 2s stun","Burn for 6 seconds","Disable chrome for 6s","2s damage + chain"};
    /**
     * RAM each hack costs, charged only after the hack uploads.
     */
    public static final int[] RAM_COSTS = {4, 6, 8, 14};
    /**
     * Cooldown ticks started after a successful upload, for example 140 ticks, or 7 seconds at 20
     * ticks per second, for Blackwall.
     */
    private static final int[] COOLDOWNS = {40, 60, 80, 140};
    private CantoHacks() {}

    /**
     * Checks run in a fixed order and each failure returns with an action-bar message: index
     * range, liveness and equipment, then disruption, cooldown, target, player-versus-player
     * permission and RAM. Because RAM is spent only after a hack reports success, a resisted
     * upload costs nothing and starts no cooldown.
     */
    public static void execute(ServerPlayer player, int hack) {
        if (hack < 0 || hack >= COUNT || !player.isAlive() || !CantoEquipment.isEquipped(player)) return;
        if (CantoDisruption.isDisabled(player)) { player.displayClientMessage(Component.translatable("message.evvenia.canto_disabled"), true); return; }
        if (CantoRam.cooldownLeft(player) > 0) { player.displayClientMessage(Component.translatable("message.evvenia.canto_cooling"), true); CantoRam.sync(player); return; }
        LivingEntity target = CantoTargets.find(player);
        if (target == null) { player.displayClientMessage(Component.translatable("message.evvenia.canto_no_target"), true); return; }
        // Players the hacker may not harm, or who are in creative mode, resist before any RAM
        // check.
        if (target instanceof ServerPlayer other && (!player.canHarmPlayer(other) || other.isCreative())) {
            player.displayClientMessage(Component.translatable("message.evvenia.canto_resisted"), true); return;
        }
        if (!CantoRam.canAfford(player, RAM_COSTS[hack])) {
            player.displayClientMessage(Component.translatable("message.evvenia.canto_no_ram", RAM_COSTS[hack], CantoRam.get(player)), true); CantoRam.sync(player); return;
        }
        ServerLevel level = player.serverLevel();
        // Index 3 falls to the default branch; out-of-range indexes were already rejected above.
        boolean uploaded = switch (hack) {
            case 0 -> shortCircuit(player, target, level);
            case 1 -> overheat(player, target, level);
            case 2 -> malfunction(player, target);
            default -> blackwall(player, target, level);
        };
        if (uploaded) {
            CantoRam.spend(player, RAM_COSTS[hack]);
            CantoRam.startCooldown(player, COOLDOWNS[hack]);
            CantoRam.sync(player);
            CantoAdvancements.firstUpload(player);
            player.displayClientMessage(Component.translatable("message.evvenia.canto_uploaded", NAMES[hack], target.getDisplayName()), true);
        } else {
            player.displayClientMessage(Component.translatable("message.evvenia.canto_resisted"), true);
        }
    }

    /**
     * Returns false when hurt rejects the 3 damage, for example on an invulnerable target. In that
     * case no stun applies and execute reports the hack as resisted.
     */
    private static boolean shortCircuit(ServerPlayer player, LivingEntity target, ServerLevel level) {
        if (!target.hurt(player.damageSources().playerAttack(player), 3.0F)) return false;
        // The 40-tick stun matches the 2s in DESCRIPTIONS. Motion is zeroed and hurtMarked is set
        // so the velocity change reaches clients.
        CantoDisruption.stun(target, 40); target.setDeltaMovement(Vec3.ZERO); target.hurtMarked = true;
        // The three amplifier-255 effects last the same 40 ticks as the stun.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 255));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 255));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 40, 255));
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY()+target.getBbHeight()*0.5, target.getZ(), 32, 0.45,0.6,0.45,0.12);
        level.playSound(null, target.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.65F, 1.7F);
        return true;
    }

    private static boolean overheat(ServerPlayer player, LivingEntity target, ServerLevel level) {
        // The target is set on fire for 6 seconds only after the 4 damage lands; a rejected hit
        // uploads nothing.
        if (!target.hurt(player.damageSources().playerAttack(player), 4.0F)) return false;
        target.igniteForSeconds(6.0F);
        level.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY()+target.getBbHeight()*0.5, target.getZ(), 40, 0.4,0.55,0.4,0.045);
        level.playSound(null, target.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8F, 0.65F);
        return true;
    }

    /**
     * Always reports success, so RAM is spent even when nothing is interrupted. The shutdown
     * advancement needs either interruptForCyberwareMalfunction returning true or a target player,
     * other than the hacker, wearing Canto or other Evvenia equipment.
     */
    private static boolean malfunction(ServerPlayer hacker, LivingEntity target) {
        boolean equippedPlayer = target instanceof ServerPlayer && target != hacker && (CantoEquipment.isEquipped(target) || EvveniaEquipment.isEquipped(target));
        boolean interrupted = applyMalfunction(target);
        if (interrupted || equippedPlayer) CantoAdvancements.cyberwareShutdown(hacker);
        return true;
    }

    /**
     * Can be called from outside execute. Off a ServerLevel it does nothing and returns false.
     * Otherwise it disables the target for 120 ticks (6s), sends a target player a
     * CantoMalfunctionPayload carrying the same 120, and returns whether
     * interruptForCyberwareMalfunction reported an interruption.
     */
    public static boolean applyMalfunction(LivingEntity target) {
        if (!(target.level() instanceof ServerLevel level)) return false;
        CantoDisruption.disable(target, 120);
        boolean interrupted = SandevestianTimeStopHandler.interruptForCyberwareMalfunction(target);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY()+target.getBbHeight()*0.5, target.getZ(), 45, 0.45,0.6,0.45,0.08);
        level.playSound(null, target.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.PLAYERS, 0.7F, 1.5F);
        if (target instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new CantoMalfunctionPayload(120));
            player.displayClientMessage(Component.translatable("message.evvenia.canto_disabled"), true);
        }
        return interrupted;
    }

    /**
     * Hits the primary target at full strength, then chains to at most 3 other living entities
     * inside the target's box grown by 6 blocks, skipping the hacker, its allies and players it
     * may not harm. Sorting by squared distance tries the closest candidates first, and a
     * candidate whose hit is rejected does not count toward the 3.
     */
    private static boolean blackwall(ServerPlayer player, LivingEntity target, ServerLevel level) {
        if (!applyBlackwallDamage(player, target, blackwallDamage(target, false))) return false;
        blackwallVisuals(target, level, true);
        int chained = 0;
        for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(6.0), entity -> entity.isAlive() && entity != target && entity != player && !player.isAlliedTo(entity))
                .stream().sorted(Comparator.comparingDouble(entity -> entity.distanceToSqr(target))).toList()) {
            if (nearby instanceof ServerPlayer other && (!player.canHarmPlayer(other) || other.isCreative())) continue;
            if (!applyBlackwallDamage(player, nearby, blackwallDamage(nearby, true))) continue;
            blackwallVisuals(nearby, level, false);
            if (++chained >= 3) break;
        }
        // Success depends only on the primary hit; misses in the chain do not fail the upload.
        return true;
    }

    /**
     * If the predicted damage after mitigation covers health plus absorption, the whole amount is
     * dealt now so the kill happens in one hit. Otherwise a quarter lands now and a job with
     * pulsesDelivered set to 1 is queued. For example, 18 damage gives 4.5 now and 4.5 more at
     * elapsed ticks 13, 27 and 40.
     */
    private static boolean applyBlackwallDamage(ServerPlayer hacker, LivingEntity target, float damage) {
        if (expectedBlackwallDamage(hacker, target, damage) >= target.getHealth() + target.getAbsorptionAmount())
            return hurtWithBlackwall(hacker, target, damage);
        // Not lethal at once: deal a quarter now, the rest as pulses over the following ticks.
        float firstPulse = damage / 4.0F;
        if (!hurtWithBlackwall(hacker, target, firstPulse)) return false;
        ServerLevel level = hacker.serverLevel();
        // Stores the numeric entity id for lookup each tick and the UUID to confirm later that it
        // is still the same entity.
        BlackwallDamage pending = new BlackwallDamage(level, target.getUUID(), target.getId(), hacker.getUUID(), damage, level.getGameTime(), 1);
        // Takes the chunk ticket before queuing so the target stays loaded until the first tick
        // check.
        pending.keepTargetLoaded(target);
        BLACKWALL_DAMAGE.add(pending);
        return true;
    }

    /**
     * Estimates damage after this code's mitigation steps, in this order: the 5% disabled bonus
     * matching CantoDisruption's listener, armor unless the source bypasses it, Resistance, then
     * enchantment protection. The result only decides whether to deal the instant kill; the real
     * hurt call applies its own reduction.
     */
    private static float expectedBlackwallDamage(ServerPlayer hacker, LivingEntity target, float amount) {
        DamageSource source = hacker.damageSources().playerAttack(hacker);
        if (CantoDisruption.isDisabled(target)) amount *= 1.05F;
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR))
            amount = CombatRules.getDamageAfterAbsorb(target, amount, source, target.getArmorValue(), (float) target.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        if (!source.is(DamageTypeTags.BYPASSES_EFFECTS)) {
            MobEffectInstance resistance = target.getEffect(MobEffects.DAMAGE_RESISTANCE);
            if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE))
                amount *= Math.max(0.0F, 1.0F - (resistance.getAmplifier() + 1) * 0.2F);
            if (!source.is(DamageTypeTags.BYPASSES_ENCHANTMENTS))
                amount = CombatRules.getDamageAfterMagicAbsorb(amount, EnchantmentHelper.getDamageProtection(hacker.serverLevel(), target, source));
        }
        return amount;
    }

    @SubscribeEvent
    public static void onBlackwallDamageTick(ServerTickEvent.Post event) {
        Iterator<BlackwallDamage> iterator = BLACKWALL_DAMAGE.iterator();
        while (iterator.hasNext()) {
            BlackwallDamage pending = iterator.next();
            Entity target = pending.level().getEntity(pending.entityId());
            // Drops the job and its ticket when the id no longer resolves to a living, alive,
            // unremoved entity with the stored UUID, which guards against the id now naming a
            // different entity.
            if (!(target instanceof LivingEntity living) || !living.isAlive() || !living.getUUID().equals(pending.targetId()) || target.isRemoved()) {
                pending.releaseTicket();
                iterator.remove();
                continue;
            }
            // Moves the ticket if the target has walked into another chunk.
            pending.keepTargetLoaded(living);
            long elapsed = pending.level().getGameTime() - pending.startGameTime();
            // Deadlines count from the initial hit: the second pulse at 13 ticks, the third at 27
            // and the last at 40. If ticks are skipped, each overdue pulse fires on the next tick,
            // at most one pulse per tick.
            long deadline = switch (pending.pulsesDelivered()) {
                case 1 -> 13L;
                case 2 -> 27L;
                default -> 40L;
            };
            if (elapsed < deadline) continue;
            ServerPlayer hacker = event.getServer().getPlayerList().getPlayer(pending.hackerId());
            // Attributes the pulse to the hacker only when they are online in the same level;
            // otherwise generic damage is used, though the kill is still credited through
            // hackerId.
            DamageSource source = hacker != null && hacker.serverLevel() == pending.level()
                    ? living.damageSources().playerAttack(hacker) : living.damageSources().generic();
            // Clear hurt immunity so each pulse can land.
            living.invulnerableTime = 0;
            // The last pulse takes the remainder, so the four parts sum to totalDamage despite
            // float rounding.
            float pulse = pending.pulsesDelivered() == 3
                    ? pending.totalDamage() - 3 * (pending.totalDamage() / 4.0F)
                    : pending.totalDamage() / 4.0F;
            // The result is ignored, so a rejected pulse still advances the count.
            hurtWithBlackwall(pending.hackerId(), living, source, pulse);
            if (pending.pulsesDelivered() == 3) {
                pending.releaseTicket();
                iterator.remove();
            } else {
                pending.pulsesDelivered++;
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears every static collection when the server stops, so no job, tag or pending
        // advancement carries over into a later server in the same process.
        BLACKWALL_DAMAGE.clear();
        BLACKWALL_HITS.clear();
        BLACKWALL_DEBUG_DEATHS.clear();
        PENDING_BLACKWALL_ADVANCEMENTS.clear();
    }

    private static boolean hurtWithBlackwall(ServerPlayer hacker, LivingEntity target, float damage) {
        return hurtWithBlackwall(hacker.getUUID(), target, target.damageSources().playerAttack(hacker), damage);
    }

    /**
     * Tags the target with its hacker for exactly the duration of hurt, so a death event fired
     * inside that call is credited. Afterwards it restores any earlier entry, which keeps a nested
     * hit from erasing an outer one, and the finally block restores the map even if hurt throws.
     */
    private static boolean hurtWithBlackwall(UUID hackerId, LivingEntity target, DamageSource source, float damage) {
        UUID targetId = target.getUUID();
        UUID previous = BLACKWALL_HITS.put(targetId, hackerId);
        try { return target.hurt(source, damage); }
        finally {
            if (previous == null) BLACKWALL_HITS.remove(targetId);
            else BLACKWALL_HITS.put(targetId, previous);
        }
    }

    /**
     * Marks the player in BLACKWALL_DEBUG_DEATHS, sets them on fire for 40 ticks and hurts them
     * with genericKill at Float.MAX_VALUE. The mark is removed in finally, so it affects only the
     * death event raised during this hurt call.
     */
    public static boolean debugBlackwallDeath(ServerPlayer player) {
        BLACKWALL_DEBUG_DEATHS.add(player.getUUID());
        try {
            BlackwallBurnServer.ignite(player, 40);
            return player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
        } finally {
            BLACKWALL_DEBUG_DEATHS.remove(player.getUUID());
        }
    }

    /**
     * Lowest priority lets other listeners run first. A Blackwall kill credits the hacker now, or
     * queues them if offline. A player victim of Blackwall or of the debug path is sent a
     * BlackwallDeathPayload.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlackwallDeath(LivingDeathEvent event) {
        UUID hackerId = BLACKWALL_HITS.get(event.getEntity().getUUID());
        if (hackerId != null && event.getEntity().getServer() != null) {
            ServerPlayer hacker = event.getEntity().getServer().getPlayerList().getPlayer(hackerId);
            if (hacker != null) CantoAdvancements.blackwallKill(hacker);
            else PENDING_BLACKWALL_ADVANCEMENTS.add(hackerId);
        }
        if (event.getEntity() instanceof ServerPlayer victim && (hackerId != null || BLACKWALL_DEBUG_DEATHS.contains(victim.getUUID())))
            PacketDistributor.sendToPlayer(victim, new BlackwallDeathPayload(120, true));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // remove returns true only when the UUID was queued, so each pending advancement is
        // granted once.
        if (event.getEntity() instanceof ServerPlayer player && PENDING_BLACKWALL_ADVANCEMENTS.remove(player.getUUID()))
            CantoAdvancements.blackwallKill(player);
    }

    /**
     * Non-player entities under 80 max health take a flat 18, or 8 when chained. Others take 12%
     * of max health (6% when chained), at least 1 and capped at 16 (8 when chained). For example,
     * a mob with 100 max health takes 12 as the primary target and 6 when chained, and a player
     * with 20 takes 2.4 and 1.2.
     */
    private static float blackwallDamage(LivingEntity target, boolean chained) {
        if (target.getMaxHealth() < 80.0F && !(target instanceof ServerPlayer))
            return chained ? 8.0F : 18.0F;
        return Math.min(chained ? 8.0F : 16.0F, Math.max(1.0F, target.getMaxHealth() * (chained ? 0.06F : 0.12F)));
    }

    /**
     * Primary and chained targets get the same 40-tick burn, darkness and Slowness IV; only the
     * sound volume differs.
     */
    private static void blackwallVisuals(LivingEntity target, ServerLevel level, boolean primary) {
        BlackwallBurnServer.ignite(target, 40);
        target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0));
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3));
        level.playSound(null, target.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.PLAYERS,
                primary ? 0.85F : 0.45F, 0.5F);
    }

    /**
     * One queued pulsed-damage job: a fixed target, hacker, total and start tick, plus a mutable
     * pulse count and the chunk its load ticket currently holds.
     */
    private static final class BlackwallDamage {
        private final ServerLevel level;
        private final UUID targetId;
        private final int entityId;
        private final UUID hackerId;
        private final float totalDamage;
        private final long startGameTime;
        /**
         * Random for each job, so two jobs on the same chunk hold separate tickets.
         */
        private final UUID ticketId = UUID.randomUUID();
        private ChunkPos ticketChunk;
        /**
         * Counts pulses already dealt, starting at 1 for the immediate quarter; the job is removed
         * after the fourth.
         */
        private int pulsesDelivered;

        private BlackwallDamage(ServerLevel level, UUID targetId, int entityId, UUID hackerId, float totalDamage, long startGameTime, int pulsesDelivered) {
            this.level = level;
            this.targetId = targetId;
            this.entityId = entityId;
            this.hackerId = hackerId;
            this.totalDamage = totalDamage;
            this.startGameTime = startGameTime;
            this.pulsesDelivered = pulsesDelivered;
        }

        private ServerLevel level() { return level; }
        private UUID targetId() { return targetId; }
        private int entityId() { return entityId; }
        private UUID hackerId() { return hackerId; }
        private float totalDamage() { return totalDamage; }
        private long startGameTime() { return startGameTime; }
        private int pulsesDelivered() { return pulsesDelivered; }

        /**
         * Releases the old ticket and adds a radius-2 ticket at the new chunk only when the chunk
         * changes, so repeated calls on the same chunk add nothing.
         */
        private void keepTargetLoaded(LivingEntity target) {
            ChunkPos current = target.chunkPosition();
            if (!current.equals(ticketChunk)) {
                releaseTicket();
                level.getChunkSource().addRegionTicket(BLACKWALL_DAMAGE_TICKET, current, 2, ticketId, true);
                ticketChunk = current;
            }
        }

        /**
         * A null ticketChunk means no ticket is held, so a second call does nothing.
         */
        private void releaseTicket() {
            if (ticketChunk != null) {
                level.getChunkSource().removeRegionTicket(BLACKWALL_DAMAGE_TICKET, ticketChunk, 2, ticketId, true);
                ticketChunk = null;
            }
        }
    }
}
