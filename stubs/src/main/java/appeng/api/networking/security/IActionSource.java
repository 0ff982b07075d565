// Stand-in for Applied Energistics 2 (appeng.api.networking.security), Minecraft 1.21.1: who acts on storage.
package appeng.api.networking.security;

public interface IActionSource {
}
