package com.mojang.blaze3d.vertex;

/** Stand-in: the layout of a vertex. */
public record VertexFormat(String name) {
    public enum Mode {
        LINES, QUADS, TRIANGLES
    }
}
