/*
 * Drives a timed malfunction effect on the client: start sets a tick countdown tied to the current
 * level and player, onTick counts it down, and render draws a shader overlay and a warning panel
 * while it lasts. isActive and corrupt are also read by CantoClient to scramble its HUD text, and
 * both count as active while BlackwallDeathClient.isActive() is true, even with no timer running.
 * Any change of level or player object, or the death of the player, clears the timer.
 */
package net.evvenia.client;

import java.util.Locale;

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

@EventBusSubscriber(modid = "evvenia", value = Dist.CLIENT)
public final class CantoMalfunctionClient {
    private static final String ERROR_GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789#@$%&?/";
    private static ClientLevel lastLevel;
    private static LocalPlayer lastPlayer;
    private static int remainingTicks;
    private static int totalTicks;

    private CantoMalfunctionClient() {
    }

    /**
     * The timer counts only when the level and player that started it are still current; a
     * leftover count from another session returns false.
     */
    public static boolean isActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return (remainingTicks > 0
                && minecraft.level == lastLevel
                && minecraft.player == lastPlayer)
                || BlackwallDeathClient.isActive();
    }

    /** Deterministically mutates readable characters without changing length or layout. */
    public static String corrupt(String text, int salt) {
        // Inactive text is returned unchanged, so callers can wrap every string without checking
        // first.
        if (!isActive()) {
            return text;
        }
        // The frame number advances every 3 ticks, so the scrambled glyphs change at that rate and
        // stay fixed in between.
        int frame = BlackwallDeathClient.isActive()
                ? Minecraft.getInstance().player.tickCount / 3
                : remainingTicks / 3;
        StringBuilder broken = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char original = text.charAt(i);
            // Mixes character position, frame and salt into one hash, so the result depends only
            // on those three and repeats for equal inputs.
            int hash = (i + 1) * 73244475;
            hash ^= (frame + 1) * 668265261;
            hash ^= (salt + 1) * 374761393;
            hash ^= hash >>> 16;
            // Letters and digits are replaced when the low three bits are below 4, about half of
            // them; other characters such as spaces and slashes pass through, so the layout holds.
            broken.append(Character.isLetterOrDigit(original) && (hash & 7) < 4
                    ? ERROR_GLYPHS.charAt(Math.floorMod(hash >>> 3, ERROR_GLYPHS.length()))
                    : original);
        }
        return broken.toString();
    }

    public static void start(int durationTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        // A timer left from another level or player counts for nothing here.
        if (minecraft.level != lastLevel || minecraft.player != lastPlayer) {
            remainingTicks = 0;
        }
        lastLevel = minecraft.level;
        lastPlayer = minecraft.player;
        // The timer only ever lengthens: with 30 ticks left, start(100) sets it to 100 and
        // start(20) keeps it at 30; any request is clamped to 1..1200 first.
        remainingTicks = Math.max(remainingTicks, Mth.clamp(durationTicks, 1, 1200));
        // Resetting totalTicks to the new remainder restarts the progress bar and fade-in from the
        // beginning.
        totalTicks = remainingTicks;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != lastLevel
                || minecraft.player != lastPlayer
                || minecraft.player == null
                || !minecraft.player.isAlive()) {
            // A dead player also clears the timer, so the effect ends on death.
            remainingTicks = 0;
            totalTicks = 0;
            lastLevel = minecraft.level;
            lastPlayer = minecraft.player;
            return;
        }
        if (remainingTicks > 0) {
            remainingTicks--;
        }
    }

    /**
     * LOWEST priority makes this run after other handlers of the same event, so the overlay draws
     * on top of their HUD elements.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (remainingTicks <= 0
                || minecraft.level != lastLevel
                || minecraft.player != lastPlayer) {
            return;
        }

        float elapsed = totalTicks - remainingTicks;
        // The fade-in reaches 1 after about 4 ticks and the fade-out starts 12 ticks from the end;
        // for example, elapsed 0 gives 0.2 and 6 remaining gives 0.5.
        float fadeIn = Math.min(1.0F, (elapsed + 1.0F) / 5.0F);
        float fadeOut = Math.min(1.0F, remainingTicks / 12.0F);
        GuiGraphics gui = event.getGuiGraphics();
        CantoMalfunctionShader.draw(gui, gui.guiWidth(), gui.guiHeight(),
                minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight(),
                minecraft.player.tickCount + minecraft.getTimer().getGameTimeDeltaPartialTick(true),
                fadeIn * fadeOut,
                0.0F);

        if (!minecraft.options.hideGui) {
            renderWarning(gui, minecraft);
        }
    }

    private static void renderWarning(GuiGraphics gui, Minecraft minecraft) {
        int cx = gui.guiWidth() / 2;
        int cy = gui.guiHeight() / 2;
        int frame = remainingTicks / 3;
        // Horizontal shake of -2..2 px, changing every 3 ticks together with the frame.
        int jitter = Math.floorMod(frame * 37, 5) - 2;
        int panelW = 178;
        int panelH = 41;
        int left = cx - panelW / 2 + jitter;
        int top = cy - panelH / 2 - 5;

        gui.fill(left - 2, top - 2, left + panelW + 2, top + panelH + 2, 0xBB05070B);
        gui.fill(left - 2, top - 2, left + panelW + 2, top, 0xDDFF3154);
        gui.fill(left - 2, top + panelH, left + panelW + 2, top + panelH + 2, 0xDD28EFFF);
        gui.fill(left + 7, top + 7, left + 10, top + 28, 0xFFFF3154);
        gui.fill(left + panelW - 10, top + 7, left + panelW - 7, top + 28, 0xFF28EFFF);

        // The title scrambles only on every ninth frame, so it flickers briefly instead of staying
        // garbled.
        String warning = frame % 9 == 0
                ? corrupt("MALFUNCTIONING", 490)
                : "MALFUNCTIONING";
        // Drawing red and cyan copies 1 px to either side, with white on top, gives a split-color
        // look.
        gui.drawCenteredString(minecraft.font, warning, cx + jitter + 1, top + 10, 0x00FF3154);
        gui.drawCenteredString(minecraft.font, warning, cx + jitter - 1, top + 10, 0x0028EFFF);
        gui.drawCenteredString(minecraft.font, warning, cx + jitter, top + 10, 0x00F4F6FA);

        String detail = "CYBERWARE OFFLINE  //  " + String.format(Locale.ROOT, "%.1fs", remainingTicks / 20.0F);
        gui.drawCenteredString(minecraft.font, corrupt(detail, 491), cx + jitter, top + 25, 0x00FF6580);

        // The 160-px bar spans left+10 to left+panelW-8; for example, 50 of 100 ticks left gives
        // 80 px.
        int progress = Math.round(160.0F * remainingTicks / Math.max(1, totalTicks));
        gui.fill(left + 10, top + 37, left + panelW - 8, top + 39, 0x55332135);
        gui.fill(left + 10, top + 37, left + 10 + progress, top + 39, 0xDDFF345A);
    }
}
