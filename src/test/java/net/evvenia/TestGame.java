package net.evvenia;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.evvenia.config.EvveniaConfig;

/** The mod loaded once per test JVM by the stand-in loader, as the console starts it; each test gets a fresh world. */
final class TestGame {
    static Minecraft minecraft;

    private TestGame() {
    }

    /** A new world with Dev, the config back at its defaults. */
    static ServerPlayer start() throws Exception {
        if (minecraft == null) {
            minecraft = ModLoader.load(Path.of("target/classes"), true, Files.createTempDirectory("evvenia"));
        }
        for (Field field : EvveniaConfig.class.getDeclaredFields()) {
            if (ModConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) {
                config(field.getName(), ((ModConfigSpec.ConfigValue<?>) read(field)).getDefault());
            }
        }
        ServerPlayer dev = minecraft.startWorld("Dev");
        minecraft.gui.takeNew();
        return dev;
    }

    private static Object read(Field field) throws Exception {
        field.setAccessible(true);
        return field.get(null);
    }

    /** Sets one EvveniaConfig value by its field name, as a config file edit would. */
    @SuppressWarnings("unchecked")
    static void config(String field, Object value) throws Exception {
        ((ModConfigSpec.ConfigValue<Object>) read(EvveniaConfig.class.getDeclaredField(field))).set(value);
    }

    static ServerPlayer dev() {
        return minecraft.serverPlayer();
    }

    static void command(String command) {
        command(dev(), command);
    }

    static void command(ServerPlayer player, String command) {
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    static void tick(int count) {
        for (int index = 0; index < count; index++) {
            minecraft.tick();
        }
    }

    static void key(int key, int modifiers) {
        minecraft.key(key, InputConstants.PRESS, modifiers);
        minecraft.key(key, InputConstants.RELEASE, modifiers);
    }

    /** Chat and action bar lines shown since the last call. */
    static List<String> shown() {
        return minecraft.gui.takeNew();
    }

    static List<String> frameText() {
        List<String> text = new ArrayList<>();
        minecraft.renderFrame(text);
        return text;
    }

    /** The first value of a uniform of the named shader pass drawn in a new frame, or null when the pass was not drawn. */
    static Float shaderPass(String renderType, String uniform) {
        frameText();
        return minecraft.renderBuffers().bufferSource().requested().stream().filter(type -> type.toString().equals(renderType))
                .findFirst().map(type -> type.shader().getUniform(uniform).values()[0]).orElse(null);
    }

    static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(dev().serverLevel());
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        dev().serverLevel().addFreshEntity(entity);
        return entity;
    }
}
