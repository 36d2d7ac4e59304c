/*
 * Checks the mod's config screen, the cooldown growth rule and the Canto's on-screen effects. The
 * screen tests open the screen through the mod container's IConfigScreenFactory and click at fixed
 * coordinates. (50,105) opens the recovery page and (50,76) the page with the effect duration;
 * (280,209) saves and (360,209) cancels. They then read the config file and the live EvveniaConfig
 * values. The cooldown test changes config values and checks cooldownTicksForUsage directly. The
 * Canto tests put the item in the offhand and read the HUD text, shader uniforms and outline
 * vertices of new frames.
 */
package net.evvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.evvenia.config.EvveniaConfig;
import net.evvenia.init.EvveniaItems;
import net.evvenia.init.EvveniaModItems;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ScreenTest {
    private static String file() throws Exception {
        // The file is read fresh on each call, so before-and-after comparisons see what the screen
        // wrote.
        return Files.readString(ModLoader.gameDir().resolve("config/evvenia-common.toml"));
    }

    private static void openConfig() {
        var container = ModList.get().getModContainerById("evvenia").orElseThrow();
        // A null parent screen means closing the config screen leaves no screen open, as the tests
        // assert.
        TestGame.minecraft.setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null));
    }

    /** Clicks a field and replaces its text, as a player would with backspace and typing. */
    private static void retype(double x, double y, String text) {
        TestGame.minecraft.click(x, y);
        // Eighteen backspaces clear a field holding up to 18 characters; anything longer would
        // keep leftover text before the typed value.
        for (int index = 0; index < 18; index++) {
            TestGame.minecraft.key(GLFW.GLFW_KEY_BACKSPACE, InputConstants.PRESS, 0);
        }
        // Each character goes through charTyped, as keyboard input would.
        text.chars().forEach(typed -> TestGame.minecraft.screen.charTyped((char) typed, 0));
    }

    @Test
    void savingTheCooldownPageWritesTheFileAndTheNextStopUsesIt() throws Exception {
        ServerPlayer dev = TestGame.start();
        openConfig();
        assertTrue(TestGame.frameText().contains("Hardware and activation rules"), "opens on CORE");
        TestGame.minecraft.click(50, 105);
        assertTrue(TestGame.frameText().contains("Recovery timing and growth"));
        // The field at (150,100) on this page is the base cooldown in seconds, set to 3.
        retype(150, 100, "3");
        TestGame.minecraft.click(280, 209);
        assertNull(TestGame.minecraft.screen, "SAVE closes the screen");
        assertTrue(file().contains("baseCooldownSeconds = 3.0"), file());

        dev.setItemSlot(EquipmentSlot.CHEST, new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get()));
        TestGame.key(GLFW.GLFW_KEY_Z, 0);
        // After the first activation and 212 ticks, the second Z press is refused with the new
        // 3-second cooldown, so the saved value took effect without a restart.
        TestGame.tick(212);
        TestGame.key(GLFW.GLFW_KEY_Z, 0);
        TestGame.tick(1);
        assertTrue(TestGame.shown().contains("[Action bar] Evvenia cooldown: 3s"));
    }

    @Test
    void badInputKeepsTheScreenOpenWithItsErrorAndCancelWritesNothing() throws Exception {
        TestGame.start();
        String before = file();
        openConfig();
        TestGame.minecraft.click(50, 105);
        // 2.5 in the ticks field is rejected because that field takes whole ticks from 0 to 72000.
        // The save fails and the screen stays open with the error.
        retype(280, 146, "2.5");
        TestGame.minecraft.click(280, 209);
        assertNotNull(TestGame.minecraft.screen);
        assertTrue(TestGame.frameText().contains("Cooldown added (ticks) must be 0 to 72000."), "whole ticks only");
        TestGame.minecraft.click(50, 76);
        // Text that does not parse and a value below 0.5 give the same range message.
        retype(150, 100, "abc");
        TestGame.minecraft.click(280, 209);
        assertTrue(TestGame.frameText().contains("Effect duration (seconds) must be 0.5 to 120."));
        retype(150, 100, "0.1");
        TestGame.minecraft.click(280, 209);
        assertTrue(TestGame.frameText().contains("Effect duration (seconds) must be 0.5 to 120."), "out of range");
        // Cancel closes the screen. The file and the live effect duration keep their defaults, so
        // the failed saves changed nothing either.
        TestGame.minecraft.click(360, 209);
        assertNull(TestGame.minecraft.screen);
        assertEquals(before, file());
        assertEquals(10.0, EvveniaConfig.effectDurationSeconds());
    }

    @Test
    void cooldownGrowsByModeUpToTheCapUnlessTheMechanicIsOff() throws Exception {
        TestGame.start();
        // By default usage 0 and 1 both give 200 ticks, and each later use multiplies by 1.5: 200,
        // 300, 450.
        assertEquals(List.of(200, 200, 300, 450), List.of(EvveniaConfig.cooldownTicksForUsage(0), EvveniaConfig.cooldownTicksForUsage(1),
                EvveniaConfig.cooldownTicksForUsage(2), EvveniaConfig.cooldownTicksForUsage(3)));
        // In ADD mode each use after the first adds 100 ticks: 200, 300, 400.
        TestGame.config("COOLDOWN_GROWTH_MODE", EvveniaConfig.CooldownGrowthMode.ADD);
        assertEquals(List.of(200, 300, 400), List.of(EvveniaConfig.cooldownTicksForUsage(1), EvveniaConfig.cooldownTicksForUsage(2), EvveniaConfig.cooldownTicksForUsage(3)));
        // A 15-second cap is 300 ticks. Usage 5 in ADD mode would be 600 and is clamped to 300.
        TestGame.config("MAX_COOLDOWN_SECONDS", 15.0);
        assertEquals(300, EvveniaConfig.cooldownTicksForUsage(5));
        // A cap of 0 means no cap: usage 100 gives 200 + 100 * 99 = 10100 ticks.
        TestGame.config("MAX_COOLDOWN_SECONDS", 0.0);
        assertEquals(200 + 100 * 99, EvveniaConfig.cooldownTicksForUsage(100), "0 turns the cap off");
        // With the mechanic off, every usage gets the base 200 ticks.
        TestGame.config("SAFE_USAGE_MECHANIC_ENABLED", false);
        assertEquals(200, EvveniaConfig.cooldownTicksForUsage(100));
    }

    @Test
    void cantoHudShowsStatusQuickhacksTargetCardAndOutline() throws Exception {
        ServerPlayer dev = TestGame.start();
        dev.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(EvveniaModItems.MILITECH_CANTO_MK_6.get()));
        TestGame.tick(21);
        assertTrue(TestGame.frameText().containsAll(List.of("SEARCHING...", "RAM  20/20", "1 Short Circuit", "ACQUIRE TARGET")));
        // An AI-less zombie at 6 blocks stays put, so the lock, the distance "6m" and its 20 HP
        // are stable to read.
        TestGame.spawn(EntityType.ZOMBIE, 0.5, 64, 6.5).setNoAi(true);
        TestGame.tick(1);
        List<String> text = TestGame.frameText();
        assertTrue(text.containsAll(List.of("SIGNAL LOCKED", "Zombie", "6m  //  20 HP", "[X] UPLOAD")), text.toString());
        // TargetLocked on the scan shader pass reads 1.0 once a target is locked.
        assertEquals(1.0F, TestGame.shaderPass("evvenia_canto_scan", "TargetLocked"));
        // 24 red vertices make one box of twelve edges at two vertices each.
        assertEquals(24, TestGame.minecraft.renderBuffers().bufferSource().drawn().stream().map(MultiBufferSource.Vertex::color)
                .filter(color -> (color & 0xFFFFFF) == 0xFF2847).count(), "the red outline box around the target");
    }

    @Test
    void malfunctionOverlayRunsAndCorruptsTheHudText() throws Exception {
        ServerPlayer dev = TestGame.start();
        dev.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(EvveniaModItems.MILITECH_CANTO_MK_6.get()));
        TestGame.tick(2);
        assertTrue(TestGame.frameText().contains("MILITECH // CANTO MK.6"));
        // The debug command starts a malfunction without waiting for one to happen on its own.
        TestGame.command("/Evvenia debug malfunction");
        TestGame.tick(1);
        // The malfunction overlay's Mode uniform reads 0.0, and the header text is garbled while
        // it runs.
        assertEquals(0.0F, TestGame.shaderPass("evvenia_canto_malfunction", "Mode"), "the malfunction mode of the overlay");
        assertFalse(TestGame.frameText().contains("MILITECH // CANTO MK.6"), "corrupted while it runs");
        // After 120 more ticks the malfunction has ended and the header text is readable again.
        TestGame.tick(120);
        assertTrue(TestGame.frameText().contains("MILITECH // CANTO MK.6"));
    }
}
