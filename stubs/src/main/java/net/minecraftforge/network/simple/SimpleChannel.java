// Stand-in for Forge 47: SimpleChannel, encodes a message to bytes, decodes it and runs its handler on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index) {
        return new MessageBuilder<>(type, index);
    }

    /** Client to server: the handler runs with the server's player as sender. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Nothing goes over a connection: the handler runs before this call returns, with the
        // server's first player as sender, or null when there is none.
        deliver(message, "server", server == null || server.hostPlayers.isEmpty() ? null : server.hostPlayers.get(0));
    }

    /** Server to client: the handler runs on the local client. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // The target is ignored; every message reaches the one local client, with no sender.
        deliver(message, "client", null);
    }

    /** Writes the discriminator and the message, then reads both back as the receiving side would. */
    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, String side, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeInt(codec.index);
        codec.encoder.accept(message, buf);
        // Forge writes no such line.
        System.out.println("[packet] " + name + " " + message.getClass().getSimpleName() + " -> " + side);
        receive((Codec<Object>) byIndex.get(buf.readInt()), buf, sender);
    }

    private <M> void receive(Codec<M> codec, FriendlyByteBuf buf, ServerPlayer sender) {
        M decoded = codec.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        codec.handler.accept(decoded, () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(Class<M> type, int index) {
            this.type = type;
            this.index = index;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * Forge queues this handler onto the main thread and marks the packet handled; this stub
         * stores it and calls it directly.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            Codec<M> codec = new Codec<>(index, encoder, decoder, handler);
            byType.put(type, codec);
            byIndex.put(index, codec);
        }
    }
}
