/*
 * Drives a client-side malfunction overlay. start arms a countdown tied to the current level and
 * player, onTick decrements it each client tick, and both render handlers draw a shader pass, dark
 * edge bands and a shaking banner while isActive holds. Any change of level or player clears all
 * state. With persistUntilRespawn, the countdown freezes while the player is dead and ends on the
 * first living tick after a death.
 */
package net.evvenia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "evvenia", value = Dist.CLIENT)
public final class BlackwallDeathClient {
    /**
     * Captured by start; isActive and onTick compare the current level and player against these by
     * identity.
     */
    private static ClientLevel lastLevel;
    private static LocalPlayer lastPlayer;
    private static int remainingTicks;
    private static int totalTicks;
    private static boolean untilRespawn;
    private static boolean sawDeath;

    private BlackwallDeathClient() {}

    public static boolean isActive() {
        Minecraft minecraft = Minecraft.getInstance();
        // The identity checks hide the overlay between a level or player change and the next
        // onTick reset.
        return remainingTicks > 0 && minecraft.level == lastLevel && minecraft.player == lastPlayer;
    }

    /// Ticks left of the malfunction overlay, or 0 if inactive.
    public static int ticksLeft() { return isActive() ? remainingTicks : 0; }

    public static void start(int durationTicks, boolean persistUntilRespawn) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return;
        lastLevel = minecraft.level;
        lastPlayer = minecraft.player;
        // Clamped to 1..1200 ticks, so zero or negative durations still show for one tick and long
        // ones stop after a minute.
        remainingTicks = Mth.clamp(durationTicks, 1, 1200);
        totalTicks = remainingTicks;
        untilRespawn = persistUntilRespawn;
        // Starting while already dead counts as having seen the death.
        sawDeath = !minecraft.player.isAlive();
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The new references are adopted here, so an overlay in the new level needs a fresh start
        // call.
        if (minecraft.level != lastLevel || minecraft.player != lastPlayer || minecraft.player == null) {
            remainingTicks = 0;
            totalTicks = 0;
            untilRespawn = false;
            sawDeath = false;
            lastLevel = minecraft.level;
            lastPlayer = minecraft.player;
            return;
        }

        // While dead, the countdown does not advance, so the overlay lasts until the player is
        // alive again.
        if (untilRespawn && !minecraft.player.isAlive()) {
            sawDeath = true;
            return;
        }
        // The first living tick after a death ends the overlay even if ticks remain.
        if (untilRespawn && sawDeath) {
            remainingTicks = 0;
            untilRespawn = false;
            return;
        }
        if (remainingTicks > 0) remainingTicks--;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void renderHud(RenderGuiEvent.Post event) {
        // Skipped while a screen is open because renderScreen draws then, so the overlay is not
        // drawn twice.
        if (Minecraft.getInstance().screen == null) render(event.getGuiGraphics());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void renderScreen(ScreenEvent.Render.Post event) {
        render(event.getGuiGraphics());
    }

    private static void render(GuiGraphics gui) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isActive()) return;

        float elapsed = totalTicks - remainingTicks;
        // Fades in over the first 5 ticks and out over the last 16. For example, with a total of
        // 40, elapsed 0 gives 0.2, and 8 remaining gives 0.5. After a death in until-respawn mode
        // it stays at 1.
        float intensity = untilRespawn && sawDeath ? 1.0F
                : Math.min(1.0F, (elapsed + 1.0F) / 5.0F) * Math.min(1.0F, remainingTicks / 16.0F);
        int width = gui.guiWidth();
        int height = gui.guiHeight();
        // Full-screen malfunction shader pass.
        CantoMalfunctionShader.draw(gui, width, height,
                minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight(),
                minecraft.player.tickCount + minecraft.getTimer().getGameTimeDeltaPartialTick(true),
                intensity, 1.0F);
        // Bands are at least 16 pixels tall and fade from 0x99 alpha at the screen edge to
        // transparent.
        int bandHeight = Math.max(16, height / 5);
        gui.fillGradient(0, 0, width, bandHeight, 0x990D0005, 0x000D0005);
        gui.fillGradient(0, height - bandHeight, width, height, 0x000D0005, 0x990D0005);

        int cx = width / 2;
        int top = Math.max(24, height / 3 - 24);
        int frame = minecraft.player.tickCount;
        // Horizontal shake of -2..2 pixels per tick; frame 1 gives 19 mod 5 = 4, so +2.
        int jitter = Math.floorMod(frame * 19, 5) - 2;
        gui.fill(cx - 91 + jitter, top - 3, cx + 91 + jitter, top + 31, 0xBB120005);
        gui.fill(cx - 91 + jitter, top - 3, cx + 91 + jitter, top - 1, 0xEEAD072D);
        gui.fill(cx - 91 + jitter, top + 29, cx + 91 + jitter, top + 31, 0xEE5B0019);
        // Corrupted for 3 ticks out of every 24.
        String title = frame / 3 % 8 == 0 ? CantoMalfunctionClient.corrupt("MALFUNCTIONING", 880) : "MALFUNCTIONING";
        // A darker copy one pixel to the right acts as a drop shadow under the bright title.
        gui.drawCenteredString(minecraft.font, title, cx + jitter + 1, top + 5, 0x770000);
        gui.drawCenteredString(minecraft.font, title, cx + jitter, top + 5, 0xFF3154);
        gui.drawCenteredString(minecraft.font, CantoMalfunctionClient.corrupt("BLACKWALL // SIGNAL LOST", 881), cx + jitter, top + 18, 0xCE6574);
    }
}
