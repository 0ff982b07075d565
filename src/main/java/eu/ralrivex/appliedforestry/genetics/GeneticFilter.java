/*
 * Evaluates Forestry organisms against a parsed genetic query. Groups are OR'd together, clauses
 * inside a group are AND'd, an optional exact item stack must also match, and `inverted` flips the
 * combined result. `test(ItemStack)` first builds a profile through `GeneticProfileExtractor` and
 * then applies the same group logic as `test(GeneticProfile)`, which skips the exact-stack check.
 * `save` and `load` round-trip the filter through NBT under the keys inverted, exactStack and
 * groups/clauses. Instances cannot be modified; the `with` methods build new ones through the
 * canonical constructor, so its normalisation always runs.
 */
package eu.ralrivex.appliedforestry.genetics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public record GeneticFilter(List<List<GeneticClause>> groups, boolean inverted, ItemStack exactStack) {
    /**
     * With no groups, no inversion and no exact stack, this accepts every stack that yields a
     * profile.
     */
    public static final GeneticFilter MATCH_ALL = new GeneticFilter(List.of(), false, null);

    /**
     * A null group list becomes empty, and `List.copyOf` makes both the outer and inner lists
     * unmodifiable. A null or empty exact stack is stored as null; any other stack is stored with
     * count 1, so stack size never affects matching or saving.
     */
    public GeneticFilter {
        List<List<GeneticClause>> copiedGroups = new ArrayList<>();
        for (List<GeneticClause> group : Objects.requireNonNullElse(groups, List.<List<GeneticClause>>of())) {
            copiedGroups.add(List.copyOf(group));
        }
        groups = List.copyOf(copiedGroups);
        exactStack = exactStack == null || exactStack.isEmpty() ? null : exactStack.copyWithCount(1);
    }

    public boolean test(ItemStack stack) {
        // Empty stacks and stacks without an extractable profile are rejected before `inverted` is
        // applied, so an inverted filter still never accepts non-genetic items.
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        GeneticProfile profile = GeneticProfileExtractor.extract(stack);
        if (profile == null) {
            return false;
        }
        // `isSameItemSameComponents` compares the item and its components but not the count.
        boolean exact = exactStack == null || ItemStack.isSameItemSameComponents(exactStack, stack);
        boolean geneticMatch = groups.isEmpty() || groups.stream()
                .anyMatch(group -> group.stream().allMatch(clause -> clause.test(profile)));
        // Acts as XOR. For example, with `inverted` true, `exact` true and `geneticMatch` false,
        // this gives true != false, so the stack is accepted.
        return inverted != (exact && geneticMatch);
    }

    /**
     * Unlike the stack overload, this ignores `exactStack` entirely.
     */
    public boolean test(GeneticProfile profile) {
        boolean geneticMatch = groups.isEmpty() || groups.stream()
                .anyMatch(group -> group.stream().allMatch(clause -> clause.test(profile)));
        return inverted != geneticMatch;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag out = new CompoundTag();
        out.putBoolean("inverted", inverted);
        if (exactStack != null) {
            out.put("exactStack", exactStack.saveOptional(registries));
        }
        ListTag orGroups = new ListTag();
        for (List<GeneticClause> group : groups) {
            ListTag clauses = new ListTag();
            for (GeneticClause clause : group) {
                CompoundTag tag = new CompoundTag();
                tag.putString("field", clause.field());
                // The enum constant name is stored so that `load` can restore it with `valueOf`.
                tag.putString("operator", clause.operator().name());
                tag.putString("value", clause.value());
                clauses.add(tag);
            }
            CompoundTag container = new CompoundTag();
            container.put("clauses", clauses);
            orGroups.add(container);
        }
        out.put("groups", orGroups);
        return out;
    }

    /**
     * A null or empty tag restores `MATCH_ALL` instead of reading defaults.
     */
    public static GeneticFilter load(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag == null || tag.isEmpty()) {
            return MATCH_ALL;
        }
        List<List<GeneticClause>> groups = new ArrayList<>();
        ListTag groupTags = tag.getList("groups", Tag.TAG_COMPOUND);
        for (int g = 0; g < groupTags.size(); g++) {
            CompoundTag groupTag = groupTags.getCompound(g);
            ListTag clauseTags = groupTag.getList("clauses", Tag.TAG_COMPOUND);
            List<GeneticClause> clauses = new ArrayList<>();
            for (int c = 0; c < clauseTags.size(); c++) {
                CompoundTag clauseTag = clauseTags.getCompound(c);
                // An operator name that matches no constant makes `valueOf` throw
                // `IllegalArgumentException`, and only that clause is dropped.
                try {
                    clauses.add(new GeneticClause(clauseTag.getString("field"),
                            ComparisonOperator.valueOf(clauseTag.getString("operator")),
                            clauseTag.getString("value")));
                } catch (IllegalArgumentException ignored) {
                    // Skip malformed entries.
                }
            }
            // Groups that lost every clause are dropped because an empty group would make
            // `allMatch` return true and match everything.
            if (!clauses.isEmpty()) {
                groups.add(clauses);
            }
        }
        // A stack that parses as empty is turned into null by the constructor.
        ItemStack exact = tag.contains("exactStack", Tag.TAG_COMPOUND)
                ? ItemStack.parseOptional(registries, tag.getCompound("exactStack"))
                : null;
        return new GeneticFilter(groups, tag.getBoolean("inverted"), exact);
    }

    /**
     * Returns `ItemStack.EMPTY` instead of null, and a new count-1 copy each time, so callers
     * cannot change the stored stack.
     */
    public ItemStack exactStack() {
        return exactStack == null ? ItemStack.EMPTY : exactStack.copyWithCount(1);
    }

    public GeneticFilter withInverted(boolean value) {
        return new GeneticFilter(groups, value, exactStack);
    }

    public GeneticFilter withExactStack(ItemStack stack) {
        return new GeneticFilter(groups, inverted, stack);
    }
}
