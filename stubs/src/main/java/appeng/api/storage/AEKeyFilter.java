// Stand-in for Applied Energistics 2 (appeng.api.storage), Minecraft 1.21.1: a test on keys.
package appeng.api.storage;

import appeng.api.stacks.AEKey;

@FunctionalInterface
public interface AEKeyFilter {
    boolean matches(AEKey what);

    static AEKeyFilter none() {
        return what -> true;
    }
}
