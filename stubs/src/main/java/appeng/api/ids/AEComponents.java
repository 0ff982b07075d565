// Stand-in for Applied Energistics 2 (appeng.api.ids), Minecraft 1.21.1: AE2's item data components, registered
// under ae2:* so that they persist through ItemStack.save / parseOptional.
package appeng.api.ids;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import appeng.api.config.FuzzyMode;
import appeng.api.stacks.GenericStack;
import appeng.core.AppEng;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;

public final class AEComponents {
    /** A storage cell's contents. */
    public static final DataComponentType<List<GenericStack>> STORAGE_CELL_INV = register("storage_cell_inv", GenericStack.CODEC.listOf());
    public static final DataComponentType<FuzzyMode> STORAGE_CELL_FUZZY_MODE = register("storage_cell_fuzzy_mode",
            Codec.of(mode -> new StringTag(mode.name()), tag -> FuzzyMode.valueOf(((StringTag) tag).value())));
    /** Config (partition) keys, in slot order; amounts unused. */
    public static final DataComponentType<List<GenericStack>> CONFIG_INV = register("config_inv", GenericStack.CODEC.listOf());
    /** Installed upgrade cards. */
    public static final DataComponentType<List<GenericStack>> UPGRADES = register("upgrades", GenericStack.CODEC.listOf());
    /** Settings copied by a memory card: setting name to value name. */
    public static final DataComponentType<Map<String, String>> EXPORTED_SETTINGS = register("exported_settings", Codec.of(map -> {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::putString);
        return tag;
    }, tag -> {
        Map<String, String> map = new LinkedHashMap<>();
        CompoundTag compound = (CompoundTag) tag;
        compound.getAllKeys().forEach(key -> map.put(key, compound.getString(key)));
        return Map.copyOf(map);
    }));
    public static final DataComponentType<Long> EXPORTED_LEVEL_EMITTER_VALUE = register("exported_level_emitter_value",
            Codec.of(LongTag::new, tag -> ((LongTag) tag).value()));

    private AEComponents() {
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(AppEng.makeId(name), DataComponentType.<T>builder().persistent(codec).build());
    }
}
