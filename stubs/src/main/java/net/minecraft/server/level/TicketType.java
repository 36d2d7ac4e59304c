package net.minecraft.server.level;

import java.util.Comparator;

/** Stand-in: a kind of chunk ticket. */
public record TicketType<T>(String name, Comparator<T> comparator) {
    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }
}
