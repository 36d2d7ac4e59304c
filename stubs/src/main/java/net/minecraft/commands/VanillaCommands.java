/*
 * Registers a reduced set of vanilla commands, with items, blocks and entity types taken as plain
 * ids instead of the game's own argument types.
 */
package net.minecraft.commands;

import java.util.Collection;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Stand-in: the vanilla commands the console needs to set a scene: tick, give, item, summon, kill, setblock, gamerule, gamemode, deop. */
final class VanillaCommands {
    private static final Map<String, EquipmentSlot> SLOTS = Map.of(
            "armor.head", EquipmentSlot.HEAD, "armor.chest", EquipmentSlot.CHEST, "armor.legs", EquipmentSlot.LEGS,
            "armor.feet", EquipmentSlot.FEET, "weapon.mainhand", EquipmentSlot.MAINHAND, "weapon.offhand", EquipmentSlot.OFFHAND);

    private VanillaCommands() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tick").requires(source -> source.hasPermission(3))
                .then(Commands.literal("freeze").executes(context -> freeze(context.getSource(), true)))
                .then(Commands.literal("unfreeze").executes(context -> freeze(context.getSource(), false))));
        // Targets may be any entities here, where the game's give takes only players; non-players
        // get nothing but still count in the result.
        dispatcher.register(Commands.literal("give").requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .executes(context -> give(context, 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
        var replace = Commands.argument("targets", EntityArgument.entities());
        // Only these six slot names exist here, and the item takes no count.
        for (String slot : SLOTS.keySet()) {
            replace.then(Commands.literal(slot).then(Commands.literal("with").then(Commands.argument("item", ResourceLocationArgument.id())
                    .executes(context -> replaceItem(context, SLOTS.get(slot))))));
        }
        dispatcher.register(Commands.literal("item").requires(source -> source.hasPermission(2))
                .then(Commands.literal("replace").then(Commands.literal("entity").then(replace))));
        dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(2))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(context -> summon(context.getSource(), ResourceLocationArgument.getId(context, "entity"), context.getSource().getPosition()))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(context -> summon(context.getSource(), ResourceLocationArgument.getId(context, "entity"), Vec3Argument.getVec3(context, "pos"))))));
        dispatcher.register(Commands.literal("kill").requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(context -> kill(context.getSource(), EntityArgument.getEntities(context, "targets")))));
        dispatcher.register(Commands.literal("setblock").requires(source -> source.hasPermission(2))
                .then(Commands.argument("pos", Vec3Argument.vec3())
                        .then(Commands.argument("block", ResourceLocationArgument.id()).executes(VanillaCommands::setBlock))));
        dispatcher.register(Commands.literal("gamerule").requires(source -> source.hasPermission(2))
                .then(Commands.literal("keepInventory")
                        .executes(context -> {
                            boolean value = context.getSource().getLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
                            context.getSource().sendSuccess(() -> Component.literal("Gamerule keepInventory is currently set to: " + value), false);
                            return value ? 1 : 0;
                        })
                        .then(Commands.argument("value", BoolArgumentType.bool()).executes(context -> {
                            boolean value = BoolArgumentType.getBool(context, "value");
                            context.getSource().getLevel().getGameRules().set(GameRules.RULE_KEEPINVENTORY, value);
                            context.getSource().sendSuccess(() -> Component.literal("Gamerule keepInventory is now set to: " + value), true);
                            return 1;
                        }))));
        var gamemode = Commands.literal("gamemode").requires(source -> source.hasPermission(2));
        for (GameType mode : GameType.values()) {
            gamemode.then(Commands.literal(mode.getName())
                    .executes(context -> gameMode(context.getSource(), java.util.List.of(context.getSource().getEntity()), mode))
                    .then(Commands.argument("targets", EntityArgument.entities())
                            .executes(context -> gameMode(context.getSource(), EntityArgument.getEntities(context, "targets"), mode))));
        }
        dispatcher.register(gamemode);
        dispatcher.register(Commands.literal("deop").requires(source -> source.hasPermission(3))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(context -> deop(context.getSource(), EntityArgument.getEntities(context, "targets")))));
    }

    private static int freeze(CommandSourceStack source, boolean frozen) {
        source.getServer().tickRateManager().setFrozen(frozen);
        source.sendSuccess(() -> Component.literal(frozen ? "The game is frozen" : "The game is running normally"), true);
        return 1;
    }

    static Item item(ResourceLocation id) throws CommandSyntaxException {
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) {
            throw new CommandSyntaxException("Unknown item '" + id + "'");
        }
        return item;
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        Item item = item(ResourceLocationArgument.getId(context, "item"));
        Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
        for (Entity target : targets) {
            // The whole count goes into one stack, with no split by maximum stack size as the game
            // does; whatever the inventory refuses is dropped as one item.
            if (target instanceof Player player && !player.getInventory().add(new ItemStack(item, count))) {
                player.drop(new ItemStack(item, count), false);
            }
        }
        context.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + new ItemStack(item).getHoverName().getString() + "] to " + names(targets)), true);
        return targets.size();
    }

    private static int replaceItem(CommandContext<CommandSourceStack> context, EquipmentSlot slot) throws CommandSyntaxException {
        Item item = item(ResourceLocationArgument.getId(context, "item"));
        Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
        for (Entity target : targets) {
            if (target instanceof LivingEntity living) {
                living.setItemSlot(slot, new ItemStack(item));
            }
        }
        context.getSource().sendSuccess(() -> Component.literal("Replaced a slot on " + names(targets) + " with [" + new ItemStack(item).getHoverName().getString() + "]"), true);
        return targets.size();
    }

    private static int summon(CommandSourceStack source, ResourceLocation id, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).filter(EntityType::canSummon)
                .orElseThrow(() -> new CommandSyntaxException("Unable to summon entity"));
        Entity entity = type.create(source.getLevel());
        entity.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            // finalizeSpawn runs for every summoned mob, since this summon takes no NBT; the game
            // runs it only when no NBT is given.
            mob.finalizeSpawn(source.getLevel(), source.getLevel().getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
        }
        if (!source.getLevel().addFreshEntity(entity)) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        source.sendSuccess(() -> Component.literal("Summoned new " + entity.getDisplayName().getString()), true);
        return 1;
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        targets.forEach(Entity::kill);
        source.sendSuccess(() -> Component.literal(targets.size() == 1 ? "Killed " + names(targets) : "Killed " + targets.size() + " entities"), true);
        return targets.size();
    }

    private static int setBlock(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Vec3 at = Vec3Argument.getVec3(context, "pos");
        // The position is a Vec3 floored to a block here, where the game's setblock parses block
        // coordinates; there are no replace, keep or destroy modes.
        BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
        BlockState state = BlockState.byId(ResourceLocationArgument.getId(context, "block"));
        if (state == null) {
            throw new CommandSyntaxException("Unknown block type '" + ResourceLocationArgument.getId(context, "block") + "'");
        }
        context.getSource().getLevel().setBlock(pos, state);
        context.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }

    private static int gameMode(CommandSourceStack source, Collection<? extends Entity> targets, GameType mode) {
        for (Entity target : targets) {
            if (target instanceof ServerPlayer player) {
                player.setGameMode(mode);
                // Each player gets this message, the source included, for which the game prints
                // its own-mode message; targets that are not server players are still counted.
                source.sendSuccess(() -> Component.literal("Set " + player.getScoreboardName() + "'s game mode to " + mode.getName()), true);
            }
        }
        return targets.size();
    }

    private static int deop(CommandSourceStack source, Collection<? extends Entity> targets) throws CommandSyntaxException {
        int changed = 0;
        for (Entity target : targets) {
            // Only online players can be deopped here; the game's deop takes player profiles.
            if (target instanceof ServerPlayer player && source.getServer().getPlayerList().deop(player)) {
                changed++;
                source.sendSuccess(() -> Component.literal("Made " + player.getScoreboardName() + " no longer a server operator"), true);
            }
        }
        if (changed == 0) {
            throw new CommandSyntaxException("Nothing changed. The player is not an operator");
        }
        return changed;
    }

    static String names(Collection<? extends Entity> targets) {
        return targets.size() == 1 ? targets.iterator().next().getDisplayName().getString() : targets.size() + " entities";
    }
}
