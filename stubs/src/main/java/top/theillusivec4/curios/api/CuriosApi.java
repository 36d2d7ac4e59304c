package top.theillusivec4.curios.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Stand-in of Curios: slots per entity type from the mods' data/<ns>/curios files, items allowed
 * by the curios:<slot> item tags, attribute modifiers applied while a stack sits in a slot, the
 * drop rule at death, the inventory carried over on respawn, and the curios replace command.
 */
public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    private static final Map<String, List<String>> SLOTS_BY_ENTITY = new HashMap<>();
    private static final Map<String, Integer> SLOT_SIZES = new HashMap<>();
    private static final Map<String, Set<ResourceLocation>> ALLOWED = new HashMap<>();
    private static final Map<LivingEntity, Handler> HANDLERS = new WeakHashMap<>();

    private CuriosApi() {
    }

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    /** A client copy sees its server entity's slots, as Curios' sync shows them. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // On the client the stub searches only the overworld of an in-process server. The view
        // shares that server handler's stack arrays, so no packets sync anything, unlike Curios.
        if (entity.level().isClientSide() && ServerLifecycleHooks.getCurrentServer() != null
                && ServerLifecycleHooks.getCurrentServer().overworld().getEntity(entity.getUUID()) instanceof LivingEntity server) {
            return getCuriosInventory(server).map(handler -> ((Handler) handler).viewFor(entity));
        }
        String type = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        List<String> slots = SLOTS_BY_ENTITY.get(type);
        if (slots == null || entity.level().isClientSide()) {
            return Optional.empty();
        }
        return Optional.of(HANDLERS.computeIfAbsent(entity, owner -> new Handler(owner, slots)));
    }

    public static void start(IEventBus gameBus) throws IOException {
        readData(ModLoader.modRoot().resolve("data"));
        gameBus.addListener(RegisterCommandsEvent.class, event -> event.getDispatcher().register(Commands.literal("curios")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("replace").then(Commands.argument("slot", ResourceLocationArgument.id())
                        .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                .then(Commands.argument("targets", EntityArgument.entities())
                                        .then(Commands.literal("with").then(Commands.argument("item", ResourceLocationArgument.id())
                                                .executes(CuriosApi::replace)))))))));
        gameBus.addListener(PlayerEvent.Clone.class, event -> {
            Handler old = HANDLERS.get(event.getOriginal());
            if (old != null) {
                getCuriosInventory(event.getEntity()).ifPresent(handler -> old.stacks.forEach((slot, stacks) -> {
                    for (int index = 0; index < stacks.length; index++) {
                        ((Handler) handler).set(slot, index, stacks[index]);
                    }
                }));
            }
        });
        LivingEntity.DeathDrops.HOOKS.add((entity, source, drops) -> {
            Handler handler = HANDLERS.get(entity);
            boolean keepInventory = entity.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
            if (handler == null || keepInventory) {
                return;
            }
            handler.stacks.forEach((slot, stacks) -> {
                for (int index = 0; index < stacks.length; index++) {
                    ItemStack stack = stacks[index];
                    ICurioItem curio = CURIOS.get(stack.getItem());
                    // Unlike Curios, the stub drops every DEFAULT stack, checks no curse of
                    // vanishing, fires no drop-rule event and always passes recentlyHit as true.
                    ICurio.DropRule rule = stack.isEmpty() ? ICurio.DropRule.ALWAYS_KEEP : curio == null ? ICurio.DropRule.DEFAULT
                            : curio.getDropRule(new SlotContext(slot, entity, index, false, true), source, true, stack);
                    if (rule != ICurio.DropRule.ALWAYS_KEEP) {
                        handler.set(slot, index, ItemStack.EMPTY);
                        if (rule != ICurio.DropRule.DESTROY) {
                            drops.add(new ItemEntity(entity.level(), entity.getX(), entity.getY() + 1.0, entity.getZ(), stack));
                        }
                    }
                }
            });
        });
    }

    private static void readData(Path data) throws IOException {
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                String relative = data.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                String[] parts = relative.split("/");
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                String name = parts[parts.length - 1].replace(".json", "");
                if (parts.length == 4 && parts[1].equals("curios") && parts[2].equals("entities")) {
                    for (JsonElement entity : json.getAsJsonArray("entities")) {
                        // The stub ignores the replace key, so each entity file only appends its
                        // slots.
                        List<String> slots = SLOTS_BY_ENTITY.computeIfAbsent(ResourceLocation.parse(entity.getAsString()).toString(), id -> new ArrayList<>());
                        json.getAsJsonArray("slots").forEach(slot -> slots.add(slot.getAsString()));
                    }
                } else if (parts.length == 4 && parts[1].equals("curios") && parts[2].equals("slots")) {
                    // Only size is read here; every other key of a Curios slot file is ignored.
                    SLOT_SIZES.put(name, json.has("size") ? json.get("size").getAsInt() : 1);
                } else if (parts.length == 4 && parts[0].equals("curios") && parts[1].equals("tags") && parts[2].equals("item")) {
                    // Only plain item ids are accepted, with no #tag references or replace key as
                    // in item tags.
                    json.getAsJsonArray("values").forEach(value -> ALLOWED.computeIfAbsent(name, slot -> new HashSet<>()).add(ResourceLocation.parse(value.getAsString())));
                }
            }
        }
    }

    private static int replace(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String slot = ResourceLocationArgument.getId(context, "slot").getPath();
        int index = IntegerArgumentType.getInteger(context, "index");
        ResourceLocation itemId = ResourceLocationArgument.getId(context, "item");
        Item item = BuiltInRegistries.ITEM.get(itemId);
        if (item == null && !itemId.getPath().equals("air")) {
            throw new CommandSyntaxException("Unknown item '" + itemId + "'");
        }
        if (item != null && !ALLOWED.getOrDefault(slot, Set.of()).contains(itemId)) {
            throw new CommandSyntaxException(itemId + " is not valid for slot " + slot);
        }
        int changed = 0;
        for (Entity target : EntityArgument.getEntities(context, "targets")) {
            if (target instanceof LivingEntity living && getCuriosInventory(living).orElse(null) instanceof Handler handler
                    && handler.stacks.containsKey(slot) && index < handler.stacks.get(slot).length) {
                handler.set(slot, index, item == null ? ItemStack.EMPTY : new ItemStack(item));
                changed++;
            }
        }
        if (changed == 0) {
            throw new CommandSyntaxException("No " + slot + " slot " + index + " on the targets");
        }
        int count = changed;
        context.getSource().sendSuccess(() -> Component.literal("Replaced " + slot + " slot " + index + " on " + count + " entities with " + itemId), true);
        return changed;
    }

    private static final class Handler implements ICuriosItemHandler {
        private final LivingEntity owner;
        private final Map<String, ItemStack[]> stacks = new LinkedHashMap<>();

        private Handler(LivingEntity owner, List<String> slots) {
            this.owner = owner;
            for (String slot : slots) {
                ItemStack[] empty = new ItemStack[SLOT_SIZES.getOrDefault(slot, 1)];
                java.util.Arrays.fill(empty, ItemStack.EMPTY);
                stacks.put(slot, empty);
            }
        }

        private Handler viewFor(LivingEntity viewer) {
            Handler view = new Handler(viewer, List.of());
            view.stacks.putAll(stacks);
            return view;
        }

        /** Swaps the stack, taking the old one's modifiers off the wearer and putting the new one's on. */
        private void set(String slot, int index, ItemStack stack) {
            // Curios also runs the item's equip, unequip and tick hooks and refreshes modifiers
            // each tick; here modifiers change only in this call.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("curios", slot + "_" + index);
            SlotContext context = new SlotContext(slot, owner, index, false, true);
            ItemStack old = stacks.get(slot)[index];
            ICurioItem oldCurio = CURIOS.get(old.getItem());
            if (oldCurio != null) {
                oldCurio.getAttributeModifiers(context, id, old).forEach((attribute, modifier) -> owner.getAttribute(attribute).removeModifier(modifier.id()));
            }
            stacks.get(slot)[index] = stack;
            ICurioItem curio = CURIOS.get(stack.getItem());
            if (curio != null) {
                curio.getAttributeModifiers(context, id, stack).forEach((attribute, modifier) -> owner.getAttribute(attribute).addOrReplacePermanentModifier(modifier));
            }
        }

        @Override
        public List<SlotResult> findCurios(String... identifiers) {
            List<SlotResult> found = new ArrayList<>();
            stacks.forEach((slot, slotStacks) -> {
                if (identifiers.length == 0 || List.of(identifiers).contains(slot)) {
                    for (int index = 0; index < slotStacks.length; index++) {
                        if (!slotStacks[index].isEmpty()) {
                            // Unlike Curios, cosmetic is always false and visible always true,
                            // whatever the slot's render toggle.
                            found.add(new SlotResult(new SlotContext(slot, owner, index, false, true), slotStacks[index]));
                        }
                    }
                }
            });
            return found;
        }
    }
}
