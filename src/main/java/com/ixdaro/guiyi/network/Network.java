/*
 * Sets up one Forge SimpleChannel with three message types: chat text and AI settings travel from
 * client to server, and a time-stop duration travels from the server to every client. register()
 * must run before any send, and both sides must register the messages in the same order because
 * the numeric ids come from that order. Each handler queues its work onto the main thread and
 * marks the packet handled at once. The chat and config handlers both use OfflineManager: chat
 * reaches the nearest ninja's AI only when aiAllowed() is true, and a saved config starts a fresh
 * probe.
 */
package com.ixdaro.guiyi.network;

import com.ixdaro.guiyi.client.TimeStopFX;
import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 网络包注册：客户端 → 服务端 发送玩家的对话文本与 AI 配置，服务端 → 客户端 发送时停 FX。
 * 服务端找到玩家附近最近的 GuiyiNinjaEntity，把文本交给 AI。
 */
public class Network {

    /**
     * Both acceptance checks compare the peer's version string exactly, so a client and a server
     * with different values refuse each other on this channel.
     */
    private static final String VERSION = "2";
    /**
     * Stays null until register() runs, which is why senders check it first.
     */
    public static SimpleChannel CHANNEL;
    /**
     * Ids are handed out in registration order, so chat gets 0, config 1 and time stop 2;
     * reordering the calls changes the ids used on the wire.
     */
    private static int id = 0;

    public static void register() {
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("guiyi_ninja", "main"),
                () -> VERSION,
                VERSION::equals,
                VERSION::equals
        );

        CHANNEL.messageBuilder(C2SChatPacket.class, id++)
                .encoder(C2SChatPacket::encode)
                .decoder(C2SChatPacket::new)
                .consumerMainThread(C2SChatPacket::handle)
                .add();

        CHANNEL.messageBuilder(C2SConfigPacket.class, id++)
                .encoder(C2SConfigPacket::encode)
                .decoder(C2SConfigPacket::new)
                .consumerMainThread(C2SConfigPacket::handle)
                .add();

