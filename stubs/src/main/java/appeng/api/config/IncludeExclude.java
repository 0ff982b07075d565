// Stand-in for Applied Energistics 2 (appeng.api.config), Minecraft 1.21.1: a partition list admits (whitelist) or refuses (blacklist) its keys.
package appeng.api.config;

public enum IncludeExclude {
    WHITELIST, BLACKLIST
}
