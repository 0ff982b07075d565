// Stand-in for Forestry for Minecraft 1.21.1 (forestry internals): plain, only what Applied Forestry reaches.
package forestry.core.genetics;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** The value of the forestry:individual item data component: immutable, equal by content. */
public record IndividualData(Genome genome, boolean analyzed, @Nullable Genome mate) {
    public static final Codec<IndividualData> CODEC = Codec.of(IndividualData::save, tag -> load((CompoundTag) tag));
    public static final StreamCodec<RegistryFriendlyByteBuf, IndividualData> STREAM_CODEC =
            StreamCodec.of((buf, data) -> buf.writeValue(data), buf -> buf.readValue());

    private CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", genome.type().id().toString());
        tag.put("genome", genome.save());
        tag.putBoolean("analyzed", analyzed);
        if (mate != null) {
            tag.put("mate", mate.save());
        }
        return tag;
    }

    private static IndividualData load(CompoundTag tag) {
        SpeciesType type = GeneticManager.INSTANCE.type(ResourceLocation.parse(tag.getString("type")));
        Genome mate = tag.contains("mate") ? Genome.load(type, tag.getCompound("mate")) : null;
        return new IndividualData(Genome.load(type, tag.getCompound("genome")), tag.getBoolean("analyzed"), mate);
    }
}
