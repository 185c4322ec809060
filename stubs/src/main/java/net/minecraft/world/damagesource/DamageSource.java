// Stand-in for Minecraft 1.20.1: a damage type (id and msg id) plus the causing and direct entities.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceLocation type;
    private final String msgId;
    private final Entity causing, direct;

    public DamageSource(String type, String msgId, Entity direct, Entity causing) {
        this.type = new ResourceLocation(type); this.msgId = msgId; this.direct = direct; this.causing = causing;
    }

    public String m_19385_() { return msgId; }
    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
    public boolean m_269014_() { return causing != direct; }
    public boolean m_269533_(TagKey<DamageSource> tag) { return tag.hostMembers.contains(type); }
    public ResourceLocation hostType() { return type; }
    /**
     * Minecraft prints the msg id here; this prints the type id.
     */
    @Override public String toString() { return "DamageSource (" + type + ")"; }
}
