package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Stand-in: @s, @p, @a, @e with the options type and limit, a player name or a UUID. */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument entity() {
        return new EntityArgument(true);
    }

    public static EntityArgument entities() {
        return new EntityArgument(false);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = getEntities(context, name);
        if (found.size() > 1) {
            throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        }
        return found.iterator().next();
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String head = reader.readUnquotedString();
        EntityType<?> type = null;
        int limit = Integer.MAX_VALUE;
        if (reader.canRead() && reader.peek() == '[') {
            String options = reader.getRemaining();
            int close = options.indexOf(']');
            if (!head.startsWith("@") || close < 0) {
                throw new CommandSyntaxException("Unknown option or malformed selector", reader);
            }
            // Only type and limit are read here, and type takes a bare id; the game's other
            // options and its negated or tag forms of type are not accepted.
            for (String option : options.substring(1, close).split(",")) {
                String[] pair = option.strip().split("=", 2);
                String value = pair.length > 1 ? pair[1].strip() : "";
                switch (pair[0].strip()) {
                    case "type" -> {
                        try {
                            type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(value)).orElseThrow(IllegalArgumentException::new);
                        } catch (IllegalArgumentException exception) {
                            throw new CommandSyntaxException("Unknown entity type '" + value + "'", reader);
                        }
                    }
                    case "limit" -> {
                        try {
                            limit = Integer.parseInt(value);
                        } catch (NumberFormatException exception) {
                            throw new CommandSyntaxException("Invalid integer '" + value + "'", reader);
                        }
                        if (limit < 1) {
                            throw new CommandSyntaxException("Limit must be at least 1", reader);
                        }
                    }
                    default -> throw new CommandSyntaxException("Unknown option '" + pair[0].strip() + "'", reader);
                }
            }
            reader.setCursor(reader.getCursor() + close + 1);
        }
        // Only @s, @p, @a and @e are accepted; the game also has others such as @r.
        if (head.isEmpty() || head.startsWith("@") && !List.of("@s", "@p", "@a", "@e").contains(head)) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid name or UUID", reader);
        }
        if (single && (head.equals("@a") || head.equals("@e")) && limit > 1) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one", reader);
        }
        return new Selector(head, type, limit);
    }

    public record Selector(String head, EntityType<?> type, int limit) {
        public List<Entity> find(CommandSourceStack source) {
            List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
            List<Entity> found = new ArrayList<>();
            switch (head) {
                case "@s" -> {
                    if (source.getEntity() != null) {
                        found.add(source.getEntity());
                    }
                }
                case "@p" -> players.stream().filter(Entity::isAlive)
                        .min(Comparator.comparingDouble(player -> player.position().distanceToSqr(source.getPosition())))
                        .ifPresent(found::add);
                case "@a" -> found.addAll(players);
                // @e here lists only the source's level; the game's @e spans all levels unless
                // position options limit it.
                case "@e" -> source.getLevel().getAllEntities().stream().filter(Entity::isAlive).forEach(found::add);
                default -> {
                    // Names are matched only against online players, and UUIDs only in the
                    // source's level, where the game searches every level.
                    ServerPlayer byName = source.getServer().getPlayerList().getPlayerByName(head);
                    if (byName != null) {
                        found.add(byName);
                    } else {
                        try {
                            Entity byId = source.getLevel().getEntity(UUID.fromString(head));
                            if (byId != null) {
                                found.add(byId);
                            }
                        } catch (IllegalArgumentException notUuid) {
                            // Neither an online name nor a UUID: nothing matches.
                        }
                    }
                }
            }
            return found.stream().filter(entity -> type == null || entity.getType() == type).limit(limit).toList();
        }
    }
}
