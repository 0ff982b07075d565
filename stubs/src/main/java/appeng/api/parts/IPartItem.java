// Stand-in for Applied Energistics 2 (appeng.api.parts), Minecraft 1.21.1: an item that makes a part.
package appeng.api.parts;

import appeng.parts.AEBasePart;

import net.minecraft.world.level.ItemLike;

public interface IPartItem<P extends AEBasePart> extends ItemLike {
    P createPart();
}
