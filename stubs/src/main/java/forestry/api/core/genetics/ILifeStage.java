// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics;

/** A stage of an organism's life (drone, sapling...): one item per stage. */
public interface ILifeStage {
    String getSerializedName();
}
