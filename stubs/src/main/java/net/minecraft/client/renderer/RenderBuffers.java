/*
 * Holds only the recording buffer source.
 */
package net.minecraft.client.renderer;

/** Stand-in: the client's buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
