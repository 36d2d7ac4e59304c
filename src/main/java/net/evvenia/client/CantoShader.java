/*
 * Registers a second full-screen GUI shader and draws it the same way as the malfunction overlay.
 * The difference is that it sends an integer lock flag instead of intensity and mode. register
 * loads the program and stores it in a static field. The SCAN render type reads that field lazily.
 * draw does nothing until the field is filled, then loads ScreenSize, Time and TargetLocked and
 * fills the GUI area.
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
public final class CantoShader {

    /**
     * Null until loaded. The render type supplier reads it at draw time, so the type can be built
     * in the static initializer before loading.
     */
    private static ShaderInstance shader;
    /**
     * Translucent, with no depth test and color-only writes, so the scan layer draws over existing
     * GUI content without changing depth.
     */
    private static final RenderType SCAN = RenderType.create(
            "evvenia_canto_scan",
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

    private CantoShader() {
    }

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(
                event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("evvenia", "canto_scan"),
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
            int targetLocked
    ) {
        if (shader == null) {
            return;
        }

        Uniform screenSize = shader.getUniform("ScreenSize");
        Uniform timeUniform = shader.getUniform("Time");
        // This is sent through the integer setter, so the shader declares it as an int uniform.
        // Any non-zero meaning is up to the shader.
        Uniform lockedUniform = shader.getUniform("TargetLocked");

        // The framebuffer size is given in pixels, while width and height below are GUI-scaled
        // coordinates for the fill.
        if (screenSize != null) {
            screenSize.set(framebufferWidth, framebufferHeight);
        }
        if (timeUniform != null) {
            timeUniform.set(time);
        }
        if (lockedUniform != null) {
            lockedUniform.set(targetLocked);
        }

        // The quad spans GUI coordinates 0..width by 0..height with opaque white vertex color.
        // Flushing draws it right away with the uniforms set above.
        gui.fill(SCAN, 0, 0, width, height, -1);
        gui.flush();
    }
}
