/*
 * Runs a timed time-stop ability for entities that wear the Evvenia chestplate, driven by NeoForge
 * events and a per-tick server loop. activate checks disruption, equipment, cooldown and any
 * running stop, raises the usage count and registers an ActiveStop. onServerTick then ticks
 * cooldowns, usage decay and mob auto-activation, and ticks each stop, removing a finished stop
 * before calling its afterRemoved. An ActiveStop charges, then snapshots other players and mobs as
 * FrozenPlayer and FrozenMob and pins them each tick until release applies drawbacks, deferred
 * damage and a cooldown. All state sits in static in-memory maps keyed by UUID and shared by
 * overlapping stops, which pass the global tick freeze and captured entities between them;
 * commands and death, login, sleep and damage events read and reset the same maps.
 */
package net.evvenia.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.commands.synchronization.SuggestionProviders;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.evvenia.canto.CantoDisruption;
import net.evvenia.canto.CantoHacks;
import net.evvenia.compat.EvveniaEquipment;
import net.evvenia.config.EvveniaConfig;
import net.evvenia.init.EvveniaItems;
import net.evvenia.init.EvveniaModSounds;
import net.evvenia.network.BlackwallDeathPayload;
import net.evvenia.network.SpawnEvveniaAfterimagePayload;
import net.evvenia.network.SyncEvveniaAfterimagePayload;
import net.evvenia.network.SyncEvveniaUsagePayload;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "evvenia")
public class SandevestianTimeStopHandler {
    /**
     * Ticks spent charging before the freeze begins; a whole stop lasts this plus the configured
     * effect duration (see totalTicks).
     */
    private static final int CHARGE_TICKS = 10;
    /**
     * Glowing lasts 20 ticks from the start of the charge, which covers the 10 charge ticks and
     * the first 10 frozen ticks.
     */
    private static final int GLOW_TICKS = 20;
    /**
     * Base duration of the post-use slowness and weakness in applyUsageDrawbacks, before any extra
     * time for overuse is added.
     */
    private static final int POST_USE_SLOWNESS_TICKS = 60;
    /**
     * Mobs are scanned for auto-activation only on server ticks divisible by 10, which limits the
     * full entity sweep to twice a second.
     */
    private static final int MOB_ACTIVATION_SCAN_INTERVAL = 10;
    /**
     * During the freeze an afterimage packet goes out on every second tick, counted from the end
     * of the charge.
     */
    private static final int SERVER_AFTERIMAGE_INTERVAL_TICKS = 2;
    /**
     * Prefix for the per-activator scoreboard teams; chargeTeamName adds the first eight UUID
     * characters, and isSandevestianChargeTeam accepts both the bare and the suffixed form.
     */
    private static final String CHARGE_TEAM = "sandevestian_charge";
    /**
     * Together with the base speed this sets the water-run target: min(0.85, 0.28 * 2.5) = 0.7
     * blocks per tick, so the maximum only applies if the product grows past 0.85.
     */
    private static final double WATER_RUN_SPEED_MULTIPLIER = 2.5D;
    private static final double WATER_RUN_BASE_SPEED = 0.28D;
    private static final double WATER_RUN_MAX_SPEED = 0.85D;
    /**
     * Colour value passed unchanged in the manual afterimage payload sent by the afterimage spawn
     * command.
     */
    private static final int MANUAL_AFTERIMAGE_GREEN = 0xAA_55FF00;

    /**
     * Shared dust particle for the charge burst and for the aura shown during the freeze.
     */
    private static final DustParticleOptions LIME_DUST =
            new DustParticleOptions(new Vector3f(0.55F, 1.0F, 0.05F), 1.15F);

    /**
     * Advancement paths under the evvenia namespace; grantAdvancement resolves each one and awards
     * the criterion name given at the call site.
     */
    private static final String ADVANCEMENT_CRAFT_EVVENIA = "evvenia/craft_evvenia";
    private static final String ADVANCEMENT_ACTIVATE_EVVENIA = "evvenia/activate_evvenia";
    private static final String ADVANCEMENT_WATER_RUNNER = "evvenia/water_runner";
    private static final String ADVANCEMENT_EVVENIA_DUEL = "evvenia/evvenia_duel";
    private static final String ADVANCEMENT_SURVIVE_TEN_USES = "evvenia/survive_ten_uses";
    private static final String ADVANCEMENT_REDLINE_EXECUTION = "evvenia/redline_execution";
    private static final String ADVANCEMENT_SLEEP_RESET = "evvenia/sleep_reset";

    /**
     * One stop per activator UUID. A key here marks an entity as a current activator, whether
     * still charging or frozen, and many checks use that to exempt it from capture and damage
     * deferral.
     */
    private static final Map<UUID, ActiveStop> activeStops = new HashMap<>();
    /**
     * Remaining cooldown ticks per entity; tickCooldowns lowers each entry by one per tick and
     * deletes it when it reaches zero.
     */
    private static final Map<UUID, Integer> cooldowns = new HashMap<>();
    /**
     * Starting length of each cooldown, sent next to the remaining ticks so the client can show
     * progress; it is always written and removed together with cooldowns.
     */
    private static final Map<UUID, Integer> cooldownTotals = new HashMap<>();
    /**
     * Usage counters per entity, for both players and mobs; only player entries decay over time in
     * tickUsageRecovery.
     */
    private static final Map<UUID, UsageState> usageStates = new HashMap<>();
    /**
     * NoAI flag a mob had before any stop first froze it. It is shared by all stops, so a mob
     * caught by a second stop still keeps its real original flag and not the forced true.
     */
    private static final Map<UUID, Boolean> frozenMobOriginalNoAi = new HashMap<>();
    /**
     * Latest client movement input per player, stamped with the server tick; waterRunInput ignores
     * entries older than 5 ticks.
     */
    private static final Map<UUID, WaterRunInput> waterRunInputs = new HashMap<>();
    /**
     * Chestplate stacks taken from a dying player, keyed by the dead player's UUID, until a
     * respawn clone or a later login restores them.
     */
    private static final Map<UUID, List<PreservedEvvenia>> preservedSandevistans = new HashMap<>();

    /**
     * Entry point for a player's key press, used as a toggle: a press while a stop runs, during
     * charge or freeze, ends it early through cancelActiveStopByKey; otherwise activation runs
     * with messages shown.
     */
    public static void activate(ServerPlayer player) {
        if (CantoDisruption.isDisabled(player)) {
            player.displayClientMessage(Component.translatable("message.evvenia.canto_disabled"), true);
            return;
        }

        if (activeStops.containsKey(player.getUUID())) {
            cancelActiveStopByKey(player);
            return;
        }

        activate(player, true);
    }

    /**
     * Inputs pass through clampInput, so values outside [-1, 1] are clipped and NaN or infinite
     * values become 0 before they are stored with the current server tick.
     */
    public static void updateWaterRunInput(ServerPlayer player, float forward, float strafe, boolean jumping, boolean shifting) {
        waterRunInputs.put(
                player.getUUID(),
                new WaterRunInput(clampInput(forward), clampInput(strafe), jumping, shifting, player.server.getTickCount())
        );
    }

    /**
     * Shared activation path for players and mobs; mobs pass showMessages false. Usage is raised
     * before the stop starts, so release later sees the count that includes this use when it picks
     * drawbacks and the cooldown.
     */
    private static void activate(LivingEntity entity, boolean showMessages) {
        if (CantoDisruption.isDisabled(entity)) {
            if (showMessages && entity instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable("message.evvenia.canto_disabled"), true);
            }
            return;
        }

