/*
 * Unlike the game's Main, which reads launch options and opens the client window, this one runs
 * headless and drives the game from typed console lines on standard input.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in console that plays the host: loads the mod (target/classes, or a jar given as the first
 * argument; --no-curios starts without Curios), starts a world with the operator Dev, and takes
 * typed input line by line, printing what the game showed after each.
 */
public final class Main {
    private final Minecraft minecraft;

    private Main(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        List<String> arguments = List.of(args);
        Path mod = arguments.stream().filter(arg -> !arg.startsWith("--")).findFirst().map(Path::of).orElse(Path.of("target/classes"));
        Minecraft minecraft = ModLoader.load(mod, !arguments.contains("--no-curios"), Path.of("."));
        minecraft.startWorld("Dev");
        Main console = new Main(minecraft);
        System.out.println("Loaded " + ModList.get().getModIds() + " with " + ModLoader.errors().size() + " load errors. Dev joined at (0, 64, 0) facing +Z.");
        console.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.equals("quit")) {
                break;
            }
            if (!line.isEmpty()) {
                try {
                    console.run(line);
                } catch (RuntimeException exception) {
                    System.out.println("Error: " + exception);
                }
                console.flush();
            }
        }
        minecraft.getSingleplayerServer().stop();
    }

    private void flush() {
        minecraft.gui.takeNew().forEach(System.out::println);
    }

    private void run(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        ServerPlayer dev = minecraft.serverPlayer();
        switch (words[0]) {
            case "key" -> {
                int[] key = key(rest);
                minecraft.key(key[0], InputConstants.PRESS, key[1]);
                minecraft.key(key[0], InputConstants.RELEASE, key[1]);
            }
            case "hold" -> minecraft.key(key(rest)[0], InputConstants.PRESS, 0);
            case "release" -> minecraft.key(key(rest)[0], InputConstants.RELEASE, 0);
            case "tick" -> {
                int count = rest.isEmpty() ? 1 : Integer.parseInt(rest);
                for (int index = 0; index < count; index++) {
                    minecraft.tick();
                }
            }
            case "attack" -> {
                LivingEntity target = minecraft.crosshairTarget(3.0);
                Entity serverTarget = target == null ? null : dev.serverLevel().getEntity(target.getUUID());
                if (serverTarget == null) {
                    System.out.println("Nothing in reach.");
                } else {
                    dev.attack(serverTarget);
                }
            }
            case "config" -> ModList.get().getModContainerById("evvenia")
                    .flatMap(container -> container.getCustomExtension(IConfigScreenFactory.class).map(factory -> factory.createScreen(container, minecraft.screen)))
                    .ifPresentOrElse(minecraft::setScreen, () -> System.out.println("No config screen."));
            case "click" -> {
                String[] at = rest.split(" ");
                minecraft.click(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
            }
            case "type" -> {
                for (char typed : rest.toCharArray()) {
                    if (minecraft.screen != null) {
                        minecraft.screen.charTyped(typed, 0);
                    }
                }
            }
            case "craft" -> craft(dev, ResourceLocation.parse(rest));
            case "respawn" -> {
                if (dev.isAlive()) {
                    System.out.println("Dev is alive.");
                } else {
                    minecraft.respawn();
                }
            }
            case "look" -> look(dev);
            case "shot" -> {
                List<String> drawnText = new java.util.ArrayList<>();
                ImageIO.write(minecraft.renderFrame(drawnText), "png", new File(rest.isEmpty() ? "shot.png" : rest));
                // Models draw nothing here, so the textures they asked for are named instead.
                minecraft.renderBuffers().bufferSource().requested().stream().map(Object::toString).filter(type -> type.contains("["))
                        .distinct().forEach(type -> System.out.println("Drew " + type));
                System.out.println("Saved " + (rest.isEmpty() ? "shot.png" : rest));
                drawnText.forEach(System.out::println);
            }
            case "sleep" -> {
                if (!dev.isAlive()) {
                    System.out.println("Dev is dead.");
                } else {
                    // The sleepers wake at morning, when the game fires the event for their level.
                    System.out.println("Dev slept through the night.");
                    // The game posts this event with the new day time and then sets that time;
                    // here only the level is passed, and this code sets no time afterwards.
                    NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(dev.serverLevel()));
                    minecraft.sync();
                }
            }
            default -> {
                if (line.startsWith("/")) {
                    dev.server.getCommands().performPrefixedCommand(dev.createCommandSourceStack(), line);
                    minecraft.sync();
                } else {
                    System.out.println("Unknown input. Try /<command>, key, hold, release, attack, tick, sleep, config, click, type, craft, respawn, look, shot or quit.");
                }
            }
        }
    }

    /** A key name such as z, space, backspace or shift+c, as a GLFW key and modifiers. */
    private static int[] key(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int modifiers = 0;
        if (lower.startsWith("shift+")) {
            modifiers = GLFW.GLFW_MOD_SHIFT;
            lower = lower.substring(6);
        }
        int key = switch (lower) {
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "escape", "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            default -> lower.length() == 1 && Character.isLetterOrDigit(lower.charAt(0)) ? Character.toUpperCase(lower.charAt(0)) : -1;
        };
        if (key < 0) {
            throw new IllegalArgumentException("Unknown key " + name);
        }
        return new int[] {key, modifiers};
    }

    private void look(ServerPlayer dev) {
        System.out.println("Tick " + (dev.server.tickRateManager().isFrozen() ? "frozen" : "running") + ", game time " + dev.level().getGameTime());
        for (Entity entity : dev.level().getAllEntities()) {
            if (entity.distanceTo(dev) > 32.0F) {
                continue;
            }
            StringBuilder out = new StringBuilder(String.format(Locale.ROOT, "%s '%s' at (%.2f, %.2f, %.2f)",
                    entity.getType(), entity.getDisplayName().getString(), entity.getX(), entity.getY(), entity.getZ()));
            if (entity instanceof LivingEntity living) {
                out.append(String.format(Locale.ROOT, " health %.1f/%.1f armor %d toughness %.1f effects %s%s chest=%s offhand=%s",
                        living.getHealth(), living.getMaxHealth(), living.getArmorValue(), living.getAttributeValue(Attributes.ARMOR_TOUGHNESS),
                        living.getActiveEffects(), living instanceof Mob mob && mob.isNoAi() ? " NoAI" : "",
                        living.getItemBySlot(EquipmentSlot.CHEST), living.getItemBySlot(EquipmentSlot.OFFHAND)));
            }
            System.out.println(out);
        }
    }

    /** Crafts by the mod's recipe for the item from Dev's inventory, as the crafting grid does. */
    private static void craft(ServerPlayer dev, ResourceLocation result) throws Exception {
        JsonObject recipe = null;
        try (Stream<Path> files = Files.walk(ModLoader.modRoot().resolve("data"))) {
            for (Path file : files.filter(path -> path.toString().contains("recipe") && path.toString().endsWith(".json")).toList()) {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                if (ResourceLocation.parse(json.getAsJsonObject("result").get("id").getAsString()).equals(result)) {
                    recipe = json;
                }
            }
        }
        if (recipe == null) {
            System.out.println("No recipe makes " + result);
            return;
        }
        Map<Item, Integer> needed = new HashMap<>();
        if (recipe.has("pattern")) {
            for (JsonElement row : recipe.getAsJsonArray("pattern")) {
                for (char symbol : row.getAsString().toCharArray()) {
                    if (symbol != ' ') {
                        // Only ingredients that name a single item are read here; tag ingredients,
                        // which the game's recipes accept, are not handled.
                        needed.merge(item(recipe.getAsJsonObject("key").getAsJsonObject(String.valueOf(symbol))), 1, Integer::sum);
                    }
                }
            }
        } else {
            recipe.getAsJsonArray("ingredients").forEach(ingredient -> needed.merge(item(ingredient.getAsJsonObject()), 1, Integer::sum));
        }
        Inventory inventory = dev.getInventory();
        for (Map.Entry<Item, Integer> entry : needed.entrySet()) {
            int held = 0;
            for (int slot = 0; slot < Inventory.MAIN; slot++) {
                held += inventory.getItem(slot).is(entry.getKey()) ? inventory.getItem(slot).getCount() : 0;
            }
            if (held < entry.getValue()) {
                System.out.println("Missing " + (entry.getValue() - held) + " " + entry.getKey());
                return;
            }
        }
        needed.forEach((item, count) -> {
            for (int slot = 0; slot < Inventory.MAIN && count > 0; slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (stack.is(item)) {
                    int taken = Math.min(count, stack.getCount());
                    stack.shrink(taken);
                    count -= taken;
                    if (stack.isEmpty()) {
                        inventory.setItem(slot, ItemStack.EMPTY);
                    }
                }
            }
        });
        ItemStack crafted = new ItemStack(BuiltInRegistries.ITEM.get(result), recipe.getAsJsonObject("result").has("count") ? recipe.getAsJsonObject("result").get("count").getAsInt() : 1);
        // The game fires this event with the crafting grid as well; here no grid exists, so
        // handlers get only the player and the stack.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(dev, crafted));
        System.out.println("Crafted " + crafted);
        if (!inventory.add(crafted.copy())) {
            dev.drop(crafted.copy(), false);
        }
    }

    private static Item item(JsonObject ingredient) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(ingredient.get("item").getAsString()));
    }
}
