// Stand-in for Minecraft 1.20.1: a named part with its boxes, pose and children; bakes into a ModelPart.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.HostCube> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.HostCube> cubes, PartPose pose) { this.cubes = cubes; this.pose = pose; }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(new ArrayList<>(cubes.cubes), pose);
        // Replacing a name drops the old child's children here; Minecraft's addOrReplaceChild
        // copies them onto the new part.
        children.put(name, child);
        return child;
    }

    public PartDefinition m_171597_(String name) {
        PartDefinition child = children.get(name);
        if (child == null) throw new IllegalArgumentException("No child part " + name);
        return child;
    }

    public ModelPart hostBake(int texW, int texH) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((n, c) -> baked.put(n, c.hostBake(texW, texH)));
        List<ModelPart.Cube> list = new ArrayList<>();
        for (CubeListBuilder.HostCube c : cubes) list.add(new ModelPart.Cube(c, texW, texH));
        ModelPart part = new ModelPart(list, baked);
        part.hostLoadPose(pose);
        return part;
    }
}
