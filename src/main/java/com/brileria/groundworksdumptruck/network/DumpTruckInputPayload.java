/*
 * Carries one truck control message of three floats (throttle, steer and bed lift) under the ID
 * below; read must take the floats in the same order that write puts them in.
 */
package com.brileria.groundworksdumptruck.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record DumpTruckInputPayload(float throttle, float steer, float bedLift) {
    public static final ResourceLocation ID = new ResourceLocation("pw_groundworks_dump_truck", "dump_truck_input");

    public static DumpTruckInputPayload read(FriendlyByteBuf buffer) {
        return new DumpTruckInputPayload(buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeFloat(throttle);
        buffer.writeFloat(steer);
        buffer.writeFloat(bedLift);
    }
}
