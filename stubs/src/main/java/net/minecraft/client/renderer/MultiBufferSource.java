// Stand-in for Minecraft 1.20.1: hands out one vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** The frame's batching source: each render type is drawn at the end of the frame, or at once by endBatch. */
    abstract class BufferSource implements MultiBufferSource {
        public abstract void m_109912_(RenderType type);
    }

    /** Host buffer source: counts the finished vertices per render type; a vertex missing an element or not finite is bad. */
    final class HostCounting extends BufferSource {
        public final Map<RenderType, Counter> hostBuffers = new LinkedHashMap<>();
        /** The render state each endBatch drew its type with. */
        public final Map<RenderType, String> hostDrawnWith = new LinkedHashMap<>();

        @Override
        public void m_109912_(RenderType type) { hostDrawnWith.put(type, RenderSystem.hostState()); }

        @Override
        public VertexConsumer m_6299_(RenderType type) { return hostBuffers.computeIfAbsent(type, t -> new Counter()); }

        public int hostVertices() { return hostBuffers.values().stream().mapToInt(c -> c.hostVertices).sum(); }
    }

    final class Counter implements VertexConsumer {
        public int hostVertices, hostBad;
        /** The box around every finished vertex, after the pose. */
        public final Vector3f hostMin = new Vector3f(Float.MAX_VALUE), hostMax = new Vector3f(-Float.MAX_VALUE);
        private final Vector4f pos = new Vector4f();
        private final Vector3f normal = new Vector3f();
        private int parts;

        public VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) {
            m.transform(pos.set(x, y, z, 1f));
            parts = 1;
            return this;
        }

        public VertexConsumer m_6122_(int r, int g, int b, int a) { parts |= 2; return this; }

        public VertexConsumer m_7421_(float u, float v) { parts |= 4; return this; }

        public VertexConsumer m_86008_(int overlay) { parts |= 8; return this; }

        public VertexConsumer m_85969_(int light) { parts |= 16; return this; }

        public VertexConsumer m_252939_(Matrix3f n, float x, float y, float z) {
            n.transform(normal.set(x, y, z));
            parts |= 32;
            return this;
        }

        public void m_5752_() {
            hostVertices++;
            Vector3f at = new Vector3f(pos.x, pos.y, pos.z);
            hostMin.min(at);
            hostMax.max(at);
            if (parts != 63 || !Float.isFinite(pos.x + pos.y + pos.z + normal.x + normal.y + normal.z)) hostBad++;
            parts = 0;
        }
    }
}
