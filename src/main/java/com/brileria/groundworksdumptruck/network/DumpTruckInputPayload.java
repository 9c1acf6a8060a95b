/*
 * Carries one truck control message of three floats (throttle, steer and bed lift) under the ID
 * below; read must take the floats in the same order that write puts them in, and CODEC joins the
 * two for the network.
 */
package com.brileria.groundworksdumptruck.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DumpTruckInputPayload(float throttle, float steer, float bedLift) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("pw_groundworks_dump_truck", "dump_truck_input");
    public static final CustomPacketPayload.Type<DumpTruckInputPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<FriendlyByteBuf, DumpTruckInputPayload> CODEC = StreamCodec.ofMember(DumpTruckInputPayload::write, DumpTruckInputPayload::read);

    public static DumpTruckInputPayload read(FriendlyByteBuf buffer) {
        return new DumpTruckInputPayload(buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeFloat(throttle);
        buffer.writeFloat(steer);
        buffer.writeFloat(bedLift);
    }

    @Override
    public CustomPacketPayload.Type<DumpTruckInputPayload> type() {
        return TYPE;
    }
}
