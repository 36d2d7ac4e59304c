package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in: one player's advancement progress; completing one is announced to everyone. */
public class PlayerAdvancements {
    private final MinecraftServer server;
    private final String playerName;
    private final Map<ResourceLocation, Set<String>> progress = new HashMap<>();

    public PlayerAdvancements(MinecraftServer server, String playerName) {
        this.server = server;
        this.playerName = playerName;
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        Set<String> done = progress.computeIfAbsent(advancement.id(), id -> new HashSet<>());
        if (!advancement.criteria().contains(criterion) || isDone(advancement) || !done.add(criterion)) {
            return false;
        }
        // The message goes out on every completion, without the game's checks of the display's
        // chat flag and the announceAdvancements rule.
        if (isDone(advancement)) {
            Component message = Component.translatable("chat.type.advancement.task", playerName,
                    Component.literal("[" + advancement.title().getString() + "]"));
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                player.sendSystemMessage(message);
            }
        }
        return true;
    }

    public boolean isDone(AdvancementHolder advancement) {
        return progress.getOrDefault(advancement.id(), Set.of()).containsAll(advancement.criteria());
    }
}
