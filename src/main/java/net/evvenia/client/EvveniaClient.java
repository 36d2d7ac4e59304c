package net.evvenia.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.evvenia.compat.EvveniaEquipment;
import net.evvenia.config.EvveniaConfig;
import net.evvenia.network.ActivateSandevestianPayload;
import net.evvenia.network.SpawnEvveniaAfterimagePayload;
import net.evvenia.network.SyncEvveniaAfterimagePayload;
import net.evvenia.network.SyncEvveniaInputPayload;
import net.evvenia.network.SyncEvveniaUsagePayload;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the time stop: the activation key, the movement input the water run reads, the
 * usage and cooldown HUD and the afterimages. Like CantoClient, all state is static and belongs to
 * one level and player object; a change of either wipes it, but for the usage status, which only
 * a new level wipes.
 */
@EventBusSubscriber(modid = "evvenia", value = Dist.CLIENT)
public final class EvveniaClient {
    public static final ModelLayerLocation EVVENIA_CHESTPLATE_LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("evvenia", "evvenia_chestplate"), "main");
    private static final KeyMapping ACTIVATE = new KeyMapping(
            "key.evvenia.activate",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            "key.categories.evvenia");
    /**
     * Afterimages of other users are cyan, the colour of the charge. The command's carry their
     * own colour.
     */
    private static final int SYNCED_AFTERIMAGE_COLOR = 0xAA55FFFF;
    private static final int HUD_WIDTH = 118;
    /**
     * Oldest first, so the cap drops from the front.
     */
    private static final Map<UUID, Deque<Afterimage>> AFTERIMAGES = new HashMap<>();
    private static boolean activateDown;
    private static ClientLevel lastLevel;
    private static LocalPlayer lastPlayer;
    private static int usage;
    private static int cooldownTicks;
    private static int cooldownTotalTicks;
    private static int maximumSafeUsage;
    private static int effectDurationTicks;
    private static boolean safeUsageMechanicEnabled;
    /**
     * Player tickCount at the last sync. The cooldown counts down locally from this point.
     */
    private static int syncedAtClientTick;
    private static boolean hasStatus;

    private EvveniaClient() {
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ACTIVATE);
    }

    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(EVVENIA_CHESTPLATE_LAYER, EvveniaChestplateModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (!ACTIVATE.matches(event.getKey(), event.getScanCode())) {
            return;
        }
        if (event.getAction() == InputConstants.RELEASE) {
            activateDown = false;
        } else if (event.getAction() == InputConstants.PRESS && !activateDown) {
            activateDown = true;
            Minecraft minecraft = Minecraft.getInstance();
            // Equipment, cooldown and a running stop are the server's to judge; it answers with
            // its own message.
            if (minecraft.screen == null && minecraft.player != null && minecraft.player.isAlive()) {
                PacketDistributor.sendToServer(ActivateSandevestianPayload.INSTANCE);
            }
        }
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!claim(minecraft) || minecraft.player == null) {
            return;
        }
        AFTERIMAGES.values().removeIf(images -> {
            images.removeIf(Afterimage::tick);
            return images.isEmpty();
        });
        if (minecraft.player.isAlive() && EvveniaEquipment.isEquipped(minecraft.player)) {
            Input input = minecraft.player.input;
            PacketDistributor.sendToServer(new SyncEvveniaInputPayload(input.forwardImpulse, input.leftImpulse, input.jumping, input.shiftKeyDown));
        }
    }

    /**
     * Ties the state to the current level and player, wiping it when either changed. False when
     * it was just wiped.
     */
    private static boolean claim(Minecraft minecraft) {
        if (minecraft.level == lastLevel && minecraft.player == lastPlayer) {
            return true;
        }
        if (minecraft.level == lastLevel && lastPlayer != null && minecraft.player != null) {
            // A new player object in the same level, as after a respawn: the server sent the
            // usage before and won't again until it changes, so it stays, and the cooldown clock
            // moves to the new player.
            cooldownTicks = cooldownLeft(lastPlayer);
            syncedAtClientTick = minecraft.player.tickCount;
        } else {
            usage = 0;
            cooldownTicks = 0;
            cooldownTotalTicks = 0;
            syncedAtClientTick = 0;
            hasStatus = false;
        }
        lastLevel = minecraft.level;
        lastPlayer = minecraft.player;
        AFTERIMAGES.clear();
        activateDown = false;
        return false;
    }

    /** Called on the client when the server syncs usage and cooldown. */
    public static void handleUsageSync(SyncEvveniaUsagePayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        claim(minecraft);
        usage = Math.max(0, payload.usage());
        cooldownTicks = Math.max(0, payload.cooldownTicks());
        cooldownTotalTicks = Math.max(cooldownTicks, payload.cooldownTotalTicks());
        maximumSafeUsage = payload.maximumSafeUsage();
        effectDurationTicks = payload.effectDurationTicks();
        safeUsageMechanicEnabled = payload.safeUsageMechanicEnabled();
        syncedAtClientTick = minecraft.player.tickCount;
        hasStatus = true;
    }

    /** An afterimage of another user's stop, kept until that stop ends. */
    public static void handleAfterimageSync(SyncEvveniaAfterimagePayload payload) {
        addAfterimage(payload.entityId(), new Afterimage(payload.x(), payload.y(), payload.z(), payload.width(), payload.height(),
                payload.depth(), payload.yRot(), payload.effectDurationTicks() - payload.age(), SYNCED_AFTERIMAGE_COLOR));
    }

    /** An afterimage placed by the command, kept for its own duration. */
    public static void handleManualAfterimage(SpawnEvveniaAfterimagePayload payload) {
        addAfterimage(payload.entityId(), new Afterimage(payload.x(), payload.y(), payload.z(), payload.width(), payload.height(),
                payload.depth(), payload.yRot(), payload.durationTicks(), payload.color()));
    }

    private static void addAfterimage(UUID entityId, Afterimage afterimage) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || afterimage.lifetime <= 0) {
            return;
        }
        claim(minecraft);
        Deque<Afterimage> images = AFTERIMAGES.computeIfAbsent(entityId, ignored -> new ArrayDeque<>());
        images.addLast(afterimage);
        while (images.size() > EvveniaConfig.maxAfterimagesPerEntity()) {
            images.removeFirst();
        }
    }

    /** True while the wearer charges, which the server shows with its AQUA charge team. */
    public static boolean isSandevestianCyanTexture(LivingEntity entity) {
        PlayerTeam team = entity.getTeam();
        return team != null && team.getName().startsWith("sandevestian_charge_") && team.getColor() == ChatFormatting.AQUA;
    }

    private static int cooldownLeft(LocalPlayer player) {
        int elapsed = Math.max(0, player.tickCount - syncedAtClientTick);
        return hasStatus ? Math.max(0, cooldownTicks - elapsed) : 0;
    }

    @SubscribeEvent
    public static void renderHud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.isAlive() || minecraft.options.hideGui
                || !EvveniaEquipment.isEquipped(minecraft.player)) {
            return;
        }
        GuiGraphics gui = event.getGuiGraphics();
        // Bottom-left, narrower than the 126 px that CantoClient keeps its target card clear of.
        int left = 6;
        int top = gui.guiHeight() - 50;
        gui.fillGradient(left, top, left + HUD_WIDTH, top + 44, 0xD50A1614, 0xA508100E);
        gui.fill(left, top, left + HUD_WIDTH, top + 1, 0xAA39E8FF);
        gui.drawString(minecraft.font,
                CantoMalfunctionClient.corrupt(String.format(Locale.ROOT, "EVVENIA // %.1fs", effectDurationTicks / 20.0F), 60),
                left + 6, top + 5, 0x0039E8FF, false);

        boolean overused = safeUsageMechanicEnabled && usage > maximumSafeUsage;
        String usageText = !hasStatus ? "USAGE  SYNCING"
                : safeUsageMechanicEnabled ? "USAGE  " + usage + "/" + maximumSafeUsage : "USAGE  UNLIMITED";
        gui.drawString(minecraft.font, CantoMalfunctionClient.corrupt(usageText, 61), left + 6, top + 17,
                overused ? 0x00FF5B68 : 0x007CFF45, false);

        int cooldownLeft = cooldownLeft(minecraft.player);
        String cooldownText = cooldownLeft > 0 ? String.format(Locale.ROOT, "COOLDOWN %.1fs", cooldownLeft / 20.0F) : "READY";
        gui.drawString(minecraft.font, CantoMalfunctionClient.corrupt(cooldownText, 62), left + 6, top + 29,
                cooldownLeft > 0 ? 0x00F9A852 : 0x0039E8FF, false);
        // The bar empties as the cooldown runs out.
        int track = HUD_WIDTH - 12;
        int fill = cooldownLeft > 0 ? Math.max(1, track * cooldownLeft / Math.max(1, cooldownTotalTicks)) : 0;
        gui.fill(left + 6, top + 39, left + 6 + track, top + 41, 0x55203A38);
        gui.fill(left + 6, top + 39, left + 6 + fill, top + 41, 0xDDF9A852);
    }

    @SubscribeEvent
    public static void renderAfterimages(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || AFTERIMAGES.isEmpty()) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        double range = EvveniaConfig.afterimageRenderDistance();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        for (Deque<Afterimage> images : AFTERIMAGES.values()) {
            for (Afterimage image : images) {
                if (camera.distanceToSqr(new Vec3(image.x, image.y, image.z)) > range * range) {
                    continue;
                }
                // Fades linearly from the colour's alpha to nothing over the image's life.
                float fade = 1.0F - (float) image.age / image.lifetime;
                poseStack.pushPose();
                poseStack.translate(image.x - camera.x, image.y - camera.y, image.z - camera.z);
                poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-image.yRot)));
                LevelRenderer.renderLineBox(poseStack, lines,
                        new AABB(-image.width / 2.0D, 0.0D, -image.depth / 2.0D, image.width / 2.0D, image.height, image.depth / 2.0D),
                        (image.color >> 16 & 0xFF) / 255.0F, (image.color >> 8 & 0xFF) / 255.0F, (image.color & 0xFF) / 255.0F,
                        (image.color >>> 24) / 255.0F * fade);
                poseStack.popPose();
            }
        }
        buffers.endBatch(RenderType.lines());
    }

    /**
     * Where an entity stood, as a box of its size turned to its yaw, for lifetime ticks.
     */
    private static final class Afterimage {
        private final double x;
        private final double y;
        private final double z;
        private final double width;
        private final double height;
        private final double depth;
        private final float yRot;
        private final int lifetime;
        private final int color;
        private int age;

        private Afterimage(double x, double y, double z, double width, double height, double depth, float yRot, int lifetime, int color) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.width = width;
            this.height = height;
            this.depth = depth;
            this.yRot = yRot;
            this.lifetime = lifetime;
            this.color = color;
        }

        /** Ages one tick; true once expired. */
        private boolean tick() {
            return ++age >= lifetime;
        }
    }

    /**
     * The chestplate drawn in a Curios slot: a biped model with only its body and arms shown.
     */
    public static class EvveniaChestplateModel extends HumanoidModel<LivingEntity> {
        public EvveniaChestplateModel(ModelPart root) {
            super(root);
            setAllVisible(false);
            body.visible = true;
            rightArm.visible = true;
            leftArm.visible = true;
        }

        /**
         * Inflated like the game's outer armour layer, so the plate sits over the wearer.
         */
        public static LayerDefinition createBodyLayer() {
            return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32);
        }
    }
}
