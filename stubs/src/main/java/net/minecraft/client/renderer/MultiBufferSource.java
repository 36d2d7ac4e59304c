/*
 * Nothing is drawn here: each vertex is recorded at its transformed position with its color, and
 * endBatch does nothing, where the game's BufferSource draws and resets the batch.
 */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in: hands out vertex consumers per render type; nothing reaches a GPU, but each vertex is recorded. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    record Vertex(RenderType type, float x, float y, float z, int color) {
    }

    class BufferSource implements MultiBufferSource {
        private final List<Vertex> drawn = new ArrayList<>();
        private final List<RenderType> requested = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            requested.add(type);
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    org.joml.Vector3f at = pose.pose().transformPosition(x, y, z, new org.joml.Vector3f());
                    drawn.add(new Vertex(type, at.x, at.y, at.z, -1));
                    return this;
                }

                @Override
                public VertexConsumer setColor(int argb) {
                    Vertex last = drawn.remove(drawn.size() - 1);
                    drawn.add(new Vertex(last.type(), last.x(), last.y(), last.z(), argb));
                    return this;
                }
            };
        }

        public void endBatch(RenderType type) {
        }

        public void endBatch() {
        }

        /** Starts a new frame's record. */
        public void clear() {
            drawn.clear();
            requested.clear();
        }

        public List<Vertex> drawn() {
            return drawn;
        }

        public List<RenderType> requested() {
            return requested;
        }
    }
}
