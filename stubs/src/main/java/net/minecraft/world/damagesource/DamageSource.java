/* Stand-in for Minecraft's DamageSource (who caused the damage), written for this project's build. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(Entity causingEntity) {
    public Entity getEntity() {
        return causingEntity;
    }
}
