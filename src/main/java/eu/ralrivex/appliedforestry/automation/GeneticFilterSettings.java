/*
 * Holds one part's filter inputs and a combined GeneticFilter built from them: every setter
 * updates its input and calls rebuild, so filter() just returns the last result. Saving writes the
 * query text, the inverted flag and the exact sample; loading re-parses that text.
 */
package eu.ralrivex.appliedforestry.automation;

import eu.ralrivex.appliedforestry.config.AFServerConfig;
import eu.ralrivex.appliedforestry.genetics.GeneticFilter;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryParser;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** One part's filter state: query text, its parse error, inverted, exact sample. */
public final class GeneticFilterSettings {
    private String query = "";
    private GeneticQueryParser.ParseResult parsed = GeneticQueryParser.parse("");
    private boolean inverted;
    private ItemStack exactStack = ItemStack.EMPTY;
    private GeneticFilter filter = GeneticFilter.MATCH_ALL;

    public String query() {
        return query;
    }

    /** The query's parse error; empty when the query is valid. */
    public Component error() {
        return parsed.valid() ? Component.empty() : parsed.error();
    }

    public boolean isValid() {
        return parsed.valid();
    }

    public boolean inverted() {
        return inverted;
    }

    public ItemStack exactStack() {
        return exactStack.copy();
    }

    /** The parsed query with the inverted flag and the exact sample applied. */
    public GeneticFilter filter() {
        return filter;
    }

    public void setQuery(String value) {
        String text = value == null ? "" : value;
        // Null becomes empty, then the text is cut to the configured maximum: with a limit of 64,
        // a 100-character query keeps its first 64 characters.
        query = text.substring(0, Math.min(AFServerConfig.VALUES.maxQueryLength.get(), text.length()));
        parsed = GeneticQueryParser.parse(query);
        rebuild();
    }

    public void setInverted(boolean value) {
        inverted = value;
        rebuild();
    }

    public void setExactStack(ItemStack stack) {
        exactStack = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        rebuild();
    }

    private void rebuild() {
        GeneticFilter base = parsed.filter();
        // The setting flips whatever inversion the parsed query carries: an inverted query with
        // the setting on gives a non-inverted filter.
        filter = base.withInverted(base.inverted() != inverted).withExactStack(exactStack);
    }

    public void read(CompoundTag tag, HolderLookup.Provider registries) {
        // The flags are restored before setQuery because its rebuild must see them; the saved text
        // is re-parsed and re-cut under the current limit.
        GeneticFilter saved = GeneticFilter.load(tag.getCompound("filter"), registries);
        inverted = saved.inverted();
        exactStack = saved.exactStack();
        setQuery(tag.getString("query"));
    }

    public void write(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("query", query);
        tag.put("filter", GeneticFilter.MATCH_ALL.withInverted(inverted).withExactStack(exactStack).save(registries));
    }
}
