/* Stand-in for Minecraft's model: a root part posed from a state, written for this project's build. */
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    protected final ModelPart root;
    private final Function<Identifier, RenderType> renderType;

    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public ModelPart root() {
        return root;
    }

    public RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    public void setupAnim(S state) {
    }

    public static class Simple extends Model<net.minecraft.util.Unit> {
        public Simple(ModelPart root, Function<Identifier, RenderType> renderType) {
            super(root, renderType);
        }
    }
}
