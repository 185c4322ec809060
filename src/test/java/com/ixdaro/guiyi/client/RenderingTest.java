package com.ixdaro.guiyi.client;

import devhost.HostSession;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class RenderingTest {
    @Test
    void scratch() {
        HostSession.reset();
        for (var id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            if (id.m_135827_().equals("minecraft")) continue;
            String out = HostSession.run("/summon " + id + " 20 64 20");
            var list = HostSession.level().hostEntities();
            var e = list.get(list.size() - 1);
            System.out.println("### " + id + " -> " + HostSession.run("render " + e.m_19879_()));
            HostSession.reset();
        }
    }
}