        CHANNEL.messageBuilder(S2CTimeStopPacket.class, id++)
                .encoder(S2CTimeStopPacket::encode)
                .decoder(S2CTimeStopPacket::new)
                .consumerMainThread(S2CTimeStopPacket::handle)
                .add();
    }

    /** 服务端广播：让所有在线玩家播放时停 FX */
    public static void sendTimeStopStart(Player caster, int durationTicks) {
        // Calls made before register() send nothing and return quietly.
        if (CHANNEL == null) return;
        CHANNEL.send(PacketDistributor.ALL.noArg(), new S2CTimeStopPacket(durationTicks));
    }

    /* ================= 数据包 ================= */

    public static class C2SChatPacket {
        public final String text;

        public C2SChatPacket(String text) { this.text = text; }
        /**
         * The 512 here must match the bound in encode so both sides agree on the same limit.
         */
        public C2SChatPacket(FriendlyByteBuf buf) { this.text = buf.m_130136_(512); }
        public void encode(FriendlyByteBuf buf) { buf.m_130072_(text, 512); }

        public void handle(Supplier<NetworkEvent.Context> ctxSup) {
            NetworkEvent.Context ctx = ctxSup.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // Null, empty or whitespace-only text is dropped with no reply to the player.
                if (player == null || text == null || text.trim().isEmpty()) return;

                // 离线模式：AI 模块不可用，告知玩家，忍者仍会用本地 AI 战斗
                if (!OfflineManager.aiAllowed()) {
                    player.m_5661_(Component.m_237113_(
                            "【离线模式】AI 模块未加载（网络不可达或已在配置中停用），忍者仍会用本地 AI 正常战斗")
                            .m_130940_(ChatFormatting.YELLOW), false);
                    // Even in offline mode, a ninja within the same 48 radius still speaks a
                    // fallback line, so the player sees a reaction in the world.
                    GuiyiNinjaEntity ninja = nearestNinja(player, 48.0D);
                    if (ninja != null) {
                        ninja.aiSay("离线模式：我先用自己的身手战斗！");
                    }
                    return;
                }

                // 找玩家附近最近的一个归一忍者
                GuiyiNinjaEntity ninja = nearestNinja(player, 48.0D);
                if (ninja == null) {
                    player.m_5661_(Component.m_237113_(
                            "附近 48 格内没有归一忍者，先召唤或靠近它").m_130940_(ChatFormatting.RED), false);
                    return;
                }
                // The acknowledgement is spoken before chat() is called, and chat() receives the
                // trimmed text, so surrounding spaces never reach the AI.
                ninja.aiSay("我听到了，正在思考……");
                ninja.getAI().chat(text.trim());
            });
            // Marked handled right away; the queued work runs later on the main thread.
            ctx.setPacketHandled(true);
        }
    }

    /** 管理员从客户端发送的 AI 配置：由服务端保存并重新探测 */
    public static class C2SConfigPacket {
        public final String url;
        public final String key;
        public final String model;
        public final boolean enabled;

        public C2SConfigPacket(String url, String key, String model, boolean enabled) {
            this.url = url; this.key = key; this.model = model; this.enabled = enabled;
        }

        public C2SConfigPacket(FriendlyByteBuf buf) {
            // Fields are read in the order url, key, model, enabled with bounds 512, 512, 128;
            // encode writes the same order, and the two must change together.
            this.url = buf.m_130136_(512); this.key = buf.m_130136_(512);
            this.model = buf.m_130136_(128); this.enabled = buf.readBoolean();
        }

        public void encode(FriendlyByteBuf buf) {
            buf.m_130072_(url, 512); buf.m_130072_(key, 512);
            buf.m_130072_(model, 128); buf.writeBoolean(enabled);
        }

        public void handle(Supplier<NetworkEvent.Context> ctxSup) {
            NetworkEvent.Context ctx = ctxSup.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // A sender failing the m_20310_(2) check gets a red refusal and no setting
                // changes; a null sender is dropped without a message.
                if (player == null || !player.m_20310_(2)) {
                    if (player != null) {
                        player.m_5661_(Component.m_237113_("只有管理员/房主可以修改大模型配置")
                                .m_130940_(ChatFormatting.RED), false);
                    }
                    return;
                }
                try {
                    NinjaConfig.AI_ENABLED.set(enabled);
                    NinjaConfig.AI_URL.set(url);
                    NinjaConfig.AI_KEY.set(key);
                    NinjaConfig.AI_MODEL.set(model);
                    // Saving comes before redetect() so the new probe thread reads the updated URL
                    // and switches.
                    NinjaConfig.SPEC.save();
                    // 配置保存后重新探测网络/模式
                    OfflineManager.redetect();
                    player.m_5661_(Component.m_237113_("归一忍者大模型配置已保存（正在重新探测网络……）")
                            .m_130940_(ChatFormatting.GREEN), false);
                } catch (Exception e) {
                    player.m_5661_(Component.m_237113_("配置保存失败："+e.getMessage())
                            .m_130940_(ChatFormatting.RED), false);
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    /** 服务端 → 客户端：开始时停 FX 效果 */
    public static class S2CTimeStopPacket {
        public final int durationTicks;
        public S2CTimeStopPacket(int durationTicks) { this.durationTicks = durationTicks; }
        public S2CTimeStopPacket(FriendlyByteBuf buf) { this.durationTicks = buf.readInt(); }
        public void encode(FriendlyByteBuf buf) { buf.writeInt(durationTicks); }

        public void handle(Supplier<NetworkEvent.Context> ctxSup) {
            NetworkEvent.Context ctx = ctxSup.get();
            ctx.enqueueWork(() -> {
                // The nested supplier keeps the TimeStopFX reference inside a lambda that only
                // runs on the client, so a dedicated server never needs that client class.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> TimeStopFX.play(durationTicks));
            });
            ctx.setPacketHandled(true);
        }
    }

    /** 找玩家附近 radius 范围内最近的一个存活且非旁观的归一忍者 */
    private static GuiyiNinjaEntity nearestNinja(ServerPlayer player, double radius) {
        // The search area is an axis-aligned box around the player, and the filter keeps ninjas
        // for which e.m_6084_() is true and e.m_5833_() is false.
        AABB area = player.m_20191_().m_82400_(radius);
        List<GuiyiNinjaEntity> list = player.m_9236_().m_6443_(
                GuiyiNinjaEntity.class, area,
                e -> e.m_6084_() && !e.m_5833_());
        GuiyiNinjaEntity best = null;
        double bd = Double.MAX_VALUE;
        for (GuiyiNinjaEntity n : list) {
            double d = n.m_20280_(player);
            // Strict less-than keeps the first ninja found on a tie; an empty list leaves best
            // null, which callers treat as no ninja nearby.
            if (d < bd) { bd = d; best = n; }
        }
        return best;
    }

    private Network() {}
}
