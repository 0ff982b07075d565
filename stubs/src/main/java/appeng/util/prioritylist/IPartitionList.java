// Stand-in for Applied Energistics 2 (appeng.util.prioritylist), Minecraft 1.21.1: exact-key partition list.
package appeng.util.prioritylist;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import appeng.api.config.IncludeExclude;
import appeng.api.stacks.AEKey;

public interface IPartitionList {
    boolean isListed(AEKey key);

    boolean isEmpty();

    /** An empty list matches everything; else a whitelist admits listed keys and a blacklist the others. */
    default boolean matchesFilter(AEKey key, IncludeExclude mode) {
        return isEmpty() || isListed(key) == (mode == IncludeExclude.WHITELIST);
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private final Set<AEKey> keys = new HashSet<>();

        public Builder addAll(Collection<? extends AEKey> more) {
            keys.addAll(more);
            return this;
        }

        public IPartitionList build() {
            Set<AEKey> listed = Set.copyOf(keys);
            return new IPartitionList() {
                @Override
                public boolean isListed(AEKey key) {
                    return listed.contains(key);
                }

                @Override
                public boolean isEmpty() {
                    return listed.isEmpty();
                }
            };
        }
    }
}
