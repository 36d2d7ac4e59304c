package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** Stand-in: a named way of drawing; the name carries the texture where there is one. */
public class RenderType extends RenderStateShard {
    private static final RenderType LINES = new RenderType("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, CompositeState.builder().createCompositeState(false));
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final CompositeState state;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.state = state;
    }

    /**
     * bufferSize is ignored.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        return new RenderType(name, format, mode, state);
    }

    /**
     * A new type is built per call here, where the game caches one per texture; equality by name
     * makes repeated calls compare equal.
     */
    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return new RenderType("armor_cutout_no_cull[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, CompositeState.builder().createCompositeState(true));
    }

    public static RenderType lines() {
        return LINES;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** The shader this type draws with, or null when it has none yet. */
    public ShaderInstance shader() {
        return state.shader == null ? null : state.shader.shader();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && type.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public static final class CompositeState {
        private final ShaderStateShard shader;

        private CompositeState(ShaderStateShard shader) {
            this.shader = shader;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private ShaderStateShard shader;

            public Builder setShaderState(ShaderStateShard value) {
                shader = value;
                return this;
            }

            /**
             * These three setters drop their value here; the game's builder records each state.
             */
            public Builder setTransparencyState(RenderStateShard value) {
                return this;
            }

            public Builder setDepthTestState(RenderStateShard value) {
                return this;
            }

            public Builder setWriteMaskState(RenderStateShard value) {
                return this;
            }

            /**
             * outline is ignored.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(shader);
            }
        }
    }
}
