package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Queue;
import java.util.UUID;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/** Stand-in: the client with its integrated server; each tick runs the server, then the client follows it. */
public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final Window window = new Window(854, 480, 2);
    private final DeltaTracker timer = new DeltaTracker();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MinecraftServer server;
    private UUID localPlayer;
    private double mouseX = -1;
    private double mouseY = -1;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** Queues work for the start of the client's next tick. */
    public void execute(Runnable task) {
        // Unlike the game, which runs a task at once when called on its own thread outside a
        // queued task, this stub always queues it until the next tick.
        tasks.add(task);
    }

    public void setScreen(Screen next) {
        // This stub calls no removed() on the old screen and posts none of the game's screen
        // opening or closing events.
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Starts a new world with the local player, an operator, at (0, 64, 0) facing +Z. */
    public ServerPlayer startWorld(String playerName) {
        if (server != null) {
            server.stop();
        }
        setScreen(null);
        tasks.clear();
        server = new MinecraftServer();
        localPlayer = UUID.randomUUID();
        level = new ClientLevel(server.overworld());
        ServerPlayer joined = server.getPlayerList().login(playerName, localPlayer, true, true);
        sync();
        return joined;
    }

    public ServerPlayer serverPlayer() {
        return server.getPlayerList().getPlayer(localPlayer);
    }

    public void tick() {
        // The local player's movement keys reach its server copy, as the game's movement packets do.
        player.input.tick(options);
        ServerPlayer self = serverPlayer();
        if (self != null) {
            self.zza = player.input.forwardImpulse;
            self.xxa = player.input.leftImpulse;
            self.setJumping(player.input.jumping);
            self.setShiftKeyDown(player.input.shiftKeyDown);
        }
        // Unlike the game, whose integrated server runs on its own thread, the server ticks here
        // inside the client tick, before ClientTickEvent.Pre is posted.
        server.tickServer();
        sync();
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The client takes in the server's state, as it does from the game's packets. */
    public void sync() {
        player = level.sync(localPlayer);
        if (player != null && !player.isAlive() && !(screen instanceof DeathScreen)) {
            setScreen(new DeathScreen(null, false));
        }
    }

    public void respawn() {
        server.getPlayerList().respawn(serverPlayer());
        sync();
        setScreen(null);
    }

    /** A key press and release as the keyboard handler sends them: bindings, the open screen, then the event. */
    public void key(int key, int action, int modifiers) {
        KeyMapping.set(key, action != InputConstants.RELEASE);
        if (screen != null && action != InputConstants.RELEASE) {
            // The scancode is always 0 in this stub, where the game passes the key's real
            // scancode.
            screen.keyPressed(key, 0, modifiers);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, action, modifiers));
    }

    public void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (screen != null) {
            // Only the left button is clicked here, and no release follows, unlike the game's
            // mouse handler.
            screen.mouseClicked(x, y, 0);
        }
    }

    /** The living entity the local player aims at within reach, nearest first. */
    public LivingEntity crosshairTarget(double reach) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(reach));
        return level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(reach), entity -> entity != player && entity.isAlive()
                        && entity.getBoundingBox().clip(eye, end).isPresent() && player.hasLineOfSight(entity))
                .stream().min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player))).orElse(null);
    }

    /** Draws one frame: the world's render stages and curios, then the HUD, then the open screen; every string drawn goes to drawnText. */
    public BufferedImage renderFrame(java.util.List<String> drawnText) {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        renderBuffers.bufferSource().clear();
        GuiGraphics graphics = new GuiGraphics(image, window.getGuiScale(), renderBuffers.bufferSource());
        graphics.fillGradient(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF6E95C8, 0xFF3B4A33);
        if (level != null && player != null) {
            PoseStack poseStack = new PoseStack();
            Camera camera = new Camera(player.getEyePosition());
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera));
                if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES && ModList.get().isLoaded("curios")) {
                    for (Entity entity : level.getAllEntities()) {
                        if (entity instanceof LivingEntity living) {
                            CuriosRendererRegistry.renderCurios(living, poseStack, renderBuffers.bufferSource());
                        }
                    }
                }
            }
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (screen != null) {
            screen.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        }
        drawnText.addAll(graphics.drawnText());
        return image;
    }
}
