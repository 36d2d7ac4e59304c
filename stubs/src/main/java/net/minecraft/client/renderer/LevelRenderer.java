/*
 * Emits the twelve box edges as vertex pairs with position and color only; the game's
 * renderLineBox also gives each vertex a normal.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

/** Stand-in: the world renderer's line box helper. */
public final class LevelRenderer {
    private LevelRenderer() {
    }

    /** The twelve edges of the box, two vertices each. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(poseStack, consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(poseStack, consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(poseStack, consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack poseStack, VertexConsumer consumer, double x1, double y1, double z1, double x2, double y2, double z2,
                             float red, float green, float blue, float alpha) {
        consumer.addVertex(poseStack.last(), (float) x1, (float) y1, (float) z1).setColor(red, green, blue, alpha);
        consumer.addVertex(poseStack.last(), (float) x2, (float) y2, (float) z2).setColor(red, green, blue, alpha);
    }
}
