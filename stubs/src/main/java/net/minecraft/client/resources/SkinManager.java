// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

/** Skins of players; no skin is downloaded here, so each player has the default one. */
public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        return DefaultPlayerSkin.get(profile.getId());
    }
}
