// Stand-in for a player's connection: prints each packet sent to the player.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final String playerName;

    public ServerGamePacketListenerImpl(String playerName) {
        this.playerName = playerName;
    }

    public void m_9829_(Packet packet) {
        System.out.println(playerName + " <- " + packet);
    }
}
