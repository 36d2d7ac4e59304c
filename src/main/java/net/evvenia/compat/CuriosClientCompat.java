/*
 * Draws the Evvenia chestplate model when the chestplate sits in a Curios slot instead of the
 * chest slot. onClientSetup queues a registration that maps the chestplate item to a new
 * EvveniaCurioRenderer, and Curios then calls render for the worn item. The renderer bakes its
 * model on the first visible render and reuses it afterwards. On each call it copies the wearer's
 * body rotations and animation onto that model and picks one of two armor textures.
 */
package net.evvenia.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.evvenia.client.EvveniaClient;
import net.evvenia.init.EvveniaItems;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Client-side Curios hookup. It draws the Evvenia chestplate model when the chestplate is worn
 * in a Curios slot instead of the vanilla chest slot.
 */
public final class CuriosClientCompat {
    /**
     * The cyan texture below is chosen when EvveniaClient.isSandevestianCyanTexture returns true
     * for the wearer; otherwise this normal texture is used.
     */
    private static final ResourceLocation NORMAL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("evvenia", "textures/models/armor/evvenia_layer_1.png");
    private static final ResourceLocation CYAN_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("evvenia", "textures/models/armor/evvenia_cyan_layer_1.png");

    private CuriosClientCompat() {
    }

    /**
     * The registration runs inside enqueueWork, so it happens as queued setup work rather than
     * directly in the event handler.
     */
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() ->
                CuriosRendererRegistry.register(EvveniaItems.EVVENIA_CHESTPLATE.get(), EvveniaCurioRenderer::new));
    }

    private static class EvveniaCurioRenderer implements ICurioRenderer {
        /**
         * Stays null until the first visible render and is then reused by this renderer instance
         * for every later frame.
         */
        private EvveniaClient.EvveniaChestplateModel model;

        @Override
        public <T extends LivingEntity, M extends EntityModel<T>> void render(
                ItemStack stack,
                SlotContext slotContext,
                PoseStack poseStack,
                RenderLayerParent<T, M> renderLayerParent,
                MultiBufferSource buffers,
                int light,
                float limbSwing,
                float limbSwingAmount,
                float partialTicks,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            // Hidden slots return before the model is baked, so a chestplate that is only ever
            // worn hidden never builds the model.
            if (!slotContext.visible()) {
                return;
            }

            // Baked lazily on first render
            if (this.model == null) {
                this.model = new EvveniaClient.EvveniaChestplateModel(
                        Minecraft.getInstance().getEntityModels().bakeLayer(EvveniaClient.EVVENIA_CHESTPLATE_LAYER));
            }

            LivingEntity wearer = slotContext.entity();
            // The body pose is copied before setupAnim, which then applies limb swing and head
            // angles on top of it, so the chestplate follows the wearer's torso.
            ICurioRenderer.followBodyRotations(wearer, this.model);
            this.model.setupAnim(wearer, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

            ResourceLocation texture = EvveniaClient.isSandevestianCyanTexture(wearer)
                    ? CYAN_TEXTURE
                    : NORMAL_TEXTURE;
            VertexConsumer consumer = buffers.getBuffer(RenderType.armorCutoutNoCull(texture));
            // NO_OVERLAY suppresses the hurt and white-flash tint, and the color -1 has all ARGB
            // bits set, so it draws fully opaque and untinted.
            this.model.renderToBuffer(poseStack, consumer, light, OverlayTexture.NO_OVERLAY, -1);
        }
    }
}
