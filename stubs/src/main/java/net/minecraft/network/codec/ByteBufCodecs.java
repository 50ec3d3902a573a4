// Stand-in for Minecraft's ByteBufCodecs: the boolean codec.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        public void encode(RegistryFriendlyByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }

        public Boolean decode(RegistryFriendlyByteBuf buf) {
            return buf.readBoolean();
        }
    };
}
