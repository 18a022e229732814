/*
 * Injects at the head of ClientLevel.levelEvent and forwards jukebox start and stop events to
 * PingRenderer without cancelling vanilla handling. On start, the event data is used as the
 * registry id of a JukeboxSong in the level's registry, and the song, position and game time are
 * passed on. Any exception during that lookup is swallowed, so a missing registry or unknown id
 * only skips the notification. Positions are passed through immutable() so a mutable BlockPos held
 * by the caller can't change them later.
 */
package never.metki.metki.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Player;

import never.metki.metki.client.PingRenderer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public class ClientLevelMixin {

    @Inject(method = "levelEvent", at = @At("HEAD"))
    private void onLevelEvent(@Nullable Player player, int eventId, BlockPos pos, int data, CallbackInfo ci) {
        ClientLevel level = (ClientLevel) (Object) this;
        if (eventId == 1010) {
            // JUKEBOX_START (1010)
            try {
                // Look up the jukebox song by its registry id passed in data
                var registry = level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG);
                net.minecraft.world.item.JukeboxSong song = registry.byId(data);
                if (song != null) {
                    PingRenderer.onJukeboxPlay(pos.immutable(), song, level.getGameTime());
                }
            } catch (Exception ignored) {}
        } else if (eventId == 1011) {
            // JUKEBOX_STOP (1011)
            PingRenderer.onJukeboxStop(pos.immutable());
        }
    }
}