        if (!EvveniaEquipment.isEquipped(entity)) {
            if (showMessages && entity instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("Equip the Evvenia first.").withStyle(ChatFormatting.AQUA), true);
            }
            return;
        }

        int cooldown = cooldowns.getOrDefault(entity.getUUID(), 0);
        if (cooldown > 0) {
            if (showMessages && entity instanceof ServerPlayer player) {
                // Rounds ticks up to whole seconds: 21 ticks shows 2s, 20 shows 1s, 1 shows 1s.
                player.displayClientMessage(
                        Component.literal("Evvenia cooldown: " + ((cooldown + 19) / 20) + "s").withStyle(ChatFormatting.GREEN),
                        true
                );
            }
            return;
        }

        if (activeStops.containsKey(entity.getUUID())) {
            if (showMessages && entity instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("Evvenia is already active.").withStyle(ChatFormatting.AQUA), true);
            }
            return;
        }

        // With the safe-usage mechanic off, any stale usage entry is dropped; release then works
        // with a usage of 1.
        if (EvveniaConfig.safeUsageMechanicEnabled()) {
            UsageState usageState = usageState(entity.getUUID());
            usageState.usage++;
            usageState.idleTicks = 0;
        } else {
            usageStates.remove(entity.getUUID());
        }

        // The stop is put in activeStops before anything else, so other stops'
        // captureEntityIfNeeded already skips this entity; removeFromFrozenPlayers then frees it
        // from any stop that captured it earlier.
        ActiveStop activeStop = new ActiveStop(entity);
        activeStops.put(entity.getUUID(), activeStop);
        removeFromFrozenPlayers(entity.getUUID());
        // Also strips the freeze debuffs directly, in case they outlived the capture that applied
        // them.
        FrozenPlayer.clearTimeStopDebuffs(entity);

        if (entity instanceof ServerPlayer player) {
            syncUsage(player);
            grantAdvancement(player, ADVANCEMENT_ACTIVATE_EVVENIA, "activated_evvenia");
        }

        entity.level().playSound(
                null,
                entity.getX(),
                entity.getY(),
                entity.getZ(),
                EvveniaModSounds.EVVENIA_ACTIVATION.get(),
                SoundSource.PLAYERS,
                1.0F,
                1.0F
        );

        // Starts the charge phase right away; the first ActiveStop.tick runs on the next server
        // tick pass.
        activeStop.beginCharge();
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        registerEvveniaCommand(event.getDispatcher(), "Evvenia");
    }

    /**
     * The root needs permission level 2; isDebugUser adds nothing to that except requiring a
     * player source. cooldown and usage also accept non-player sources such as the console, while
     * debug and afterimage need a player. Each executor's return value becomes the command result.
     */
    private static void registerEvveniaCommand(CommandDispatcher<CommandSourceStack> dispatcher, String name) {
        dispatcher.register(Commands.literal(name)
                .requires(source -> source.hasPermission(2) || isDebugUser(source))
                .then(Commands.literal("debug")
                        .requires(source -> source.getEntity() instanceof ServerPlayer
                                && (source.hasPermission(2) || isDebugUser(source)))
                        .then(Commands.literal("malfunction")
                                .executes(context -> debugMalfunction(context.getSource())))
                        .then(Commands.literal("blackwall")
                                .executes(context -> debugBlackwall(context.getSource()))
                                .then(Commands.literal("death")
                                        .executes(context -> debugBlackwallDeath(context.getSource())))))
                .then(Commands.literal("summon")
                        .requires(source -> source.hasPermission(2) || isDebugUser(source))
                        .then(Commands.argument("mob", ResourceLocationArgument.id())
                                .suggests(SuggestionProviders.SUMMONABLE_ENTITIES)
                                .executes(context -> summonEvveniaMob(
                                        context.getSource(),
                                        ResourceLocationArgument.getId(context, "mob")
                                ))))
                .then(Commands.literal("cooldown")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("add")
                                .then(Commands.argument("targets", EntityArgument.entities())
                                        .then(Commands.argument("seconds", DoubleArgumentType.doubleArg(0))
                                                .executes(context -> addCooldown(
                                                        context.getSource(),
                                                        EntityArgument.getEntities(context, "targets"),
                                                        DoubleArgumentType.getDouble(context, "seconds")
                                                )))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("targets", EntityArgument.entities())
                                        .executes(context -> removeCooldown(
                                                context.getSource(),
                                                EntityArgument.getEntities(context, "targets")
                                        )))))
                .then(Commands.literal("usage")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("get")
                                .then(Commands.argument("targets", EntityArgument.entities())
                                        .executes(context -> getUsage(
                                                context.getSource(),
                                                EntityArgument.getEntities(context, "targets")
                                        ))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("targets", EntityArgument.entities())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                                .executes(context -> setUsage(
                                                        context.getSource(),
                                                        EntityArgument.getEntities(context, "targets"),
                                                        IntegerArgumentType.getInteger(context, "amount")
                                                )))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("targets", EntityArgument.entities())
                                        .executes(context -> removeUsage(
                                                context.getSource(),
                                                EntityArgument.getEntities(context, "targets")
                                        )))))
                .then(Commands.literal("afterimage")
                        .requires(SandevestianTimeStopHandler::isDebugUser)
                        .then(Commands.literal("spawn")
                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                        .then(Commands.argument("target", EntityArgument.entity())
                                                .then(Commands.argument("seconds", DoubleArgumentType.doubleArg(0.05D, 600.0D))
                                                        .executes(context -> spawnManualAfterimage(
                                                                context.getSource(),
                                                                Vec3Argument.getVec3(context, "pos"),
                                                                EntityArgument.getEntity(context, "target"),
                                                                DoubleArgumentType.getDouble(context, "seconds")
                                                        )))))))
        );
    }

    /**
     * True only for a player source that also has permission level 2.
     */
    private static boolean isDebugUser(CommandSourceStack source) {
        return source.getEntity() instanceof ServerPlayer && source.hasPermission(2);
    }

    /**
     * Returns 0 without effect when the source is not a player, such as the console or a command
     * block.
     */
    private static int debugMalfunction(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return 0;
        }

        CantoHacks.applyMalfunction(player);
        source.sendSuccess(() -> Component.literal("Cyberware Malfunction applied to you for 6 seconds."), false);
        return 1;
    }

    private static int debugBlackwall(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return 0;
        }

        // 40 ticks is 2 seconds, matching the message; the client payload and the server-side burn
        // use the same length.
        PacketDistributor.sendToPlayer(player, new BlackwallDeathPayload(40, false));
        BlackwallBurnServer.ignite(player, 40);
        source.sendSuccess(() -> Component.literal("Previewing Blackwall interference and entity burn for 2 seconds."), false);
        return 1;
    }

    private static int debugBlackwallDeath(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Testing a real Blackwall death."), false);

        // The command result is 1 or 0 depending on whether CantoHacks reports the death test ran.
        return CantoHacks.debugBlackwallDeath(player) ? 1 : 0;
    }

    /**
     * The mob is placed at the source position with the source's yaw and zero pitch and finalised
     * as a COMMAND spawn. The chestplate is set after finalizeSpawn, so it replaces any chest item
     * chosen there. Because the chest slot is then full, onEntityJoinLevel skips its random
     * chestplate roll, and setPersistenceRequired keeps the mob from despawning.
     */
    private static int summonEvveniaMob(CommandSourceStack source, ResourceLocation id) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        if (type == null || !type.canSummon()) {
            source.sendFailure(Component.literal("Unknown or unsummonable mob: " + id));
            return 0;
        }

        ServerLevel level = source.getLevel();
        Entity entity = type.create(level);
        if (!(entity instanceof Mob mob)) {
            source.sendFailure(Component.literal("That entity is not a mob: " + id));
            return 0;
        }

        Vec3 position = source.getPosition();
        mob.moveTo(position.x, position.y, position.z, source.getRotation().y, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
        mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get()));
        mob.setPersistenceRequired();

        if (!level.addFreshEntity(mob)) {
            source.sendFailure(Component.literal("Could not summon " + id));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Summoned " + mob.getDisplayName().getString() + " with a Evvenia."), true);
        return 1;
    }

    /**
     * Seconds become ticks rounded up: 0.01s gives ceil(0.2) = 1 tick and 2.5s gives 50.
     * setCooldown overwrites any remaining cooldown with this value, and 0 seconds clears it.
     */
    private static int addCooldown(CommandSourceStack source, Collection<? extends Entity> targets, double seconds) {
        int ticks = (int) Math.ceil(seconds * 20.0D);
        for (Entity target : targets) {
            setCooldown(target, ticks);
        }
        source.sendSuccess(() -> Component.literal("Added " + seconds + "s Evvenia cooldown to " + targets.size() + " entities."), true);
        return targets.size();
    }

    private static int removeCooldown(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity target : targets) {
            clearCooldown(target);
        }
        source.sendSuccess(() -> Component.literal("Removed Evvenia cooldown from " + targets.size() + " entities."), true);
        return targets.size();
    }

    /**
     * With one target the result is that target's usage; with several the message lists at most 8
     * as name=usage followed by "..." and the result is the target count.
     */
    private static int getUsage(CommandSourceStack source, Collection<? extends Entity> targets) {
        if (targets.size() == 1) {
            Entity target = targets.iterator().next();
            source.sendSuccess(() -> Component.literal(target.getDisplayName().getString() + " Evvenia usage: " + usageFor(target.getUUID())), false);
            return usageFor(target.getUUID());
        }

        StringBuilder message = new StringBuilder("Evvenia usage for ").append(targets.size()).append(" entities:");
        int shown = 0;
        for (Entity target : targets) {
            if (shown >= 8) {
                message.append(" ...");
                break;
            }
            message.append(" ").append(target.getDisplayName().getString()).append("=").append(usageFor(target.getUUID()));
            shown++;
        }
        source.sendSuccess(() -> Component.literal(message.toString()), false);
        return targets.size();
    }

    /**
     * An amount of 0 removes the usage entry through setUsage(Entity, int) rather than storing a
     * zero.
     */
    private static int setUsage(CommandSourceStack source, Collection<? extends Entity> targets, int amount) {
        for (Entity target : targets) {
            setUsage(target, amount);
        }
        source.sendSuccess(() -> Component.literal("Set Evvenia usage to " + amount + " for " + targets.size() + " entities."), true);
        return targets.size();
    }

    private static int removeUsage(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity target : targets) {
            clearUsage(target);
        }
        source.sendSuccess(() -> Component.literal("Removed Evvenia usage from " + targets.size() + " entities."), true);
        return targets.size();
    }

    /**
     * Sends one afterimage packet to every player in the target's level; the shape comes from the
     * target's bounding box and the position from the command. The seconds range maps to ceil(s *
     * 20): 0.05 gives 1 tick and 600 gives 12000.
     */
    private static int spawnManualAfterimage(CommandSourceStack source, Vec3 position, Entity target, double seconds) {
        if (!(target instanceof LivingEntity livingEntity) || !(livingEntity.level() instanceof ServerLevel level)) {
            source.sendFailure(Component.literal("Pick a living entity for the afterimage."));
            return 0;
        }

        int durationTicks = (int) Math.ceil(seconds * 20.0D);
        AABB box = livingEntity.getBoundingBox();
        // Yaw comes from the executing entity, or from the source rotation when no entity runs the
        // command.
        float yRot = source.getEntity() == null ? source.getRotation().y : source.getEntity().getYRot();

        SpawnEvveniaAfterimagePayload payload = new SpawnEvveniaAfterimagePayload(
                livingEntity.getUUID(),
                position.x,
                position.y,
                position.z,
                box.getXsize(),
                box.getYsize(),
                box.getZsize(),
                yRot,
                durationTicks,
                MANUAL_AFTERIMAGE_GREEN
        );

        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, payload);
        }

        source.sendSuccess(() -> Component.literal(
                "Spawned green afterimage for " + livingEntity.getDisplayName().getString() + " for " + seconds + "s."
        ), false);
        return 1;
    }

    /**
     * Runs on the server only and only for mobs. It first restores a mob that was frozen when it
     * left the world, then may hand it a chestplate.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) {
            return;
        }

        // A frozen mob whose chunk unloaded was saved with the forced NoAI; it gets its own back
        // when it loads again, unless a stop still holds it.
        if (frozenMobOriginalNoAi.containsKey(mob.getUUID()) && !isFrozenByOtherStop(null, mob.getUUID())) {
            // remove returns the saved flag and deletes the record in the same step.
            mob.setNoAi(frozenMobOriginalNoAi.remove(mob.getUUID()));
            FrozenPlayer.clearTimeStopDebuffs(mob);
        }

        // A mob that already wears any chest item keeps it; otherwise it gets the chestplate with
        // the configured probability, so a chance of 0.05 equips about one mob in twenty.
        if (!mob.getItemBySlot(EquipmentSlot.CHEST).isEmpty()) {
            return;
        }

        if (mob.getRandom().nextDouble() < EvveniaConfig.mobSpawnWithEvveniaChance()) {
            mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get()));
        }
    }

    /**
     * Order per tick: cooldowns, usage decay, mob auto-activation, then all stops. Stops started
     * by tickMobActivation are already in the map when the iterator is created, so they get their
     * first tick in this same pass.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCooldowns(event.getServer());
        tickUsageRecovery(event.getServer());
        tickMobActivation(event.getServer());

        Iterator<Map.Entry<UUID, ActiveStop>> iterator = activeStops.entrySet().iterator();
        while (iterator.hasNext()) {
            ActiveStop activeStop = iterator.next().getValue();
            if (activeStop.tick(event.getServer())) {
                // The entry is removed before afterRemoved because the released activator can
                // only be captured by other stops once it is no longer a key in activeStops.
                iterator.remove();
                activeStop.afterRemoved(event.getServer());
            }
        }
    }

    /**
     * Every 10th server tick this walks every entity in every level and silently starts a stop for
     * each mob that passes canMobAutoActivate.
     */
    private static void tickMobActivation(MinecraftServer server) {
        if (server.getTickCount() % MOB_ACTIVATION_SCAN_INTERVAL != 0) {
            return;
        }

        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof Mob mob && canMobAutoActivate(mob)) {
                    activate(mob, false);
                }
            }
        }
    }

    /**
     * Matches the early exits of activate, so activate(mob, false) goes through; in addition the
     * mob needs a living attack target.
     */
    private static boolean canMobAutoActivate(Mob mob) {
        LivingEntity target = mob.getTarget();
        return target != null
                && target.isAlive()
                && mob.isAlive()
                && !mob.isRemoved()
                && !CantoDisruption.isDisabled(mob)
                && EvveniaEquipment.isEquipped(mob)
                && !activeStops.containsKey(mob.getUUID())
                && cooldowns.getOrDefault(mob.getUUID(), 0) <= 0;
    }

    /**
     * An entry at 1 reaches 0 and is removed with its total. Players are synced every 20 ticks and
     * then every tick in the final second: starting at 45, syncs happen at 40, at 20, then at 19
     * down to 0. Mob entries have no player and are never synced.
     */
    private static void tickCooldowns(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Integer>> iterator = cooldowns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                iterator.remove();
                cooldownTotals.remove(entry.getKey());
            } else {
                entry.setValue(remaining);
            }

            // Sync once per second, and every tick during the final second.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null && (remaining <= 0 || remaining % 20 == 0 || remaining < 20)) {
                syncUsage(player);
            }
        }
    }

    /**
     * Only online players with a usage entry are visited, so mob usage never decays here. The idle
     * counter stays at zero while a stop or cooldown runs, so decay starts only after the cooldown
     * ends; with a decay setting of 1200, usage 3 would reach 0 after 3600 idle ticks.
     */
    private static void tickUsageRecovery(MinecraftServer server) {
        if (!EvveniaConfig.safeUsageMechanicEnabled()) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            UsageState state = usageStates.get(id);
            if (state == null) {
                continue;
            }

            if (activeStops.containsKey(id)) {
                state.idleTicks = 0;
                continue;
            }

            if (cooldowns.containsKey(id)) {
                state.idleTicks = 0;
                continue;
            }

            if (state.usage <= 0) {
                continue;
            }

            state.idleTicks++;
            if (state.idleTicks >= EvveniaConfig.usageDecayTicksWithoutCooldown()) {
                state.usage--;
                state.idleTicks = 0;
                syncUsage(player);
            }
        }
    }

    /**
     * When a sleep skips the night in a server level, every online player on the server, in any
     * level, has usage and cooldown reset. The advancement goes only to players for whom
     * resetUsage reports that something was cleared.
     */
    @SubscribeEvent
    public static void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            // The config is read per player, so with the mechanic off no one is reset or rewarded.
            if (!EvveniaConfig.safeUsageMechanicEnabled()) {
                continue;
            }

            if (resetUsage(player)) {
                grantAdvancement(player, ADVANCEMENT_SLEEP_RESET, "slept_off_usage");
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Restores items kept from a death that never reached a respawn clone. The map is held
            // only in memory. A player still dead gets them from the respawn clone instead.
            if (player.isAlive()) {
                restorePreservedSandevistans(player, player.getUUID());
            }
            // The scoreboard is kept by the world while activeStops exists only in memory, so a
            // player who has no running stop is taken off any charge team still recorded for it.
            if (!activeStops.containsKey(player.getUUID())) {
                clearChargeTeam(player);
            }
            // Pushes the current usage and cooldown so the client display is right from the first
            // tick.
            syncUsage(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            waterRunInputs.remove(player.getUUID());
            // Releases any running stop without a message, so drawbacks and a cooldown still
            // apply, and frees the player from other stops; then glow, speed and jump are
            // stripped.
            releaseActiveStopOnLogout(player);
            clearActiveEvveniaEffects(player);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        grantDuelAdvancement(event);

        if ((Object) event.getEntity() instanceof LivingEntity entity) {
            if (entity instanceof ServerPlayer player) {
                // LivingDeathEvent fires before death drops are collected, so chestplates moved
                // out of the inventory here are not dropped.
                preserveEvveniaOnDeath(player);
            }

            // A dying activator's stop is cancelled with no drawbacks or cooldown, and its
            // cooldown, input record and (for players) usage are all cleared, so the entity comes
            // back with a clean state.
            cancelActiveStopOnDeath(entity);
            clearEvveniaEffects(entity);
            cooldowns.remove(entity.getUUID());
            cooldownTotals.remove(entity.getUUID());
            waterRunInputs.remove(entity.getUUID());
            if (entity instanceof ServerPlayer player) {
                resetUsage(player);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Keyed by the dead player's UUID, which is how preserveEvveniaOnDeath stored it.
        restorePreservedSandevistans(player, event.getOriginal().getUUID());
    }

    /**
     * The map entry is removed first, so each stored list is restored only once, whichever of
     * login or clone comes first. Each stack goes back to its old slot if that slot is empty, else
     * into any free space, else it is dropped at the player.
     */
    private static void restorePreservedSandevistans(ServerPlayer player, UUID storageId) {
        List<PreservedEvvenia> preserved = preservedSandevistans.remove(storageId);
        if (preserved == null || preserved.isEmpty()) {
            return;
        }

        for (PreservedEvvenia entry : preserved) {
            if (player.getInventory().getItem(entry.slot()).isEmpty()) {
                player.getInventory().setItem(entry.slot(), entry.stack());
            } else if (!player.getInventory().add(entry.stack())) {
                player.drop(entry.stack(), false);
            }
        }

        // Marks the inventory changed and pushes the open menu's contents so the client sees the
        // restored items.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && event.getCrafting().is(EvveniaItems.EVVENIA_CHESTPLATE.get())) {
            grantAdvancement(player, ADVANCEMENT_CRAFT_EVVENIA, "crafted_evvenia");
        }
    }

    /**
     * Hits from an entity running a stop reset the target's invulnerability and hurt timers, so
     * each swing lands instead of being absorbed by the usual post-hit immunity.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (activeStops.containsKey(event.getEntity().getUUID()) && event.getTarget() instanceof LivingEntity target) {
            target.invulnerableTime = 0;
            target.hurtTime = 0;
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        Entity attacker = event.getSource().getEntity();
        // Any stop counts here, including one still charging, because only membership in
        // activeStops is checked.
        boolean activeAttacker = attacker != null && activeStops.containsKey(attacker.getUUID());

        // Damage taken while the Evvenia is active is deferred until release.
        if ((Object) event.getEntity() instanceof LivingEntity target) {
            ActiveStop activeStop = activeStops.get(target.getUUID());
            // Hits from another active Evvenia user are not deferred. They land at once and
            // also clear invulnerability below. Damage arriving while this stop is releasing is
            // not deferred either.
            if (activeStop != null && !activeStop.releasing && !activeAttacker) {
                // Negative amounts are dropped in accumulateDamage; the cancelled total is applied
                // once at release, capped by applyAccumulatedDamage.
                activeStop.accumulateDamage(event.getAmount());
                event.setCanceled(true);
                return;
            }
        }

        // Also covers targets that are not activators, so repeated hits from an active user never
        // wait out the invulnerability window.
        if (activeAttacker) {
            event.setInvulnerabilityTicks(0);
            event.getEntity().invulnerableTime = 0;
            event.getEntity().hurtTime = 0;
        }
    }

    /**
     * Runs the command with the server's own command source, which is how the vanilla tick freeze
     * and unfreeze are issued.
     */
    private static void runTickCommand(MinecraftServer server, String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    /**
     * Takes the entity out of every stop's frozen maps and undoes its freeze: debuffs for players,
     * NoAI and debuffs for mobs. With no running server it is only dropped from the maps. Used
     * when the entity starts its own stop, dies or logs out.
     */
    private static void removeFromFrozenPlayers(UUID playerId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        for (ActiveStop activeStop : activeStops.values()) {
            FrozenPlayer frozenPlayer = activeStop.frozenPlayers.remove(playerId);
            FrozenMob frozenMob = activeStop.frozenMobs.remove(playerId);

            if (server == null) {
                continue;
            }

            LivingEntity entity = findLivingEntity(server, playerId);
            if (frozenPlayer != null && entity instanceof ServerPlayer player) {
                frozenPlayer.clearDebuffs(player);
            }

            if (frozenMob != null && entity instanceof Mob mob) {
                frozenMob.clear(mob);
            }
        }
    }

    /**
     * True when any stop other than current owns the global tick freeze flag.
     */
    private static boolean hasOtherFrozenStop(ActiveStop current) {
        for (ActiveStop activeStop : activeStops.values()) {
            if (activeStop != current && activeStop.globalTickFrozen) {
                return true;
            }
        }
        return false;
    }

    /** Hands the global freeze to another frozen player stop, so the tick stays frozen while it runs. */
    private static boolean passGlobalFreeze(ActiveStop current) {
        for (ActiveStop activeStop : activeStops.values()) {
            // The first frozen player stop met in map iteration order takes the flag; mob stops
            // never do, and a stop still charging is not eligible.
            if (activeStop != current && activeStop.frozen && activeStop.playerActivator) {
                activeStop.globalTickFrozen = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Counts mob stops at any phase, charging included, which is enough to block a new player stop
     * from freezing the global tick.
     */
    private static boolean hasActiveMobStop() {
        for (ActiveStop activeStop : activeStops.values()) {
            if (!activeStop.playerActivator) {
                return true;
            }
        }
        return false;
    }

    /**
     * When a mob stop reaches its freeze, every stop loses the global freeze flag and the unfreeze
     * command runs once if any had it, so a mob stop never runs alongside a server-wide tick
     * freeze.
     */
    private static void unfreezeGlobalTickStopsForMobUser(MinecraftServer server) {
        boolean hadGlobalFreeze = false;
        for (ActiveStop activeStop : activeStops.values()) {
            if (activeStop.globalTickFrozen) {
                activeStop.globalTickFrozen = false;
                hadGlobalFreeze = true;
            }
        }

        if (hadGlobalFreeze) {
            runTickCommand(server, "tick unfreeze");
        }
    }

    /**
     * current may be null to check every stop, as onEntityJoinLevel does. An entity counts as held
     * if any other stop has it among its frozen players or mobs.
     */
    private static boolean isFrozenByOtherStop(ActiveStop current, UUID playerId) {
        for (ActiveStop activeStop : activeStops.values()) {
            if (activeStop != current && (activeStop.frozenPlayers.containsKey(playerId) || activeStop.frozenMobs.containsKey(playerId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after a stop that left its activator alive has been removed: every other stop that is
     * already frozen captures the former activator at its current position. Creative or spectator
     * players are never captured and only have their effects cleared.
     */
    private static void freezeEntityForOtherStops(MinecraftServer server, ActiveStop current, LivingEntity entity) {
        if (entity == null || !entity.isAlive() || entity.isRemoved()) {
            return;
        }
        if (entity instanceof ServerPlayer player && isEvveniaImmune(player)) {
            clearEvveniaEffects(player);
            return;
        }

        for (ActiveStop activeStop : activeStops.values()) {
            if (activeStop != current && activeStop.frozen) {
                activeStop.captureEntityIfNeeded(server, entity);
            }
        }
    }

    /**
     * Each tick of a player's stop, this holds a moving player on the water surface at a fixed
     * speed; spectators, flying players and players holding sneak are left alone so they can sink
     * or move freely.
     */
    private static void supportWaterRun(ServerPlayer player) {
        if (player.isSpectator() || player.getAbilities().flying) {
            return;
        }

        WaterRunInput input = waterRunInput(player);
        Vec3 movement = player.getDeltaMovement();
        boolean movingInput = Math.abs(input.strafe()) > 0.01F || Math.abs(input.forward()) > 0.01F;
        // Movement means input above 0.01, sprinting, or horizontal speed above 0.05 blocks per
        // tick (0.0025 is 0.05 squared).
        boolean moving = movingInput || player.isSprinting() || movement.horizontalDistanceSqr() > 0.0025D;
        if (!moving || input.shifting()) {
            return;
        }

        double surfaceY = getWaterSurfaceY(player);
        // A player moving upward near or above the surface is mid-jump and keeps its motion. With
        // a NaN surface this test is false and the NaN check below returns.
        if (movement.y > 0.025D && player.getY() >= surfaceY - 0.12D) {
            return;
        }
        // Past the start of a jump the player is left alone while still rising more than 0.05
        // above the surface, or once more than 0.70 above it unless falling faster than 0.08 per
        // tick.
        boolean risingAfterJump = movement.y > 0.035D && player.getY() > surfaceY + 0.05D;
        boolean tooHighToCatch = player.getY() > surfaceY + 0.70D && movement.y > -0.08D;

        // No water found, or feet more than 1.2 blocks under the surface, ends the water run for
        // this tick.
        if (Double.isNaN(surfaceY) || player.getY() < surfaceY - 1.20D || risingAfterJump || tooHighToCatch) {
            return;
        }

        Vec3 direction = waterRunDirection(player, movement, input);
        if (direction.lengthSqr() < 0.0001D) {
            return;
        }

        // A solid block at the surface with air above it lets the normal step-up lift the player
        // onto land instead of being pushed into it.
        if (hasStepUpBlockAhead(player, direction, surfaceY)) {
            return;
        }

        // Evaluates to min(0.85, 0.7) = 0.7 blocks per tick with the current constants.
        double targetSpeed = Math.min(
                WATER_RUN_MAX_SPEED,
                WATER_RUN_BASE_SPEED * WATER_RUN_SPEED_MULTIPLIER
        );
        Vec3 targetHorizontal = direction.scale(targetSpeed);
        Vec3 currentHorizontal = new Vec3(movement.x, 0.0D, movement.z);
        // Blends 15% of current horizontal motion with 85% of the target: 0.3 along x toward a 0.7
        // target gives 0.045 + 0.595 = 0.64. A near-still player gets the target at once.
        Vec3 horizontal = currentHorizontal.lengthSqr() > 0.0025D
                ? currentHorizontal.scale(0.15D).add(targetHorizontal.scale(0.85D))
                : targetHorizontal;

        // Pull the player gently toward a point just below the water surface.
        double targetY = surfaceY - 0.06D;
        double yDelta = targetY - player.getY();
        // Within 0.055 of the target height only downward motion survives, damped to 20%.
        // Otherwise 16% of the gap is applied, clamped to [-0.07, 0.018]: 0.3 below gives 0.048
        // clamped to 0.018, and 0.2 above gives -0.032.
        double vertical = Math.abs(yDelta) < 0.055D
                ? Math.min(0.0D, movement.y * 0.20D)
                : Math.max(-0.07D, Math.min(0.018D, yDelta * 0.16D));

        player.setDeltaMovement(horizontal.x, vertical, horizontal.z);
        // The player counts as grounded and not swimming, fall distance is reset, and hurtMarked
        // makes the server send the new velocity to the client.
        player.setOnGround(true);
        player.setSwimming(false);
        player.resetFallDistance();
        player.hurtMarked = true;
        // Runs on every tick the water run applies; awarding a criterion that is already done
        // changes nothing.
        grantAdvancement(player, ADVANCEMENT_WATER_RUNNER, "ran_on_water");
    }

    /**
     * Picks a horizontal unit direction in order of preference: fresh input, the horizontal look
     * vector, current horizontal motion, then plain yaw. The look vector only fails when looking
     * almost straight up or down.
     */
    private static Vec3 waterRunDirection(ServerPlayer player, Vec3 movement, WaterRunInput input) {
        Vec3 look = player.getLookAngle();
        Vec3 lookHorizontal = new Vec3(look.x, 0.0D, look.z);

        Vec3 inputDirection = inputDirection(player, input);
        if (inputDirection.lengthSqr() > 0.0001D) {
            return inputDirection;
        }

        if (lookHorizontal.lengthSqr() > 0.0001D) {
            return lookHorizontal.normalize();
        }

        Vec3 horizontal = new Vec3(movement.x, 0.0D, movement.z);
        if (horizontal.lengthSqr() > 0.0001D) {
            return horizontal.normalize();
        }

        double yawRadians = Math.toRadians(player.getYRot());
        // Yaw 0 gives (0, 0, 1), which faces positive Z.
        return new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians)).normalize();
    }

    /**
     * Rotates the input pair by yaw: at yaw 0, forward 1 gives (0, 0, 1) and strafe 1 gives (1, 0,
     * 0). Diagonal input is normalised, so it is no faster than straight input.
     */
    private static Vec3 inputDirection(ServerPlayer player, WaterRunInput input) {
        double forward = input.forward();
        double strafe = input.strafe();
        if (Math.abs(forward) <= 0.01D && Math.abs(strafe) <= 0.01D) {
            return Vec3.ZERO;
        }

        double yawRadians = Math.toRadians(player.getYRot());
        double sin = Math.sin(yawRadians);
        double cos = Math.cos(yawRadians);

        Vec3 direction = new Vec3(
                strafe * cos - forward * sin,
                0.0D,
                forward * cos + strafe * sin
        );

        return direction.lengthSqr() > 0.0001D ? direction.normalize() : Vec3.ZERO;
    }

    /**
     * Client input counts if it is at most 5 ticks old; otherwise the server's own movement fields
     * and sneak state are used, with jumping set to false.
     */
    private static WaterRunInput waterRunInput(ServerPlayer player) {
        WaterRunInput input = waterRunInputs.get(player.getUUID());
        if (input != null && player.server.getTickCount() - input.tick() <= 5) {
            return input;
        }

        return new WaterRunInput(
                clampInput(player.zza),
                clampInput(player.xxa),
                false,
                player.isShiftKeyDown(),
                player.server.getTickCount()
        );
    }

    /**
     * Clips input to [-1, 1]; NaN and infinite values become 0.
     */
    private static float clampInput(float value) {
        if (!Float.isFinite(value)) {
            return 0.0F;
        }
        return Math.max(-1.0F, Math.min(1.0F, value));
    }

    /**
     * Probes 0.72 blocks along the run direction, just under the surface height: a colliding block
     * there with free space above it is a one-block step.
     */
    private static boolean hasStepUpBlockAhead(ServerPlayer player, Vec3 direction, double surfaceY) {
        Vec3 ahead = player.position().add(direction.scale(0.72D));
        BlockPos stepPos = BlockPos.containing(ahead.x, surfaceY - 0.08D, ahead.z);
        return hasCollisionAt(player, stepPos) && !hasCollisionAt(player, stepPos.above());
    }

    private static boolean hasCollisionAt(ServerPlayer player, BlockPos pos) {
        return !player.level().getBlockState(pos).getCollisionShape(player.level(), pos).isEmpty();
    }

    /**
     * Probes five heights from 0.18 above the feet down to 1.25 below, top first, and returns the
     * surface of the first water block found, or NaN when none of them holds water.
     */
    private static double getWaterSurfaceY(ServerPlayer player) {
        double[] offsets = {0.18D, -0.08D, -0.45D, -0.90D, -1.25D};
        for (double offset : offsets) {
            BlockPos pos = BlockPos.containing(player.getX(), player.getY() + offset, player.getZ());
            double surfaceY = getWaterSurfaceY(player, pos);
            if (!Double.isNaN(surfaceY)) {
                return surfaceY;
            }
        }

        return Double.NaN;
    }

    /**
     * Surface height is the block's Y plus the fluid height in that block; any non-water fluid,
     * lava included, gives NaN.
     */
    private static double getWaterSurfaceY(ServerPlayer player, BlockPos pos) {
        FluidState fluidState = player.level().getFluidState(pos);
        if (!fluidState.is(FluidTags.WATER)) {
            return Double.NaN;
        }

        return (double) pos.getY() + fluidState.getHeight(player.level(), pos);
    }

    /**
     * Creates a zeroed state on first use, so callers can update it right away.
     */
    private static UsageState usageState(UUID playerId) {
        return usageStates.computeIfAbsent(playerId, ignored -> new UsageState());
    }

    /**
     * Reports 0 for entities with no entry.
     */
    private static int usageFor(UUID playerId) {
        UsageState state = usageStates.get(playerId);
        return state == null ? 0 : state.usage;
    }

    /**
     * A value of 0 or less deletes the entry instead of storing it; players get a sync either way.
     */
    private static void setUsage(Entity entity, int usage) {
        UUID id = entity.getUUID();
        if (usage <= 0) {
            clearUsage(entity);
            return;
        }

        UsageState state = usageState(id);
        state.usage = usage;
        state.idleTicks = 0;
        if (entity instanceof ServerPlayer player) {
            syncUsage(player);
        }
    }

    private static void clearUsage(Entity entity) {
        usageStates.remove(entity.getUUID());
        if (entity instanceof ServerPlayer player) {
            syncUsage(player);
        }
    }

    /**
     * Stores the same value as remaining and total, so the client's progress starts full; 0 or
     * less clears both.
     */
    private static void setCooldown(Entity entity, int ticks) {
        UUID id = entity.getUUID();
        if (ticks <= 0) {
            clearCooldown(entity);
            return;
        }

        cooldowns.put(id, ticks);
        cooldownTotals.put(id, ticks);
        if (entity instanceof ServerPlayer player) {
            syncUsage(player);
        }
    }

    private static void clearCooldown(Entity entity) {
        UUID id = entity.getUUID();
        cooldowns.remove(id);
        cooldownTotals.remove(id);
        if (entity instanceof ServerPlayer player) {
            syncUsage(player);
        }
    }

    /**
     * Sends usage, remaining and total cooldown, plus the config's maximum safe usage, effect
     * duration and mechanic switch, so the client can draw everything from one packet.
     */
    private static void syncUsage(ServerPlayer player) {
        PacketDistributor.sendToPlayer(
                player,
                new SyncEvveniaUsagePayload(
                        usageFor(player.getUUID()),
                        cooldowns.getOrDefault(player.getUUID(), 0),
                        cooldownTotals.getOrDefault(player.getUUID(), 0),
                        EvveniaConfig.maximumSafeUsage(),
                        EvveniaConfig.effectDurationTicks(),
                        EvveniaConfig.safeUsageMechanicEnabled()
                )
        );
    }

    /**
     * Only a kill by a player counts, and both killer and victim must be wearing the chestplate.
     */
    private static void grantDuelAdvancement(LivingDeathEvent event) {
        Entity attacker = event.getSource().getEntity();
        if (!(attacker instanceof ServerPlayer player)) {
            return;
        }

        // Both the killer and the victim must have the Evvenia equipped.
        if (!wearsEvvenia(player) || !wearsEvvenia(event.getEntity())) {
            return;
        }

        grantAdvancement(player, ADVANCEMENT_EVVENIA_DUEL, "killed_evvenia_wearer");
        // Redline needs usage above 10, so 11 or more, while survive_ten_uses in release accepts
        // exactly 10.
        if (EvveniaConfig.safeUsageMechanicEnabled() && usageFor(player.getUUID()) > 10) {
            grantAdvancement(player, ADVANCEMENT_REDLINE_EXECUTION, "overloaded_evvenia_kill");
        }
    }

    private static boolean wearsEvvenia(LivingEntity entity) {
        return EvveniaEquipment.isEquipped(entity);
    }

    /**
     * With keep-on-death off or the keepInventory rule on, any stored entry is dropped and death
     * handling proceeds normally. Otherwise every slot of the inventory container, worn armor
     * included, is checked and each chestplate stack is copied out and its slot emptied.
     */
    private static void preserveEvveniaOnDeath(ServerPlayer player) {
        if (!EvveniaConfig.keepOnDeath() || player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            preservedSandevistans.remove(player.getUUID());
            return;
        }

        List<PreservedEvvenia> preserved = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.is(EvveniaItems.EVVENIA_CHESTPLATE.get())) {
                continue;
            }

            preserved.add(new PreservedEvvenia(slot, stack.copy()));
            player.getInventory().setItem(slot, ItemStack.EMPTY);
        }

        if (!preserved.isEmpty()) {
            preservedSandevistans.put(player.getUUID(), preserved);
        }
    }

    /**
     * Resolves the path in the evvenia namespace; if no such advancement is loaded, nothing
     * happens.
     */
    private static void grantAdvancement(ServerPlayer player, String path, String criterion) {
        AdvancementHolder advancement = player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("evvenia", path));
        if (advancement != null) {
            player.getAdvancements().award(advancement, criterion);
        }
    }

    /**
     * Checks the player list first, then every level, and returns null when the UUID is not a
     * loaded living entity.
     */
    private static LivingEntity findLivingEntity(MinecraftServer server, UUID entityId) {
        ServerPlayer player = server.getPlayerList().getPlayer(entityId);
        if (player != null) {
            return player;
        }

        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(entityId);
            if (entity instanceof LivingEntity livingEntity) {
                return livingEntity;
            }
        }

        return null;
    }

    /**
     * Creative and spectator players are never frozen, and are released when they switch modes
     * mid-freeze.
     */
    private static boolean isEvveniaImmune(ServerPlayer player) {
        return player.isCreative() || player.isSpectator();
    }

    /**
     * Clears cooldown and usage and always syncs. It returns true only if a cooldown existed or
     * usage or idle ticks were nonzero; the usage entry stays in place, zeroed.
     */
    private static boolean resetUsage(ServerPlayer player) {
        UsageState state = usageStates.get(player.getUUID());
        boolean hadCooldown = cooldowns.remove(player.getUUID()) != null;
        cooldownTotals.remove(player.getUUID());

        if (state == null) {
            syncUsage(player);
            return hadCooldown;
        }

        if (state.usage == 0 && state.idleTicks == 0) {
            syncUsage(player);
            return hadCooldown;
        }

        state.usage = 0;
        state.idleTicks = 0;
        syncUsage(player);
        return true;
    }

    /**
     * A stop already releasing is left alone apart from frozen-map cleanup, since release can kill
     * its own activator through deferred damage while onServerTick is iterating activeStops. A
     * non-releasing stop is removed first, then cancelled without drawbacks or cooldown.
     */
    private static void cancelActiveStopOnDeath(LivingEntity entity) {
        ActiveStop activeStop = activeStops.get(entity.getUUID());
        if (activeStop != null && !activeStop.releasing) {
            activeStops.remove(entity.getUUID());
            if (entity.level() instanceof ServerLevel level) {
                activeStop.cancel(level.getServer(), entity);
            }
            removeFromFrozenPlayers(entity.getUUID());
            return;
        }

        removeFromFrozenPlayers(entity.getUUID());
    }

    /**
     * Logout runs a full release without a message, so drawbacks and a cooldown apply even though
     * the player is leaving.
     */
    private static void releaseActiveStopOnLogout(ServerPlayer player) {
        ActiveStop activeStop = activeStops.get(player.getUUID());
        if (activeStop != null && !activeStop.releasing) {
            activeStops.remove(player.getUUID());
            activeStop.release(player.server, player, false);
            removeFromFrozenPlayers(player.getUUID());
            return;
        }

        // With no stop, or one already releasing, only the charge team and any frozen entries are
        // cleaned.
        clearChargeTeam(player);
        removeFromFrozenPlayers(player.getUUID());
    }

    /**
     * Ends a stop early with the full release path, so drawbacks, deferred damage and a cooldown
     * apply as if it had run out. Removal comes before afterRemoved so the former activator can be
     * captured by other frozen stops.
     */
    private static void cancelActiveStopByKey(ServerPlayer player) {
        ActiveStop activeStop = activeStops.get(player.getUUID());
        if (activeStop == null) {
            return;
        }

        activeStop.release(player.server, player, true);
        activeStops.remove(player.getUUID());
        activeStop.afterRemoved(player.server);
        player.displayClientMessage(Component.literal("Evvenia cancelled.").withStyle(ChatFormatting.AQUA), true);
    }

    /**
     * Removes first, then releases without a message and lets other stops capture the target.
     * Returns whether a running stop was interrupted.
     */
    public static boolean interruptForCyberwareMalfunction(LivingEntity target) {
        ActiveStop activeStop = activeStops.remove(target.getUUID());
        if (activeStop != null && target.level() instanceof ServerLevel level) {
            activeStop.release(level.getServer(), target, false);
            activeStop.afterRemoved(level.getServer());
            return true;
        }
        return false;
    }

    /**
     * Deletes the player's team outright, but only when its name marks it as a charge team; any
     * other team is left alone.
     */
    private static void clearChargeTeam(ServerPlayer player) {
        PlayerTeam team = player.getScoreboard().getPlayersTeam(player.getScoreboardName());
        if (team != null && isSandevestianChargeTeam(team.getName())) {
            player.getScoreboard().removePlayerTeam(team);
        }
    }

    /**
     * Same cleanup by scoreboard name through the server scoreboard, for when the activator entity
     * can't be found.
     */
    private static void clearChargeTeam(MinecraftServer server, String playerName) {
        Scoreboard scoreboard = server.getScoreboard();
        PlayerTeam team = scoreboard.getPlayersTeam(playerName);
        if (team != null && isSandevestianChargeTeam(team.getName())) {
            scoreboard.removePlayerTeam(team);
        }
    }

    /**
     * Accepts the bare prefix or the prefix followed by "_" and anything else; null is rejected.
     */
    private static boolean isSandevestianChargeTeam(String teamName) {
        return teamName != null && (CHARGE_TEAM.equals(teamName) || teamName.startsWith(CHARGE_TEAM + "_"));
    }

    /**
     * A UUID beginning 1234abcd gives sandevestian_charge_1234abcd.
     */
    private static String chargeTeamName(UUID activatorId) {
        return CHARGE_TEAM + "_" + activatorId.toString().substring(0, 8);
    }

    /**
     * Full cleanup: the activator effects plus every debuff that freezes and drawbacks can apply.
     */
    private static void clearEvveniaEffects(LivingEntity entity) {
        clearActiveEvveniaEffects(entity);
        entity.removeEffect(MobEffects.WEAKNESS);
        entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        entity.removeEffect(MobEffects.DIG_SLOWDOWN);
        entity.removeEffect(MobEffects.BLINDNESS);
        entity.removeEffect(MobEffects.CONFUSION);
        entity.removeEffect(MobEffects.DARKNESS);
    }

    /**
     * Only the effects given at the start of a charge: glowing, speed and jump boost.
     */
    private static void clearActiveEvveniaEffects(LivingEntity entity) {
        entity.removeEffect(MobEffects.GLOWING);
        entity.removeEffect(MobEffects.MOVEMENT_SPEED);
        entity.removeEffect(MobEffects.JUMP);
    }

    /**
     * Slowness always applies: 60 + min(240, 20 * (usage - 1)) ticks at amplifier min(8, 2 +
     * (usage - 1) / 2), so usage 5 gives 140 ticks at amplifier 4. Further effects start at
     * thresholds tied to the configured safe maximum M: with M = 12, weakness from 4, blindness
     * from 6, nausea from 8, mining fatigue from 9 and darkness from 10. Above M every debuff gets
     * a long duration, plus magic damage min(18, 4 + 2 * (usage - M)), so usage 13 takes 6.
     */
    private static void applyUsageDrawbacks(LivingEntity entity, int usage) {
        if (!EvveniaConfig.safeUsageMechanicEnabled()) {
            return;
        }

        int maximumSafeUsage = EvveniaConfig.maximumSafeUsage();
        int overuse = Math.max(0, usage - 1);
        int slownessDuration = POST_USE_SLOWNESS_TICKS + Math.min(240, overuse * 20);
        int slownessAmplifier = Math.min(8, 2 + overuse / 2);
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slownessDuration, slownessAmplifier, false, false, true));

        if (usage >= Math.max(3, maximumSafeUsage / 3)) {
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, POST_USE_SLOWNESS_TICKS + Math.min(240, (usage - 2) * 20), Math.min(5, (usage - 3) / 2), false, false, true));
        }

        if (usage >= Math.max(4, maximumSafeUsage / 2)) {
            entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 70 + Math.min(180, (usage - 4) * 15), 0, false, false, true));
        }

        if (usage >= Math.max(5, maximumSafeUsage - 4)) {
            entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 90 + Math.min(220, (usage - 5) * 20), 0, false, false, true));
        }

        if (usage >= Math.max(6, maximumSafeUsage - 3)) {
            entity.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 100 + Math.min(260, (usage - 6) * 20), Math.min(4, (usage - 7) / 2), false, false, true));
        }

        if (usage >= Math.max(7, maximumSafeUsage - 2)) {
            entity.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100 + Math.min(260, (usage - 7) * 20), 0, false, false, true));
        }

        if (usage > maximumSafeUsage) {
            int dangerDuration = 160 + Math.min(400, (usage - maximumSafeUsage) * 40);
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, dangerDuration, Math.min(8, usage - 7), false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, dangerDuration, Math.min(10, usage - 6), false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, dangerDuration, Math.min(8, usage - 8), false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, dangerDuration, 0, false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, dangerDuration, 0, false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.DARKNESS, dangerDuration, 0, false, false, true));
            entity.hurt(entity.damageSources().magic(), Math.min(18.0F, 4.0F + (usage - maximumSafeUsage) * 2.0F));
        }
    }

    /**
     * One activation from charge to release: it holds the activator's identity and team data, the
     * snapshots of entities it froze, and the flags that let other stops coordinate with it.
     */
    private static class ActiveStop {
        private final UUID activatorId;
        private final String activatorName;
        private final Map<UUID, FrozenPlayer> frozenPlayers = new HashMap<>();
        private final Map<UUID, FrozenMob> frozenMobs = new HashMap<>();
        /**
         * Team the activator was on before, or null if none or if it was already a charge team, so
         * restoring never puts it back on a charge team.
         */
        private final String oldTeamName;
        private final String chargeTeamName;
        /**
         * Fixed at creation; only player stops may freeze the global tick or take it over.
         */
        private final boolean playerActivator;
        /**
         * Ticks since activation: 0 to 9 charge, the tick at age 10 starts the freeze, and the
         * stop ends once age reaches totalTicks.
         */
        private int age;
        /**
         * Set once the charge ends; other stops only capture into stops whose frozen is true.
         */
        private boolean frozen;
        /**
         * This stop owns the server-wide tick freeze; passGlobalFreeze and
         * unfreezeGlobalTickStopsForMobUser also set or clear it from outside.
         */
        private boolean globalTickFrozen;
        /**
         * Damage deferred while the stop runs, summed over every hit the damage handler cancelled.
         */
        private float accumulatedDamage;
        /**
         * Set first in release, cancel and releaseMissingActivator; after that incoming damage is
         * no longer deferred and death handling no longer cancels this stop.
         */
        private boolean releasing;
        /**
         * Set only when release leaves the activator alive; afterRemoved then offers it for
         * capture by other frozen stops.
         */
        private boolean joinOtherStopsAfterRelease;

        /**
         * Captures identity and the previous team at creation, before beginCharge moves the
         * activator onto its charge team.
         */
        private ActiveStop(LivingEntity activator) {
            this.activatorId = activator.getUUID();
            this.activatorName = activator.getScoreboardName();
            this.chargeTeamName = chargeTeamName(this.activatorId);
            PlayerTeam oldTeam = activator.level().getScoreboard().getPlayersTeam(activator.getScoreboardName());
            this.oldTeamName = oldTeam == null || isSandevestianChargeTeam(oldTeam.getName()) ? null : oldTeam.getName();
            this.playerActivator = activator instanceof ServerPlayer;
        }

        /**
         * Reuses or creates this activator's charge team in aqua, joins it, and gives glowing,
         * speed at amplifier 9 and jump at amplifier 1. Speed and jump last totalTicks + 5, longer
         * than the stop, and release removes them.
         */
        private void beginCharge() {
            LivingEntity activator = getActivator();
            if (activator == null) {
                return;
            }

            Scoreboard scoreboard = activator.level().getScoreboard();
            PlayerTeam team = scoreboard.getPlayerTeam(chargeTeamName);
            if (team == null) {
                team = scoreboard.addPlayerTeam(chargeTeamName);
            }
            team.setColor(ChatFormatting.AQUA);
            scoreboard.addPlayerToTeam(activator.getScoreboardName(), team);
            activator.addEffect(new MobEffectInstance(MobEffects.GLOWING, GLOW_TICKS, 0, false, false, true));
            activator.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, totalTicks() + 5, 9, false, false, true));
            activator.addEffect(new MobEffectInstance(MobEffects.JUMP, totalTicks() + 5, 1, false, false, true));
            if (activator instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("Evvenia charging...").withStyle(ChatFormatting.AQUA), true);
            }
        }

        /**
         * Returns true when the stop has finished and the caller must remove it from activeStops.
         * With an effect duration of 100, totalTicks is 110: ages 0 to 9 charge, ages 10 to 109
         * are frozen, and release runs on the tick that processed age 109.
         */
        private boolean tick(MinecraftServer server) {
            LivingEntity activator = getActivator(server);
            if (activator == null) {
                // An activator that can no longer be found ends the stop with no drawbacks or
                // cooldown.
                releaseMissingActivator(server);
                return true;
            }

            if (!activator.isAlive()) {
                // A dead activator takes the not-alive branch of release, so no message or
                // cooldown is set.
                release(server, activator, true);
                return true;
            }

            if (activator instanceof ServerPlayer player) {
                supportWaterRun(player);
            }

            if (age < CHARGE_TICKS) {
                spawnChargeParticles(activator);
            }

            if (age == CHARGE_TICKS) {
                setActivatorTeamColor(activator, ChatFormatting.GREEN);
            }

            if (age == CHARGE_TICKS) {
                frozen = true;
                capturePlayers(server);
                // Mob users never freeze the global tick; player users only do when no other stop already has.
                if (!playerActivator) {
                    unfreezeGlobalTickStopsForMobUser(server);
                } else if (!hasActiveMobStop() && !hasOtherFrozenStop(this)) {
                    runTickCommand(server, "tick freeze");
                    globalTickFrozen = true;
                }
                if (activator instanceof ServerPlayer player) {
                    player.displayClientMessage(Component.literal("Evvenia time stop").withStyle(ChatFormatting.AQUA), true);
                }
            }

            // Every frozen tick pins the captured entities, draws the aura and may send an
            // afterimage.
            if (frozen) {
                holdPlayers(server);
                holdMobs(server);
                spawnFrozenAura(activator);
                syncServerAfterimage(server, activator);
            }

            age++;
            if (age >= totalTicks()) {
                release(server, activator, true);
                return true;
            }

            return false;
        }

        /**
         * Starts from empty maps and snapshots every online player and every mob in every level at
         * this moment.
         */
        private void capturePlayers(MinecraftServer server) {
            frozenPlayers.clear();
            frozenMobs.clear();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                captureEntityIfNeeded(server, player);
            }

            for (ServerLevel level : server.getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    if (entity instanceof Mob mob) {
                        captureEntityIfNeeded(server, mob);
                    }
                }
            }
        }

        /**
         * Skips dead or removed entities, this stop's activator, and any current activator,
         * charging ones included. Players are skipped if immune or already held; mobs are skipped
         * if already held.
         */
        private void captureEntityIfNeeded(MinecraftServer server, LivingEntity entity) {
            if (entity == null || !entity.isAlive() || entity.isRemoved() || entity.getUUID().equals(activatorId) || activeStops.containsKey(entity.getUUID())) {
                return;
            }

            if (entity instanceof ServerPlayer player) {
                if (isEvveniaImmune(player) || frozenPlayers.containsKey(player.getUUID())) {
                    return;
                }

                FrozenPlayer frozenPlayer = new FrozenPlayer(player);
                frozenPlayer.applyDebuffs(player);
                frozenPlayers.put(player.getUUID(), frozenPlayer);
                return;
            }

            if (entity instanceof Mob mob) {
                if (frozenMobs.containsKey(mob.getUUID())) {
                    return;
                }
                FrozenMob frozenMob = new FrozenMob(mob);
                frozenMob.apply(mob);
                frozenMobs.put(mob.getUUID(), frozenMob);
            }
        }

        /**
         * Entries for players who went offline or died are dropped without clearing; immune
         * players and players who have become activators are cleared and dropped; all others are
         * put back at their snapshot.
         */
        private void holdPlayers(MinecraftServer server) {
            Iterator<Map.Entry<UUID, FrozenPlayer>> iterator = frozenPlayers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, FrozenPlayer> entry = iterator.next();
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                if (player == null || !player.isAlive()) {
                    iterator.remove();
                } else if (isEvveniaImmune(player)) {
                    entry.getValue().clearDebuffs(player);
                    iterator.remove();
                } else if (activeStops.containsKey(player.getUUID())) {
                    entry.getValue().clearDebuffs(player);
                    iterator.remove();
                } else {
                    entry.getValue().hold(player);
                }
            }
        }

        /**
         * Mobs that can't be found, including ones in unloaded chunks, are dropped here, but
         * frozenMobOriginalNoAi keeps their original flag for onEntityJoinLevel to restore when
         * they load again.
         */
        private void holdMobs(MinecraftServer server) {
            Iterator<Map.Entry<UUID, FrozenMob>> iterator = frozenMobs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, FrozenMob> entry = iterator.next();
                LivingEntity entity = findLivingEntity(server, entry.getKey());
                if (!(entity instanceof Mob mob) || !mob.isAlive()) {
                    iterator.remove();
                } else if (activeStops.containsKey(mob.getUUID())) {
                    entry.getValue().clear(mob);
                    iterator.remove();
                } else {
                    entry.getValue().hold(mob);
                }
            }
        }

        /**
         * Ends a stop whose activator may still be alive. The global tick is unfrozen unless
         * another stop owns or takes the freeze. The activator loses its effects and team, gets
         * drawbacks and deferred damage, then a cooldown if it survived or a full reset if it did
         * not. Captured entities are freed unless another stop or their own stop still holds them.
         */
        private void release(MinecraftServer server, LivingEntity activator, boolean showMessage) {
            releasing = true;
            // The global tick stays frozen while another stop still owns a freeze flag or takes it.
            if (globalTickFrozen && !hasOtherFrozenStop(this) && !passGlobalFreeze(this)) {
                runTickCommand(server, "tick unfreeze");
            }
            if (activator != null) {
                clearActiveEvveniaEffects(activator);
                restoreActivatorTeam(activator);
                // With the mechanic off, drawbacks return early, but a usage of 1 still picks the
                // cooldown length.
                int usage = EvveniaConfig.safeUsageMechanicEnabled() ? usageFor(activator.getUUID()) : 1;
                applyUsageDrawbacks(activator, usage);
                // Deferred damage lands after the drawbacks and can kill the activator, which is
                // why survival is checked next.
                applyAccumulatedDamage(activator);
                if (activator.isAlive()) {
                    if (EvveniaConfig.safeUsageMechanicEnabled() && activator instanceof ServerPlayer player && usage >= 10) {
                        grantAdvancement(player, ADVANCEMENT_SURVIVE_TEN_USES, "survived_ten_uses");
                    }
                    int cooldownTicks = EvveniaConfig.cooldownTicksForUsage(usage);
                    cooldowns.put(activator.getUUID(), cooldownTicks);
                    cooldownTotals.put(activator.getUUID(), cooldownTicks);
                    joinOtherStopsAfterRelease = true;
                    if (activator instanceof ServerPlayer player) {
                        syncUsage(player);
                        if (showMessage) {
                            player.displayClientMessage(Component.literal("Evvenia released time.").withStyle(ChatFormatting.AQUA), true);
                        }
                    }
                } else {
                    clearEvveniaEffects(activator);
                    cooldowns.remove(activator.getUUID());
                    cooldownTotals.remove(activator.getUUID());
                    if (activator instanceof ServerPlayer player) {
                        resetUsage(player);
                    }
                }
            }
            for (Map.Entry<UUID, FrozenPlayer> entry : frozenPlayers.entrySet()) {
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                if (player != null
                        && !activeStops.containsKey(player.getUUID())
                        && !isFrozenByOtherStop(this, player.getUUID())) {
                    entry.getValue().clearDebuffs(player);
                }
            }
            for (Map.Entry<UUID, FrozenMob> entry : frozenMobs.entrySet()) {
                LivingEntity entity = findLivingEntity(server, entry.getKey());
                if (entity instanceof Mob mob
                        && !activeStops.containsKey(mob.getUUID())
                        && !isFrozenByOtherStop(this, mob.getUUID())) {
                    entry.getValue().clear(mob);
                }
            }
            // Every online player who is neither an activator nor immune, captured or not, has
            // zero velocity pushed to its client.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!activeStops.containsKey(player.getUUID())
                        && !isEvveniaImmune(player)) {
                    player.setDeltaMovement(Vec3.ZERO);
                    player.hurtMarked = true;
                }
            }
        }

        /**
         * For an activator that can't be found: only the global freeze, the charge team (by stored
         * name) and the captured entities are handled, so there are no drawbacks, damage or
         * cooldown.
         */
        private void releaseMissingActivator(MinecraftServer server) {
            releasing = true;
            if (globalTickFrozen && !hasOtherFrozenStop(this) && !passGlobalFreeze(this)) {
                runTickCommand(server, "tick unfreeze");
            }
            clearChargeTeam(server, activatorName);

            for (Map.Entry<UUID, FrozenPlayer> entry : frozenPlayers.entrySet()) {
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                if (player != null
                        && !activeStops.containsKey(player.getUUID())
                        && !isFrozenByOtherStop(this, player.getUUID())) {
                    entry.getValue().clearDebuffs(player);
                }
            }

            for (Map.Entry<UUID, FrozenMob> entry : frozenMobs.entrySet()) {
                LivingEntity entity = findLivingEntity(server, entry.getKey());
                if (entity instanceof Mob mob
                        && !activeStops.containsKey(mob.getUUID())
                        && !isFrozenByOtherStop(this, mob.getUUID())) {
                    entry.getValue().clear(mob);
                }
            }

            frozenPlayers.clear();
            frozenMobs.clear();
        }

        /**
         * Death path: effects and team are restored and captures freed, but there are no
         * drawbacks, deferred damage or cooldown; the death handler clears cooldowns separately.
         */
        private void cancel(MinecraftServer server, LivingEntity activator) {
            releasing = true;
            if (globalTickFrozen && !hasOtherFrozenStop(this) && !passGlobalFreeze(this)) {
                runTickCommand(server, "tick unfreeze");
            }
            clearActiveEvveniaEffects(activator);
            restoreActivatorTeam(activator);

            for (Map.Entry<UUID, FrozenPlayer> entry : frozenPlayers.entrySet()) {
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                if (player != null
                        && !activeStops.containsKey(player.getUUID())
                        && !isFrozenByOtherStop(this, player.getUUID())) {
                    entry.getValue().clearDebuffs(player);
                }
            }
            for (Map.Entry<UUID, FrozenMob> entry : frozenMobs.entrySet()) {
                LivingEntity entity = findLivingEntity(server, entry.getKey());
                if (entity instanceof Mob mob
                        && !activeStops.containsKey(mob.getUUID())
                        && !isFrozenByOtherStop(this, mob.getUUID())) {
                    entry.getValue().clear(mob);
                }
            }
            frozenPlayers.clear();
            frozenMobs.clear();
        }

        /**
         * Must run after this stop has left activeStops, since captureEntityIfNeeded skips any
         * UUID that is still a key there.
         */
        private void afterRemoved(MinecraftServer server) {
            if (!joinOtherStopsAfterRelease) {
                return;
            }
            LivingEntity activator = getActivator(server);
            if (activator != null) {
                freezeEntityForOtherStops(server, this, activator);
            }
        }

        /**
         * Takes the activator off whatever team it is on, deletes its charge team, and rejoins the
         * old team only if that team still exists.
         */
        private void restoreActivatorTeam(LivingEntity activator) {
            Scoreboard scoreboard = activator.level().getScoreboard();
            if (scoreboard.getPlayersTeam(activator.getScoreboardName()) != null) {
                scoreboard.removePlayerFromTeam(activator.getScoreboardName());
            }
            // The charge team goes too, so none is left behind for each activator.
            PlayerTeam chargeTeam = scoreboard.getPlayerTeam(chargeTeamName);
            if (chargeTeam != null) {
                scoreboard.removePlayerTeam(chargeTeam);
            }

            if (oldTeamName != null) {
                PlayerTeam oldTeam = scoreboard.getPlayerTeam(oldTeamName);
                if (oldTeam != null) {
                    scoreboard.addPlayerToTeam(activator.getScoreboardName(), oldTeam);
                }
            }
        }

        /**
         * Negative amounts count as zero, so the total never drops.
         */
        private void accumulateDamage(float amount) {
            this.accumulatedDamage += Math.max(0.0F, amount);
        }

        /**
         * The total is capped at four times max health, so an activator with 20 max health takes
         * at most 80, as one magic hit, and the total is reset to zero first.
         */
        private void applyAccumulatedDamage(LivingEntity activator) {
            if (accumulatedDamage <= 0.0F) {
                return;
            }

            float delayedDamage = Math.min(accumulatedDamage, activator.getMaxHealth() * 4.0F);
            accumulatedDamage = 0.0F;
            activator.hurt(activator.damageSources().magic(), delayedDamage);
        }

        /**
         * Variant for calls made without a server reference; returns null when no server is
         * running.
         */
        private LivingEntity getActivator() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            return server == null ? null : getActivator(server);
        }

        /**
         * Checks the player list first, then every level, so a mob activator is found in any
         * dimension.
         */
        private LivingEntity getActivator(MinecraftServer server) {
            ServerPlayer player = server.getPlayerList().getPlayer(activatorId);
            if (player != null) {
                return player;
            }

            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(activatorId);
                if (entity instanceof LivingEntity livingEntity) {
                    return livingEntity;
                }
            }

            return null;
        }

        private void setActivatorTeamColor(LivingEntity activator, ChatFormatting color) {
            PlayerTeam team = activator.level().getScoreboard().getPlayerTeam(chargeTeamName);
            if (team != null) {
                team.setColor(color);
            }
        }

        /**
         * Six lime particles per charge tick, spread around the body's middle.
         */
        private void spawnChargeParticles(LivingEntity entity) {
            if (!(entity.level() instanceof ServerLevel level)) {
                return;
            }

            level.sendParticles(LIME_DUST, entity.getX(), entity.getY() + 1.15D, entity.getZ(), 6, 0.45D, 0.58D, 0.45D, 0.012D);
        }

        /**
         * Three particles every sixth age tick during the freeze.
         */
        private void spawnFrozenAura(LivingEntity entity) {
            if (age % 6 != 0 || !(entity.level() instanceof ServerLevel level)) {
                return;
            }

            level.sendParticles(LIME_DUST, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 3, 0.34D, 0.45D, 0.34D, 0.006D);
        }

        /**
         * From age 10, every second tick (ages 10, 12, 14 and so on), sends the activator's
         * position, box, yaw, server tick, frozen age and configured duration to every other
         * player in the same level.
         */
        private void syncServerAfterimage(MinecraftServer server, LivingEntity entity) {
            if (age < CHARGE_TICKS || (age - CHARGE_TICKS) % SERVER_AFTERIMAGE_INTERVAL_TICKS != 0 || !(entity.level() instanceof ServerLevel level)) {
                return;
            }

            AABB box = entity.getBoundingBox();
            SyncEvveniaAfterimagePayload payload = new SyncEvveniaAfterimagePayload(
                    entity.getUUID(),
                    entity.getX(),
                    entity.getY(),
                    entity.getZ(),
                    box.getXsize(),
                    box.getYsize(),
                    box.getZsize(),
                    entity.getYRot(),
                    server.getTickCount(),
                    age - CHARGE_TICKS,
                    EvveniaConfig.effectDurationTicks()
            );

            // The activating player is skipped.
            for (ServerPlayer player : level.players()) {
                if (entity instanceof ServerPlayer activatorPlayer && activatorPlayer.getUUID().equals(player.getUUID())) {
                    continue;
                }
                PacketDistributor.sendToPlayer(player, payload);
            }
        }

        /**
         * Read from config on each call, so a config change during a stop moves its end.
         */
        private int totalTicks() {
            return CHARGE_TICKS + EvveniaConfig.effectDurationTicks();
        }
    }

    /**
     * Position and rotation of a frozen player at capture, restored every frozen tick.
     */
    private static class FrozenPlayer {
        private final double x;
        private final double y;
        private final double z;
        private final float yRot;
        private final float xRot;

        private FrozenPlayer(ServerPlayer player) {
            this.x = player.getX();
            this.y = player.getY();
            this.z = player.getZ();
            this.yRot = player.getYRot();
            this.xRot = player.getXRot();
        }

        /**
         * Amplifier 254 on weakness, slowness and mining fatigue, lasting the effect duration plus
         * 5 ticks so they cover the whole freeze; particles are hidden and the icon shown.
         */
        private void applyDebuffs(ServerPlayer player) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EvveniaConfig.effectDurationTicks() + 5, 254, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EvveniaConfig.effectDurationTicks() + 5, 254, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, EvveniaConfig.effectDurationTicks() + 5, 254, false, false, true));
        }

        private void clearDebuffs(ServerPlayer player) {
            clearTimeStopDebuffs(player);
        }

        /**
         * Static so it can also clear mobs and new activators that are not held as FrozenPlayer.
         */
        private static void clearTimeStopDebuffs(LivingEntity entity) {
            entity.removeEffect(MobEffects.WEAKNESS);
            entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            entity.removeEffect(MobEffects.DIG_SLOWDOWN);
        }

        /**
         * Teleports through the connection every tick so the client is snapped back to the
         * snapshot as well.
         */
        private void hold(ServerPlayer player) {
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
            player.connection.teleport(x, y, z, yRot, xRot);
        }
    }

    /**
     * Snapshot of a frozen mob's position, rotations and original NoAI flag, used to pin it each
     * tick and restore it at release.
     */
    private static class FrozenMob {
        private final double x;
        private final double y;
        private final double z;
        private final float yRot;
        private final float xRot;
        private final float yHeadRot;
        private final float yBodyRot;
        private final boolean noAi;

        private FrozenMob(Mob mob) {
            this.x = mob.getX();
            this.y = mob.getY();
            this.z = mob.getZ();
            this.yRot = mob.getYRot();
            this.xRot = mob.getXRot();
            this.yHeadRot = mob.yHeadRot;
            this.yBodyRot = mob.yBodyRot;
            // Reads the shared map first, so a mob frozen by stop A and then by stop B gets A's
            // recorded flag, false for a normal mob, rather than the forced true.
            this.noAi = frozenMobOriginalNoAi.computeIfAbsent(mob.getUUID(), ignored -> mob.isNoAi());
        }

        private void apply(Mob mob) {
            mob.setNoAi(true);
            mob.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EvveniaConfig.effectDurationTicks() + 5, 254, false, false, true));
            mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EvveniaConfig.effectDurationTicks() + 5, 254, false, false, true));
            mob.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, EvveniaConfig.effectDurationTicks() + 5, 254, false, false, true));
        }

        /**
         * Reasserts NoAI if anything cleared it, then puts position, head and body rotation back
         * to the snapshot.
         */
        private void hold(Mob mob) {
            if (!mob.isNoAi()) {
                mob.setNoAi(true);
            }
            mob.setDeltaMovement(Vec3.ZERO);
            mob.teleportTo(x, y, z);
            mob.setYRot(yRot);
            mob.setXRot(xRot);
            mob.yHeadRot = yHeadRot;
            mob.yBodyRot = yBodyRot;
            mob.hurtMarked = true;
        }

        /**
         * Restores the saved flag and deletes the shared record; callers only do this when no
         * other stop still holds the mob.
         */
        private void clear(Mob mob) {
            mob.setNoAi(noAi);
            frozenMobOriginalNoAi.remove(mob.getUUID());
            FrozenPlayer.clearTimeStopDebuffs(mob);
        }
    }

    /**
     * Inventory slot index and copied stack of one chestplate taken at death.
     */
    private record PreservedEvvenia(int slot, ItemStack stack) {
    }

    /**
     * Usage count and ticks spent idle since the last decay step or reset.
     */
    private static class UsageState {
        private int usage;
        private int idleTicks;
    }

    /**
     * tick is the server tick when the input arrived, used for the 5-tick freshness check.
     */
    private record WaterRunInput(float forward, float strafe, boolean jumping, boolean shifting, int tick) {
    }
}
