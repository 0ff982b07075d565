// Stand-in for Forestry for Minecraft 1.21.1 (forestry internals): plain, only what Applied Forestry reaches.
package forestry.core.items;

import forestry.api.core.genetics.IIndividualItem;
import forestry.api.core.genetics.ILifeStage;
import forestry.core.ForestryItems;
import forestry.core.genetics.Chromosome;
import forestry.core.genetics.IndividualData;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The item of one life stage; its stacks carry the individual in the forestry:individual component. */
public final class ItemIndividual extends Item implements IIndividualItem {
    private final ILifeStage stage;

    public ItemIndividual(ILifeStage stage, int maxStackSize) {
        super(new Item.Properties().stacksTo(maxStackSize));
        this.stage = stage;
    }

    public ILifeStage stage() {
        return stage;
    }

    /** Active species and stage, e.g. "Common Drone", "Oak Sapling". */
    @Override
    public Component getName(ItemStack stack) {
        IndividualData data = stack.get(ForestryItems.INDIVIDUAL);
        if (data == null) {
            return super.getName(stack);
        }
        String species = data.genome().getAllelePair(Chromosome.SPECIES).active().value().getPath();
        return Component.literal(title(species) + " " + title(stage.getSerializedName()));
    }

    private static String title(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
