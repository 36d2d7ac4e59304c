/*
 * Loads a client core shader when shaders are registered and draws it as one quad over the whole
 * GUI. The loader callback in register fills the static shader field. The GLITCH render type reads
 * that field through a supplier each time it renders, not when the type is built. Until loading
 * finishes, draw returns without drawing. After that it loads screen size, time, intensity and
 * mode into the shader, fills the GUI area with the GLITCH type and flushes.
 */
package net.evvenia.client;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = "evvenia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CantoMalfunctionShader {

    /**
     * Null until the registration callback runs. Both the render type supplier and draw read this
     * one shared instance, so uniform values set here apply to every later draw until they are set
     * again.
     */
    private static ShaderInstance shader;
    /**
     * Position-color quads with a 1536-byte buffer and translucent blending. With depth testing
     * off and only color written, the overlay covers everything already drawn and leaves the depth
     * buffer alone for later GUI elements.
     */
    private static final RenderType GLITCH = RenderType.create(
            "evvenia_canto_malfunction",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            1536,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> shader))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );

    private CantoMalfunctionShader() {
    }

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        // The instance is stored by the callback, not right here, because the event hands back the
        // loaded shader once loading completes.
        event.registerShader(new ShaderInstance(
                event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("evvenia", "canto_malfunction"),
                DefaultVertexFormat.POSITION_COLOR
        ), loaded -> shader = loaded);
    }

    public static void draw(
            GuiGraphics gui,
            int width,
            int height,
            int framebufferWidth,
            int framebufferHeight,
            float time,
            float intensity,
            float mode
    ) {
        // Calls made before the shader has loaded draw nothing and do not fail.
        if (shader == null) {
            return;
        }

        // getUniform returns null for a name the shader program does not declare, so each set
        // below is guarded separately.
        Uniform screenSize = shader.getUniform("ScreenSize");
        Uniform timeUniform = shader.getUniform("Time");
        Uniform intensityUniform = shader.getUniform("Intensity");
        Uniform modeUniform = shader.getUniform("Mode");

        if (screenSize != null) {
            // The shader gets the real pixel size, while the fill uses GUI-scaled size. For
            // example, a 1920x1080 window at GUI scale 2 gives width 960 but framebufferWidth
            // 1920.
            screenSize.set(framebufferWidth, framebufferHeight);
        }
        if (timeUniform != null) {
            timeUniform.set(time);
        }
        if (intensityUniform != null) {
            intensityUniform.set(intensity);
        }
        if (modeUniform != null) {
            modeUniform.set(mode);
        }

        // Color -1 is 0xFFFFFFFF, an opaque white vertex color that the shader can use as a
        // neutral base. Flushing draws the quad now, while the uniforms just set are still
        // current.
        gui.fill(GLITCH, 0, 0, width, height, -1);
        gui.flush();
    }
}
