package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Stand-in: the integrated server with one level; it runs on the caller's thread, one tick at a time. */
public class MinecraftServer {
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerLevel overworld = new ServerLevel(this, scoreboard);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Map<UUID, PlayerAdvancements> playerAdvancements = new HashMap<>();
    private final TickRateManager tickRateManager = new TickRateManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer() {
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Only the overworld exists here, while the game's server also lists the nether and the
        // end.
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return playerAdvancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(this, player.getScoreboardName()));
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(message -> System.out.println("[Server] " + message.getString()), Vec3.ZERO,
                new Vec2(0.0F, 0.0F), overworld, 4, "Server", null, this);
    }

    /** Queues work for the start of the next tick, as the server thread would run it. */
    public void execute(Runnable task) {
        // The task is always queued, even when called during a tick, while the game runs it at
        // once when called on the server thread.
        tasks.add(task);
    }

    public void tickServer() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stop() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            playerList.logout(player);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[Server] " + message.getString());
    }
}
