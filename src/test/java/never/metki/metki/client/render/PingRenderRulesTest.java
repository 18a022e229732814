/*
 * Unit checks of the HUD helpers in PingRenderUtils, PingCardPlacement and PingAnimation, and of
 * PingRenderer's jukebox tracking, with no host session. Projection uses a camera at the origin
 * looking along +Z, with +Y up and +X as left, on a 400x200 screen with a field-of-view argument
 * of 70. Slot parsing is compared with MetkiCommon's private parseSlot through reflection, so
 * client and server read tags alike. The colour test needs MetkiConfig.init, and the jukebox test
 * builds a client and a ClientLevel.
 */
package never.metki.metki.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.client.PingRenderer;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the HUD helpers rest on: tags, projection, placement, timing and colours. */
class PingRenderRulesTest {
    private static final Vec3 CAM = new Vec3(0, 0, 0);
    private static final Vector3f LOOK = new Vector3f(0, 0, 1);
    private static final Vector3f UP = new Vector3f(0, 1, 0);
    /**
     * +X is left, so a point with positive x projects left of the centre, as the upLeft and
     * behindLeft checks show.
     */
    private static final Vector3f LEFT = new Vector3f(1, 0, 0);

    /**
     * Only the description varies; the rest is a fixed LOOK ping by Alice at 0, 64, 0.
     */
    private static Ping ping(String description) {
        return new Ping(UUID.randomUUID(), ResourceLocation.withDefaultNamespace("overworld"), 0, 64, 0,
                PingType.LOOK, ItemStack.EMPTY, -1, "Alice", description, 5000);
    }

    private static Vec3 project(double x, double y, double z) {
        return PingRenderUtils.projectToScreen(new Vec3(x, y, z), CAM, LOOK, UP, LEFT, 400, 200, 70);
    }

    @Test
    void slotTagIsReadAsTheServerReadsIt() throws Exception {
        // parseSlot is private, so reflection opens it for comparison.
        Method parseSlot = MetkiCommon.class.getDeclaredMethod("parseSlot", String.class);
        parseSlot.setAccessible(true);
        // The cases cover null, empty, a missing number, a negative number, a non-number, an
        // unclosed tag, other tags before it, trailing text and two slot tags.
        for (String desc : Arrays.asList(null, "", "[Chest][slot:3]", "[slot:]", "[slot:-3]", "[slot:x]",
                "[slot:12", "[inventory][slot:40]", "[thrower:Bob][slot:7]x", "a[slot:1][slot:2]")) {
            // Whatever the server method returns, including for malformed input, the client must
            // return the same.
            assertEquals(parseSlot.invoke(null, desc), PingRenderUtils.getSlotIndex(desc), String.valueOf(desc));
        }
        assertEquals(3, PingRenderUtils.getSlotIndex("[Chest][slot:3]"));
    }

    @Test
    void machineTagsAreHiddenAndRecognised() {
        // Container, thrower, world-drop and inventory tags are stripped from the shown text, and
        // a slot tag alone leaves an empty string.
        assertEquals("", PingRenderUtils.getDisplayDescription(ping("[Chest][slot:0]")));
        assertEquals("metki.phrase.x", PingRenderUtils.getDisplayDescription(ping("[thrower:Bob]metki.phrase.x")));
        assertEquals("look here", PingRenderUtils.getDisplayDescription(ping("[worlddrop]look here")));
        assertEquals("", PingRenderUtils.getDisplayDescription(ping(PingRenderUtils.PLAYER_INVENTORY_TAG + "[slot:12]")));
        assertEquals("Chest", PingRenderUtils.getContainerTitle(ping("[Chest][slot:0]")));
        // The world-drop tag is recognised only at the start of the text.
        assertTrue(PingRenderUtils.isWorldDrop("[worlddrop]"));
        assertFalse(PingRenderUtils.isWorldDrop("hi [worlddrop]"));
        assertTrue(PingRenderUtils.isPlayerInventoryPing(PingRenderUtils.PLAYER_INVENTORY_TAG + "[slot:12]"));
        assertFalse(PingRenderUtils.isPlayerInventoryPing("[Chest][slot:12]"));
    }

    @Test
    void projectionInFrontAndBehind() {
        Vec3 centre = project(0, 0, 10);
        // A point straight ahead lands on the screen centre, (200, 100).
        assertEquals(200, centre.x, 1e-9);
        assertEquals(100, centre.y, 1e-9);
        Vec3 upLeft = project(1, 1, 10);
        // A positive z means the point is in front of the camera.
        assertTrue(upLeft.x < 200 && upLeft.y < 100 && upLeft.z > 0);
        // Behind and to the left: off screen on the left, flagged behind.
        Vec3 behindLeft = project(5, 0, -10);
        assertTrue(behindLeft.z <= 0 && behindLeft.x < 0);
        // Right behind: straight down, off screen.
        Vec3 behind = project(0, 0, -10);
        // A point straight behind is pushed below the 200-pixel screen height.
        assertTrue(behind.y > 200);
        // Just in front of the eye: clamped, so int casts keep their sign.
        Vec3 near = project(5, 0, 1e-12);
        // A depth of 1e-12 is clamped, so x stays negative and above -10000 instead of growing
        // without bound.
        assertTrue(near.z > 0 && (int) near.x < 0 && (int) near.x > -10000);
    }

