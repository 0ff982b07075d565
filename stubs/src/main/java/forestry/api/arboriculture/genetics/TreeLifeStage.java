// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.arboriculture.genetics;

import forestry.api.core.genetics.ILifeStage;

import java.util.Locale;

public enum TreeLifeStage implements ILifeStage {
    SAPLING, POLLEN;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
