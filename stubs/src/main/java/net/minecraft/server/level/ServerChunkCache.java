package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

/** Stand-in: the flat world is always loaded, so chunk tickets are only kept in a set. */
public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos pos, int radius, Object value) {
    }

    private final Set<Ticket> tickets = new HashSet<>();

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value, boolean forceTicks) {
        tickets.add(new Ticket(type, pos, radius, value));
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value, boolean forceTicks) {
        tickets.remove(new Ticket(type, pos, radius, value));
    }
}
