// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/** The player at this client. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    /** Messages shown to the player (chat or above the hotbar), for the host to read. */
    public final List<String> messages = new ArrayList<>();

    /** For the host. */
    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message.getString());
    }
}
