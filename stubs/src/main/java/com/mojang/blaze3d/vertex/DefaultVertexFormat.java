package com.mojang.blaze3d.vertex;

/** Stand-in: the vertex layouts the mod names. */
public final class DefaultVertexFormat {
    /**
     * Named only; real formats list elements.
     */
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");

    private DefaultVertexFormat() {
    }
}
