// Stand-in for Applied Energistics 2 (appeng.items.parts), Minecraft 1.21.1: the item of a part.
package appeng.items.parts;

import java.util.function.Function;

import appeng.api.parts.IPartItem;
import appeng.parts.AEBasePart;

import net.minecraft.world.item.Item;

/**
 * Creates its part by passing itself to the factory; the partClass argument is not kept here,
 * while AE2's PartItem keeps it.
 */
public class PartItem<T extends AEBasePart> extends Item implements IPartItem<T> {
    private final Function<IPartItem<T>, T> factory;

    public PartItem(Properties properties, Class<T> partClass, Function<IPartItem<T>, T> factory) {
        super(properties);
        this.factory = factory;
    }

    @Override
    public T createPart() {
        return factory.apply(this);
    }
}
