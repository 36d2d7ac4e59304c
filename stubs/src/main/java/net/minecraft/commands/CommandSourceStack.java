package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** Stand-in: who runs a command, from where, with which permission, and where its feedback goes. */
public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Entity entity;
    private final MinecraftServer server;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Entity entity, MinecraftServer server) {
        this.output = output;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.server = server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec2 getRotation() {
        return rotation;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * broadcastToOps is ignored; the game may also echo the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get());
    }

    /**
     * The message is flattened to plain text before turning red, so its own styling is lost.
     */
    public void sendFailure(Component message) {
        output.accept(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
    }
}
