// Stand-in for Applied Energistics 2 (appeng.core.network.clientbound), Minecraft 1.21.1: a terminal's inventory
// update (full, or the changed amounts, 0 = gone), holding only keys that pass the builder's filter. It goes to
// the client menu of the same id through a buffer.
package appeng.core.network.clientbound;

import java.util.ArrayList;
import java.util.List;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.AEKeyFilter;
import appeng.menu.me.common.MEStorageMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds a terminal's update and, on sendTo, writes it into a buffer, reads it straight back and
 * hands it to the player's open storage menu when its id matches, where AE2 sends a real network
 * packet instead.
 */
public record MEInventoryUpdatePacket(int containerId, boolean fullUpdate, List<GenericStack> entries) {
    public void sendTo(ServerPlayer player) {
        var buffer = new RegistryFriendlyByteBuf();
        buffer.writeVarInt(containerId).writeBoolean(fullUpdate).writeVarInt(entries.size());
        entries.forEach(entry -> {
            AEKey.writeOptionalKey(buffer, entry.what());
            buffer.writeVarLong(entry.amount());
        });
        int id = buffer.readVarInt();
        boolean full = buffer.readBoolean();
        List<GenericStack> received = new ArrayList<>();
        for (int i = buffer.readVarInt(); i > 0; i--) {
            received.add(new GenericStack(AEKey.readOptionalKey(buffer), buffer.readVarLong()));
        }
        if (player.client != null && player.client.containerMenu instanceof MEStorageMenu menu && menu.containerId == id) {
            menu.receiveUpdate(full, received);
        }
    }

    public static final class Builder {
        private final int containerId;
        private final boolean fullUpdate;
        private final List<GenericStack> entries = new ArrayList<>();
        private AEKeyFilter filter = AEKeyFilter.none();

        public Builder(int containerId, boolean fullUpdate) {
            this.containerId = containerId;
            this.fullUpdate = fullUpdate;
        }

        public void setFilter(AEKeyFilter filter) {
            this.filter = filter;
        }

        public void addChange(AEKey what, long amount) {
            if (filter.matches(what)) entries.add(new GenericStack(what, amount));
        }

        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public MEInventoryUpdatePacket build() {
            return new MEInventoryUpdatePacket(containerId, fullUpdate, List.copyOf(entries));
        }
    }
}
