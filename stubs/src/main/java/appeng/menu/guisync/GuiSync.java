// Stand-in for Applied Energistics 2 (appeng.menu.guisync), Minecraft 1.21.1: a menu field copied from the
// server menu to the client menu on each broadcastChanges (see AEBaseMenu).
package appeng.menu.guisync;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GuiSync {
    int value();
}
