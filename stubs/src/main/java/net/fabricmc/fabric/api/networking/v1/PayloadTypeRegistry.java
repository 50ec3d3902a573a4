// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type the server may send.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_S2C = new PayloadTypeRegistry<>();
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new ConcurrentHashMap<>();

    /**
     * Only the play server-to-client registry exists in this stub; Fabric also offers
     * client-to-server and configuration registries.
     */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
        return PLAY_S2C;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        codecs.put(type, codec);
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> StreamCodec<B, T> codec(CustomPacketPayload.Type<?> type) {
        StreamCodec<? super B, ?> codec = codecs.get(type);
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + type.id());
        return (StreamCodec<B, T>) codec;
    }
}