    @Test
    void placementLiftsOverlappingCardsOnly() {
        List<PingCardPlacement.CardBounds> placed = new ArrayList<>();
        // With nothing placed, the card keeps its asked-for y of 100.
        assertEquals(100, PingCardPlacement.resolveY(50, 100, 40, 20, placed));
        placed.add(new PingCardPlacement.CardBounds(50, 100, 40, 20));
        // A card at x 200 does not overlap the one spanning 50 to 90, so it is not moved.
        assertEquals(100, PingCardPlacement.resolveY(200, 100, 40, 20, placed));
        // At x 60 and y 95 it overlaps the placed card, so it is lifted to at most 80, which is
        // 100 minus the height 20.
        int second = PingCardPlacement.resolveY(60, 95, 40, 20, placed);
        assertTrue(second <= 80);
        placed.add(new PingCardPlacement.CardBounds(60, second, 40, 20));
        int third = PingCardPlacement.resolveY(55, 100, 40, 20, placed);
        // The third card overlaps both and must rise above the second, by at least the height 20.
        assertTrue(third <= second - 20, "above both cards: " + third);
    }

    @Test
    void exitAndAppearTiming() {
        // Before the start time the ease returns 0. At 1150, halfway through 300 ms, it gives 1 -
        // 0.5^3 = 0.875.
        assertEquals(0.0, PingAnimation.easeOutCubic(900, 1000, 300));
        // The fade is 1 at the start, reaches 0 at start plus duration (1300), and stays 0 after.
        assertEquals(1.0f, PingAnimation.fadeMultiplier(1000, 1000, 300));
        assertEquals(0.875, PingAnimation.easeOutCubic(1150, 1000, 300), 1e-9);
        assertEquals(0.0f, PingAnimation.fadeMultiplier(1300, 1000, 300));
        assertEquals(0.0f, PingAnimation.fadeMultiplier(5000, 1000, 300));
        // 90 of 180 ms gives 0.5, and the full 180 gives 1.
        assertEquals(0.5f, PingAnimation.appearProgress(1090, 1000, 180), 1e-6);
        assertEquals(1.0f, PingAnimation.appearProgress(1180, 1000, 180));
    }

    @Test
    void coloursAndCompassAngles(@TempDir Path dir) {
        MetkiConfig.init(dir);
        // A colour set with zero alpha comes back with alpha FF.
        MetkiConfig.get().colorDanger = 0x00CC0000;
        assertEquals(0xFFCC0000, PingRenderUtils.getPingColor(PingType.DANGER));
        assertEquals(0xFF38BDF8, PingRenderUtils.getPingColor(PingType.ITEM));
        // Hue 0 at full saturation and brightness gives opaque red.
        assertEquals(0xFFFF0000, PingRenderUtils.hsbToRgb(0f, 1f, 1f));
        // Hue -0.25 wraps round to 0.75.
        assertEquals(PingRenderUtils.hsbToRgb(0.75f, 0.8f, 1f), PingRenderUtils.hsbToRgb(-0.25f, 0.8f, 1f));
        // The author colour ignores letter case.
        assertEquals(PingRenderUtils.getAuthorColor("Alice"), PingRenderUtils.getAuthorColor("alice"));
        // The result is the first yaw minus the second, wrapped into a half turn: -90 and 270 face
        // the same way, and 350 - 10 = 340 becomes -20.
        assertEquals(0.0, PingRenderUtils.getYawDifference(-90, 270), 1e-9);
        assertEquals(-20.0, PingRenderUtils.getYawDifference(350, 10));
        assertEquals(90.0, PingRenderUtils.getYawDifference(90, 0));
    }

    @Test
    void jukeboxSongShowsUntilItEnds(@TempDir Path dir) {
        Minecraft client = new Minecraft(new Window(854, 480, 2), new Options(), dir, new PackRepository());
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        client.level = level;
        BlockPos pos = new BlockPos(0, 64, 0);
        // As ClientLevelMixin reports level event 1010: a 10 s song starting at tick 0.
        PingRenderer.onJukeboxPlay(pos, new JukeboxSong(null, Component.literal("Cat"), 10f, 1), 0L);
        assertEquals("♪ Cat", PingRenderUtils.getJukeboxSongInfo(client, pos));
        level.setGameTime(201);
        // 10 s at 20 ticks per second is 200 ticks, so at game time 201 the song has ended and no
        // info is returned.
        assertNull(PingRenderUtils.getJukeboxSongInfo(client, pos));
    }
}
