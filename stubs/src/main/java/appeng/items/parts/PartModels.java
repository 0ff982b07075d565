// Stand-in for Applied Energistics 2 (appeng.items.parts), Minecraft 1.21.1: marks a part class's static fields
// (ResourceLocation, IPartModel, or collections of them) that name its models.
package appeng.items.parts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PartModels {
}
