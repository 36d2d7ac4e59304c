package net.minecraft.client.model.geom.builders;

/** Stand-in: how far a box grows past its size on every side. */
public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);

    public CubeDeformation extend(float more) {
        return new CubeDeformation(grow + more);
    }
}
