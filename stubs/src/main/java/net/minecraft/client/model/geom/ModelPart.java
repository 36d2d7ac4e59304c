package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in: a baked part: its boxes (min and max corners), pose and children. */
public class ModelPart {
    private final List<float[]> cubes;
    private final Map<String, ModelPart> children;
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;

    public ModelPart(List<float[]> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void copyFrom(ModelPart other) {
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    /** Emits the four corners of each face of each box, in model units (1/16 block). */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        for (float[] cube : cubes) {
            for (int axis = 0; axis < 3; axis++) {
                for (int side = 0; side < 2; side++) {
                    for (int corner = 0; corner < 4; corner++) {
                        float[] point = new float[3];
                        point[axis] = cube[axis + 3 * side];
                        point[(axis + 1) % 3] = cube[(axis + 1) % 3 + 3 * (corner & 1)];
                        point[(axis + 2) % 3] = cube[(axis + 2) % 3 + 3 * (corner >> 1)];
                        // Light and overlay are ignored and no texture coordinates or normals are
                        // set, unlike the game's ModelPart, which writes all of them for each
                        // vertex.
                        consumer.addVertex(poseStack.last(), point[0] / 16.0F, point[1] / 16.0F, point[2] / 16.0F).setColor(color);
                    }
                }
            }
        }
        children.values().forEach(child -> child.render(poseStack, consumer, light, overlay, color));
        poseStack.popPose();
    }
}
