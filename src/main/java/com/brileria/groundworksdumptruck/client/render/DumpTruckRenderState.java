/*
 * Everything a truck renderer, its model and the bed load renderer read for one frame, copied from
 * the entity in extractRenderState. Angles are in degrees except beaconSpin.
 */
package com.brileria.groundworksdumptruck.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class DumpTruckRenderState extends EntityRenderState {
    public float baseYaw;
    public float basePitch;
    public float baseRoll;
    public float bedAngle;
    public float steerAngle;
    public float forwardSpeed;
    public float wheelRotation;
    public int carriedMaterialId;
    public int carriedUnits;
    public int dirtUnits;
    public int sandUnits;
    public int gravelUnits;
    public int cobblestoneUnits;
    public float fillRatio;
    public boolean engineRunning;
    public boolean braking;
    public boolean dumping;
    public float beaconSpin;
    public boolean beaconFlash;
}
