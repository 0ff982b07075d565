// Stand-in for Applied Energistics 2 (appeng.api.networking.ticking), Minecraft 1.21.1: runs the grid's ticking
// devices.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridService;

public interface ITickManager extends IGridService {
    /** Asks for the device to tick soon; the stand-in ticks every device each tick, so this only reports
     *  whether the node is a ticking device of this grid. */
    boolean alertDevice(IGridNode node);

    /** One server tick: advances TickHandler's counter, then runs each ticking device once. */
    void tick();
}
