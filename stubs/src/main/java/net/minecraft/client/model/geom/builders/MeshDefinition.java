package net.minecraft.client.model.geom.builders;

import java.util.List;

/** Stand-in: a model's part tree before baking. */
public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
