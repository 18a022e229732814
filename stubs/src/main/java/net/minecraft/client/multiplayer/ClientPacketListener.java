// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The connection to the server: its list of online players and the commands sent. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    /** Commands sent to the server (without the slash), for the host to read. */
    public final List<String> sentCommands = new ArrayList<>();

    /** For the host: lists a player as online. */
    public void addPlayer(PlayerInfo info) {
        playerInfoMap.put(info.getProfile().getId(), info);
    }

    public void sendCommand(String command) {
        sentCommands.add(command);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }
}
