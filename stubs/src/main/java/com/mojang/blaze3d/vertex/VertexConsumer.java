package com.mojang.blaze3d.vertex;

/** Stand-in: receives vertices for one render type. */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int argb);

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (alpha * 255.0F) << 24 | (int) (red * 255.0F) << 16 | (int) (green * 255.0F) << 8 | (int) (blue * 255.0F));
    }
}
