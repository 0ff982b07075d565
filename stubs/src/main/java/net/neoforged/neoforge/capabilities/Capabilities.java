// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.capabilities): the capabilities the mod reads.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {}

    public static final class ItemHandler {
        /**
         * Unlike NeoForge, no provider registration is needed: a block entity implementing
         * IItemHandler answers this capability directly.
         */
        public static final BlockCapability<IItemHandler, Direction> BLOCK = new BlockCapability<>(IItemHandler.class);

        private ItemHandler() {}
    }
}
