// Stand-in for the host's net.neoforged.neoforge.network.registration.PayloadRegistrar: records payload codecs and handlers.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Every registration, by payload id and direction; kept for the life of the process. */
    private static final Map<String, Registration<?>> REGISTERED = new HashMap<>();

    private record Registration<T>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    /** Players without this channel may still join; in process nobody is refused, so nothing changes. */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTERED.put(key(type.id(), false), new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTERED.put(key(type.id(), true), new Registration<>(codec, handler));
        return this;
    }

    private static String key(ResourceLocation id, boolean toServer) {
        return (toServer ? "server/" : "client/") + id;
    }

    /**
     * The stand-in's wire, used by PacketDistributor: encodes the payload with its codec, decodes a
     * fresh copy from the bytes and hands that to its handler. Unregistered payloads and leftover
     * bytes fail as a real connection would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, IPayloadContext context) {
        Registration<T> reg = (Registration<T>) REGISTERED.get(key(payload.type().id(), toServer));
        if (reg == null) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + "bound payload "
                    + payload.type().id());
        }
        ByteBuf buf = Unpooled.buffer();
        try {
            reg.codec().encode(buf, payload);
            T copy = reg.codec().decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException(buf.readableBytes() + " bytes left after " + payload.type().id());
            }
            reg.handler().handle(copy, context);
        } finally {
            buf.release();
        }
    }
}
