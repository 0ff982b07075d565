// Stand-in for Applied Energistics 2 (appeng.api.networking.security), Minecraft 1.21.1: a device acting through
// its node.
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;

import org.jetbrains.annotations.Nullable;

public interface IActionHost {
    @Nullable
    IGridNode getActionableNode();
}
