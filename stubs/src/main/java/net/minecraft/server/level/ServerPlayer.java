package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.entity.player.Player;

/** Stand-in: a player on the server. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid, boolean local) {
        super(level, name);
        this.server = server;
        setUUID(uuid);
        connection = new ServerGamePacketListenerImpl(this, local);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public PlayerAdvancements getAdvancements() {
        return server.getPlayerAdvancements(this);
    }

    public void setGameMode(GameType mode) {
        gameMode = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().mayfly = getAbilities().invulnerable;
        // Spectator mode leaves flying as it was here, while the game's ability update turns
        // flying on for spectators.
        getAbilities().flying &= getAbilities().mayfly;
    }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        return getAbilities().invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        connection.sendMessage(message, actionBar);
    }

    public void sendSystemMessage(Component message) {
        connection.sendMessage(message, false);
    }

    public boolean hasPermissions(int level) {
        return server.getPlayerList().getPermissionLevel(this) >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, position(), new Vec2(getXRot(), getYRot()), serverLevel(),
                server.getPlayerList().getPermissionLevel(this), getScoreboardName(), this, server);
    }

    /** What a respawned player takes over from the one that died: everything under keepInventory. */
    public void restoreFrom(ServerPlayer old) {
        // Only the game mode and, under keepInventory, the inventory carry over; the game's
        // restoreFrom also copies more, such as the ender chest.
        setGameMode(old.gameMode);
        if (level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            getInventory().replaceWith(old.getInventory());
        }
    }
}
