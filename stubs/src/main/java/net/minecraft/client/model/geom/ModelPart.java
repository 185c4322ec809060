// Stand-in for Minecraft 1.20.1: a posed part with boxes and children, drawn as quads into a VertexConsumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import org.joml.Quaternionf;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1f, f_233554_ = 1f, f_233555_ = 1f;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this.cubes = cubes; this.children = children; }

    public void hostLoadPose(PartPose p) {
        f_104200_ = p.x; f_104201_ = p.y; f_104202_ = p.z;
        f_104203_ = p.xRot; f_104204_ = p.yRot; f_104205_ = p.zRot;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void m_104306_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) return;
        pose.m_85836_();
        pose.m_85837_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1 || f_233554_ != 1 || f_233555_ != 1) pose.m_85841_(f_233553_, f_233554_, f_233555_);
        for (Cube c : cubes) c.draw(pose.m_85850_(), vc, light, overlay, r, g, b, a);
        for (ModelPart child : children.values()) child.m_104306_(pose, vc, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /** One box: 6 faces of 4 vertices with box-layout UVs. */
    public static final class Cube {
        // corner index bits: 1 = max x, 2 = max y, 4 = max z
        private static final int[][] FACES = {{5, 4, 0, 1}, {2, 3, 7, 6}, {0, 4, 6, 2}, {1, 0, 2, 3}, {5, 1, 3, 7}, {4, 5, 7, 6}};
        private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {0, 0, -1}, {1, 0, 0}, {0, 0, 1}};
        private final float[] min = new float[3], max = new float[3];
        private final float[][] uv = new float[6][4];

        /**
         * Always built unmirrored; Minecraft's cube also takes a mirror flag.
         */
        public Cube(CubeListBuilder.HostCube c, int texW, int texH) {
            float g = c.grow();
            min[0] = c.x() - g; min[1] = c.y() - g; min[2] = c.z() - g;
            max[0] = c.x() + c.w() + g; max[1] = c.y() + c.h() + g; max[2] = c.z() + c.d() + g;
            float u = c.u(), v = c.v(), w = c.w(), h = c.h(), d = c.d();
            float[][] px = {{u + d, v, u + d + w, v + d}, {u + d + w, v, u + d + 2 * w, v + d},
                    {u, v + d, u + d, v + d + h}, {u + d, v + d, u + d + w, v + d + h},
                    {u + d + w, v + d, u + 2 * d + w, v + d + h}, {u + 2 * d + w, v + d, u + 2 * d + 2 * w, v + d + h}};
            for (int f = 0; f < 6; f++) {
                uv[f][0] = px[f][0] / texW; uv[f][1] = px[f][1] / texH;
                uv[f][2] = px[f][2] / texW; uv[f][3] = px[f][3] / texH;
            }
        }

        void draw(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
            for (int f = 0; f < 6; f++) {
                for (int k = 0; k < 4; k++) {
                    int c = FACES[f][k];
                    float x = ((c & 1) != 0 ? max[0] : min[0]) / 16f;
                    float y = ((c & 2) != 0 ? max[1] : min[1]) / 16f;
                    float z = ((c & 4) != 0 ? max[2] : min[2]) / 16f;
                    float u = k == 0 || k == 3 ? uv[f][0] : uv[f][2];
                    float v = k < 2 ? uv[f][1] : uv[f][3];
                    vc.m_252986_(pose.m_252922_(), x, y, z).m_85950_(r, g, b, a).m_7421_(u, v).m_86008_(overlay)
                            .m_85969_(light).m_252939_(pose.m_252943_(), NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]).m_5752_();
                }
            }
        }
    }
}
