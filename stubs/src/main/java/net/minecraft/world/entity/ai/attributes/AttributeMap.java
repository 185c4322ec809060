// Stand-in for Minecraft 1.20.1: an entity's attribute instances built from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.hostValues().forEach((a, v) -> instances.put(a, new AttributeInstance(a, v)));
    }

    public AttributeInstance m_22146_(Attribute a) { return instances.get(a); }
    public Map<Attribute, AttributeInstance> hostInstances() { return instances; }
}
