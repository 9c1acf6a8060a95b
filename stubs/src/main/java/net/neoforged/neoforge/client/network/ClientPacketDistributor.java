/* Stand-in for NeoForge's client packet sender: encodes the payload into bytes, decodes it and hands it to the handler registered for it, as sent by the client's player, written for this project's build. */
package net.neoforged.neoforge.client.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void sendToServer(T payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.TO_SERVER.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        ((net.minecraft.network.codec.StreamCodec<FriendlyByteBuf, T>) registration.codec()).encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        registration.handler().handle(received, () -> Minecraft.getInstance().player);
    }
}
