/*
 * Exposes one constant layer location, pairing a resource location with the layer name "main", for
 * client code to look up the ninja model.
 */
package com.ixdaro.guiyi.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

/** 客户端模型层注册表。只持有与客户端强绑定的 {@link ModelLayerLocation}。 */
public class ClientLayer {

    /** 忍者实体的模型层。 */
    public static final ModelLayerLocation GUIYI_NINJA = new ModelLayerLocation(
            new ResourceLocation("guiyi_ninja", "guiyi_ninja"), "main");

    /**
     * Private so the class is never instantiated; it only serves its static constant.
     */
    private ClientLayer() {
    }
}
