/*
 * Runs the client side of the CANTO equipment: two key bindings pick an entry from the CantoHacks
 * tables and send its index to the server, and server status syncs supply the RAM and cooldown
 * that the HUD shows. All state is kept in static fields. onTick clears that state whenever the
 * level or local player object changes, or when the equipment comes off. While the player is dead
 * it stops updating, which leaves wasEquipped set for the death-screen HUD. Rendering covers a
 * screen overlay, a status panel, the hack list, a reticle and target card, and a world-space
 * outline around the entity that CantoTargets.find returns.
 */
package net.evvenia.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.evvenia.canto.CantoHacks;
import net.evvenia.canto.CantoRam;
import net.evvenia.canto.CantoTargets;
import net.evvenia.compat.CantoEquipment;
import net.evvenia.compat.EvveniaEquipment;
import net.evvenia.network.CantoHackPayload;
import net.evvenia.network.SyncCantoStatusPayload;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "evvenia", value = Dist.CLIENT)
public final class CantoClient {
    /**
     * Defaults to X; a fresh press sends the selected hack to the server.
     */
    private static final KeyMapping EXECUTE = new KeyMapping(
            "key.evvenia.canto_execute",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            "key.categories.evvenia");
    /**
     * Defaults to C; a fresh press steps the selection forward, or backward with Shift held.
     */
    private static final KeyMapping CYCLE = new KeyMapping(
            "key.evvenia.canto_cycle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            "key.categories.evvenia");
    /**
     * Index into the four-entry hack tables. It is only ever changed through floorMod(…, COUNT), so
     * it stays in 0..3.
     */
    private static int selectedHack;
    /**
     * Countdown in client ticks for the full-screen flash tint; set to 9 on execute and 6 on
     * cycle, then lowered by one per tick in onTick.
     */
    private static int flashTicks;
    /**
     * Edge-detection flags: each is set on PRESS and cleared only on RELEASE, so a second PRESS
     * before release does nothing.
     */
    private static boolean executeDown;
    private static boolean cycleDown;
    /**
     * Updated only while the player is alive, so after death it still holds whether the equipment
     * was on, which renderDeathHud relies on.
     */
    private static boolean wasEquipped;
    /**
     * Identity of the level and player seen on the previous tick; a new object for either means a
     * world change or respawn and triggers reset.
     */
    private static ClientLevel lastLevel;
    private static LocalPlayer lastPlayer;
    /**
     * Last server-reported RAM values, already clamped by handleStatusSync so that 0 <= syncedRam
     * <= syncedMaxRam and syncedMaxRam >= 1.
     */
    private static int syncedRam = CantoRam.MAX_RAM;
    private static int syncedMaxRam = CantoRam.MAX_RAM;
    /**
     * Cooldown from the last sync plus the player tickCount when it arrived, which cooldownLeft
     * uses to count down without further packets.
     */
    private static int syncedCooldownTicks;
    private static int syncedAtClientTick;
    /**
     * False until the first sync after a reset; until then the HUD shows "SYNCING" and treats
     * every hack as affordable.
     */
    private static boolean hasStatus;

    private CantoClient() {
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(EXECUTE);
        event.register(CYCLE);
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // The flag is set even when ready fails, so a press made while a screen is open is not
        // replayed once the screen closes.
        if (EXECUTE.matches(event.getKey(), event.getScanCode())) {
            if (event.getAction() == InputConstants.RELEASE) {
                executeDown = false;
            } else if (event.getAction() == InputConstants.PRESS && !executeDown) {
                executeDown = true;
                Minecraft minecraft = Minecraft.getInstance();
                if (ready(minecraft)) {
                    // Starts the flash before the server answers, so the HUD reacts to the press
                    // even if the server rejects the hack.
                    flashTicks = 9;
                    PacketDistributor.sendToServer(new CantoHackPayload(selectedHack));
                }
            }
        }

        if (CYCLE.matches(event.getKey(), event.getScanCode())) {
            if (event.getAction() == InputConstants.RELEASE) {
                cycleDown = false;
            } else if (event.getAction() == InputConstants.PRESS && !cycleDown) {
                cycleDown = true;
                if (ready(Minecraft.getInstance())) {
                    // With Shift the step is -1, and floorMod wraps it; for example selectedHack 0
                    // becomes COUNT - 1 rather than -1.
                    int direction = (event.getModifiers() & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
                    selectedHack = Math.floorMod(selectedHack + direction, CantoHacks.COUNT);
                    flashTicks = 6;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // A null player also lands here, so every tick with no player resets the state again.
        if (minecraft.level != lastLevel || minecraft.player != lastPlayer || minecraft.player == null) {
            lastLevel = minecraft.level;
            lastPlayer = minecraft.player;
            reset();
            return;
        }
        // Returning here leaves wasEquipped and flashTicks frozen while the player is dead.
        if (!minecraft.player.isAlive()) {
            return;
        }

        boolean equipped = CantoEquipment.isEquipped(minecraft.player);
        // Only the equipped-to-unequipped edge resets, so the selection survives while the
        // equipment stays on.
        if (!equipped && wasEquipped) {
            reset();
        }
        wasEquipped = equipped;

        if (flashTicks > 0) {
            flashTicks--;
        }
    }

    /**
     * Restores every field to its initial value, except lastLevel and lastPlayer, which the caller
     * sets itself.
     */
    private static void reset() {
        selectedHack = 0;
        flashTicks = 0;
        executeDown = false;
        cycleDown = false;
        wasEquipped = false;
        syncedRam = CantoRam.MAX_RAM;
        syncedMaxRam = CantoRam.MAX_RAM;
        syncedCooldownTicks = 0;
        syncedAtClientTick = 0;
        hasStatus = false;
    }

    /** Called on the client when the server syncs the CANTO status. */
    public static void handleStatusSync(SyncCantoStatusPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        // Clamping maxRam to at least 1 keeps the RAM bar division in renderHud from dividing by
        // zero.
        syncedMaxRam = Math.max(1, payload.maxRam());
        syncedRam = Mth.clamp(payload.ram(), 0, syncedMaxRam);
        syncedCooldownTicks = Math.max(0, payload.cooldownTicks());
        // Records the local tick instead of using a timestamp from the server, so the countdown
        // follows this client's own tick rate.
        syncedAtClientTick = minecraft.player.tickCount;
        hasStatus = true;
    }

    /** Cooldown remaining, counted down locally since the last server sync. */
    private static int cooldownLeft(Minecraft minecraft) {
        // Example: a sync of 60 cooldown ticks at tickCount 1000, read at 1020, gives elapsed 20
        // and 40 left, shown as "COOLDOWN 2.0s".
        if (!hasStatus || minecraft.player == null) {
            return 0;
        }
        int elapsed = Math.max(0, minecraft.player.tickCount - syncedAtClientTick);
        return Math.max(0, syncedCooldownTicks - elapsed);
    }

    /**
     * Gate shared by input and rendering: a world and a living player must exist, no screen may be
     * open, and the equipment must be on.
     */
    private static boolean ready(Minecraft minecraft) {
        return minecraft.level != null
                && minecraft.player != null
                && minecraft.player.isAlive()
                && minecraft.screen == null
                && CantoEquipment.isEquipped(minecraft.player);
    }

    @SubscribeEvent
    public static void renderHud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!ready(minecraft) || minecraft.options.hideGui) {
            return;
        }
        renderHud(event.getGuiGraphics(), false);
    }

    /**
     * Draws the HUD over the death screen for the player who had CANTO equipped, without a target lock.
     */
    @SubscribeEvent
    public static void renderDeathHud(ScreenEvent.Render.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Draws only while the same LocalPlayer object that died still exists; respawning creates
        // a new one, and onTick then resets wasEquipped.
        if (event.getScreen() instanceof DeathScreen && wasEquipped
                && minecraft.player != null && minecraft.player == lastPlayer) {
            renderHud(event.getGuiGraphics(), true);
        }
    }

    private static void renderHud(GuiGraphics gui, boolean deathView) {
        Minecraft minecraft = Minecraft.getInstance();
        final int width = gui.guiWidth();
        final int height = gui.guiHeight();
        // Callers make sure minecraft.player is non-null before calling this.
        final int tick = minecraft.player.tickCount;
        // No target lock is shown on the death screen.
        final LivingEntity target = deathView ? null : CantoTargets.find(minecraft.player);
        // The sine gives a corner alpha that pulses between 32 and 64.
        final int glow = 48 + (int) (16.0D * Math.sin(tick * 0.17D));
        final int accent = target != null ? 0xFF3449 : 0xC84444;

        CantoShader.draw(gui, width, height,
                minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight(),
                tick + minecraft.getTimer().getGameTimeDeltaPartialTick(true),
                target != null ? 1 : 0);

        gui.fillGradient(0, 0, width, 25, 0x55160008, 0x00160008);
        gui.fillGradient(0, height - 27, width, height, 0x00160008, 0x66160008);
        gui.fillGradient(0, 0, 20, height, 0x4418000B, 0x0018000B);
        gui.fillGradient(width - 20, 0, width, height, 0x0018000B, 0x4418000B);

        // The band runs from 40 px above the top to below the bottom, then wraps; for height 240
        // the cycle is 320, so at tick 10 it sits at 70 - 40 = 30.
        final int sweep = (tick * 7) % Math.max(1, height + 80) - 40;
        gui.fillGradient(0, sweep, width, sweep + 28, 0x003F0610, 0x1CFF2949);
        if (flashTicks > 0) {
            // The alpha is capped at 24 out of 255: at flashTicks 9 and 8 it stays 24, then fades
            // 21, 18 and so on to 3.
            int flash = Math.min(24, flashTicks * 3) << 24;
            gui.fill(0, 0, width, height, flash | 0xE02040);
        }

        corners(gui, 6, 6, width - 6, height - 6, 13, (glow << 24) | 0x00FE3751);
        gui.fill(width / 2 - 2, 6, width / 2 + 2, 8, 0xBFFF405A);

        gui.drawCenteredString(minecraft.font,
                CantoMalfunctionClient.corrupt("MILITECH // CANTO MK.6", 1),
                width / 2,
                13,
                0x00FF758A);

        final int rightW = 139;
        final int rightH = 124;
        // Aims to center the 124-px hack panel, with a floor of 36, keeps 12 px below it, and
        // never rises above 24; for height 240 the result is 68.
        final int panelTop = Math.max(24, Math.min(Math.max(36, height / 2 - 52), height - rightH - 12));
        final int statusH = 74;
        // For short screens the status panel is lifted to height - 160; for height 200 panelTop is
        // 48 and statusTop is 40.
        final int statusTop = Math.min(panelTop, Math.max(0, height - 160));
        final int leftX = 12;
        // statusW is a static constant declared below renderHud; as a compile-time constant it is
        // already set when this runs.
        panel(gui, leftX, statusTop, statusW, statusH);
        gui.drawString(minecraft.font,
                CantoMalfunctionClient.corrupt("BLACKWALL INTERFACE", 2),
                leftX + 7,
                statusTop + 7,
                0x00FF6380,
                false);
        // Each corrupt call passes its own salt so that distinct strings scramble differently
        // within the same frame.
        gui.drawString(minecraft.font,
                CantoMalfunctionClient.corrupt(target != null ? "SIGNAL LOCKED" : "SEARCHING...", 3),
                leftX + 7,
                statusTop + 22,
                target != null ? 0x00FF4059 : 0x00AD6F7B,
                false);
        gui.drawString(minecraft.font,
                CantoMalfunctionClient.corrupt("RANGE 24m  /  CYCLE C", 4),
                leftX + 7,
                statusTop + 37,
                0x009E7884,
                false);
        gui.drawString(minecraft.font,
                CantoMalfunctionClient.corrupt(hasStatus
                        ? "RAM  " + syncedRam + "/" + syncedMaxRam
                        : "RAM  SYNCING",
                                5),
                leftX + 7,
                statusTop + 51,
                0x00FF7A95,
                false);
        gui.fill(leftX + 7, statusTop + 64, leftX + statusW - 9, statusTop + 69, 0xAA341521);
        // The bar track is 110 px wide (leftX+7 to leftX+117); for example, 30 of 100 RAM gives
        // ceil(33.0) = 33 px.
        int ramWidth = hasStatus ? Mth.ceil(110.0F * syncedRam / syncedMaxRam) : 0;
        gui.fill(leftX + 7, statusTop + 64, leftX + 7 + ramWidth, statusTop + 69, 0xE7FF3756);

        // The floor of leftX + 130 keeps the hack panel to the right of the status panel, which
        // ends at leftX + statusW = 138.
        int rightX = Math.max(leftX + 130, width - rightW - 12);
        panel(gui, rightX, panelTop, rightW, rightH);
        gui.drawString(minecraft.font,
                CantoMalfunctionClient.corrupt("QUICKHACKS [C/S+C]", 6),
                rightX + 7,
                panelTop + 7,
                0x00FF6380,
                false);
        // Rows are 16 px apart.
        for (int i = 0; i < CantoHacks.COUNT; i++) {
            int y = panelTop + 22 + i * 16;
            // Before any sync arrives, every row counts as affordable and the current RAM is not
            // known.
            boolean affordable = !hasStatus || syncedRam >= CantoHacks.RAM_COSTS[i];
            if (i == selectedHack) {
                gui.fill(rightX + 5, y - 2, rightX + rightW - 5, y + 12, 0x664C1123);
                gui.fill(rightX + 5, y - 2, rightX + 7, y + 12, 0xFFFF3A57);
            }
            String name = CantoMalfunctionClient.corrupt((i + 1) + " " + CantoHacks.HUD_NAMES[i], 10 + i);
            gui.drawString(minecraft.font, name, rightX + 11, y, affordable ? (i == selectedHack ? 0x00FFE0E2 : 0x00AA818A) : 0x00775762, false);
            String cost = CantoMalfunctionClient.corrupt(Integer.toString(CantoHacks.RAM_COSTS[i]), 20 + i);
            // The cost is right-aligned 8 px inside the panel edge by subtracting its rendered
            // width.
            gui.drawString(minecraft.font, cost, rightX + rightW - 8 - minecraft.font.width(cost), y, affordable ? 0x00FF637B : 0x0088616A, false);
        }
        gui.drawString(
                minecraft.font,
                CantoMalfunctionClient.corrupt(CantoHacks.DESCRIPTIONS[selectedHack], 30),
                rightX + 7,
                panelTop + 92,
                0x00BD8E99,
                false);
        int cooldownLeft = cooldownLeft(minecraft);
        boolean lowRam = hasStatus && syncedRam < CantoHacks.RAM_COSTS[selectedHack];
        // Priority is cooldown, then lack of RAM, then whether a target exists; the first two both
        // use the orange color below.
        String state = cooldownLeft > 0
                ? String.format(Locale.ROOT, "COOLDOWN %.1fs", cooldownLeft / 20.0F)
                : lowRam ? "NEED " + CantoHacks.RAM_COSTS[selectedHack] + " RAM"
                        : target != null ? "[X] UPLOAD" : "ACQUIRE TARGET";
        gui.drawString(
                minecraft.font,
                CantoMalfunctionClient.corrupt(CantoMalfunctionClient.isActive() ? "SYSTEM ERROR // OFFLINE" : state, 31),
                rightX + 7,
                panelTop + 107,
                cooldownLeft <= 0 && !lowRam ? (target != null ? 0x00FF425D : 0x00AD7380) : 0x00F9A852,
                false);

        // While malfunctioning, the reticle shakes by -3..3 px horizontally and -2..2 px
        // vertically, recomputed every tick.
        final int offsetX = CantoMalfunctionClient.isActive() ? Math.floorMod(tick * 17, 7) - 3 : 0;
        final int offsetY = CantoMalfunctionClient.isActive() ? Math.floorMod(tick * 11, 5) - 2 : 0;
        final int cx = width / 2 + offsetX;
        final int cy = height / 2 + offsetY;
        // The half-size shrinks with distance and is clamped to 24..48: 10 blocks gives 52 - 11 =
        // 41 and 30 blocks gives 24; with no target it is a fixed 16.
        final int box = target != null ?
                Mth.clamp((int) (52.0D - minecraft.player.distanceTo(target) * 1.1D), 24, 48) : 16;
        corners(gui, cx - box, cy - box, cx + box, cy + box, target != null ? 13 : 7, 0xD0000000 | (accent & 0x00FFFFFF));

        if (target != null) {
            // The cap of height - 45 keeps the 28-px card on screen when the reticle is near the
            // bottom.
            int infoTop = Math.min(height - 45, cy + box + 7);
            String name = CantoMalfunctionClient.corrupt(target.getDisplayName().getString(), 40);
            int tw = minecraft.font.width(name);
            int cardW = Math.max(86, tw + 14);
            // Keep the target card clear of the Evvenia HUD on the left.
            int infoCenter = EvveniaEquipment.isEquipped(minecraft.player)
                    ? Math.max(cx, 126 + cardW / 2)
                    : cx;
            int left = infoCenter - cardW / 2;
            gui.fill(left, infoTop - 3, infoCenter + cardW / 2, infoTop + 25, 0xBB10070F);
            gui.drawCenteredString(minecraft.font, name, infoCenter, infoTop, 0x00FFE4E5);
            int barW = cardW - 12;
            // maxHealth is floored at 1 to avoid division by zero; for example, with cardW 86,
            // barW is 74 and 10/20 HP fills 37 px.
            int fill = Mth.clamp((int) (barW * target.getHealth() / Math.max(1.0F, target.getMaxHealth())), 0, barW);
            gui.fill(left + 6, infoTop + 12, infoCenter + cardW / 2 - 6, infoTop + 15, 0x6640202B);
            gui.fill(left + 6, infoTop + 12, left + 6 + fill, infoTop + 15, 0xEFFF405C);
            String status = String.format(Locale.ROOT, "%.0fm  //  %.0f HP",
                    minecraft.player.distanceTo(target), target.getHealth());
            gui.drawCenteredString(minecraft.font, CantoMalfunctionClient.corrupt(status, 41), infoCenter, infoTop + 17, 0x00C89AA6);
        }
    }

    private static final int statusW = 126;

    /**
     * Draws a vertical gradient background with a brighter 1-px top edge and dimmer 1-px edges on
     * the other three sides.
     */
    private static void panel(GuiGraphics gui, int x, int y, int w, int h) {
        gui.fillGradient(x, y, x + w, y + h, 0xD5160A12, 0xA509080E);
        gui.fill(x, y, x + w, y + 1, 0xAAE52E4E);
        gui.fill(x, y + h - 1, x + w, y + h, 0x886E2434);
        gui.fill(x, y, x + 1, y + h, 0x886E2434);
        gui.fill(x + w - 1, y, x + w, y + h, 0x886E2434);
    }

    /**
     * Draws eight 2-px-thick bars, two per corner, each extending size px along one edge of the
     * rectangle.
     */
    private static void corners(GuiGraphics gui, int x1, int y1, int x2, int y2, int size, int color) {
        gui.fill(x1, y1, x1 + size, y1 + 2, color);
        gui.fill(x1, y1, x1 + 2, y1 + size, color);
        gui.fill(x2 - size, y1, x2, y1 + 2, color);
        gui.fill(x2 - 2, y1, x2, y1 + size, color);
        gui.fill(x1, y2 - 2, x1 + size, y2, color);
        gui.fill(x1, y2 - size, x1 + 2, y2, color);
        gui.fill(x2 - size, y2 - 2, x2, y2, color);
        gui.fill(x2 - 2, y2 - size, x2, y2, color);
    }

    @SubscribeEvent
    public static void renderTargetOutline(RenderLevelStageEvent event) {
        // The event fires once per stage, so this filter keeps the box from being drawn several
        // times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (!ready(minecraft) || minecraft.options.hideGui) {
            return;
        }
        LivingEntity target = CantoTargets.find(minecraft.player);
        if (target == null) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        // The box is inflated slightly so the lines sit just outside the entity's hitbox, then
        // shifted by the camera position because the pose stack is camera-relative.
        AABB box = target.getBoundingBox().inflate(0.08D).move(-camera.x, -camera.y, -camera.z);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // The alpha pulses between 0.3 and 0.8.
        float pulse = 0.55F + 0.25F * Mth.sin(minecraft.player.tickCount * 0.3F);
        LevelRenderer.renderLineBox(
                event.getPoseStack(),
                buffers.getBuffer(RenderType.lines()),
                box,
                1.0F,
                0.16F,
                0.28F,
                pulse);
        // Flushes the line batch right away so the outline is drawn during this stage and not
        // later with other buffered geometry.
        buffers.endBatch(RenderType.lines());
    }
}
