package net.neoforged.neoforge.network.handling;

/** Stand-in: handles one decoded payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
