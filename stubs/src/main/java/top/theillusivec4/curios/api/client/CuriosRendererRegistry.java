package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/** Stand-in: renderers per item; each visible curio with one is drawn on its wearer every frame. */
public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> FACTORIES = new HashMap<>();
    private static final Map<Item, ICurioRenderer> RENDERERS = new HashMap<>();

    private CuriosRendererRegistry() {
    }

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        FACTORIES.put(item, renderer);
    }

    public static void renderCurios(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffers) {
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> {
            for (SlotResult slot : handler.findCurios()) {
                Supplier<ICurioRenderer> factory = FACTORIES.get(slot.stack().getItem());
                if (factory != null && slot.slotContext().visible()) {
                    // Unlike Curios, the layer parent's model is null, light is a fixed value, and
                    // limb swing, yaw, pitch and partial ticks are zero.
                    RENDERERS.computeIfAbsent(slot.stack().getItem(), item -> factory.get())
                            .render(slot.stack(), slot.slotContext(), poseStack, () -> null, buffers, 0xF000F0,
                                    0.0F, 0.0F, 0.0F, entity.tickCount, 0.0F, 0.0F);
                }
            }
        });
    }
}
