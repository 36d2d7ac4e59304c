package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in: mods load their core shaders; each is handed back once loaded. */
public class RegisterShadersEvent extends Event implements IModBusEvent {
    public ResourceProvider getResourceProvider() {
        return ResourceProvider.CLASSPATH;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        // Calls back at once; NeoForge defers onLoaded until the shaders have loaded.
        onLoaded.accept(shader);
    }
}
