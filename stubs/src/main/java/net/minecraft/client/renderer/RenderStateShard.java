package net.minecraft.client.renderer;

import java.util.function.Supplier;

/** Stand-in: one piece of render state, named. */
public class RenderStateShard {
    public static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent_transparency");
    public static final RenderStateShard NO_DEPTH_TEST = new RenderStateShard("no_depth_test");
    public static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");
    protected final String name;

    /**
     * Only a name is kept; the game's shards also carry setup and clear actions.
     */
    public RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader");
            this.shader = shader;
        }

        public ShaderInstance shader() {
            return shader.get();
        }
    }
}
