/*
 * Draws the wireframe outline of a block's shape onto the 2D GUI layer. The shape's bounding box
 * is offset into world coordinates and its eight corners are projected to screen space with
 * PingRenderUtils.projectToScreen. The twelve box edges are then drawn as thick lines with
 * PingRenderUtils.drawLine, skipping any edge with an end that did not project.
 */
package never.metki.metki.client.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import never.metki.metki.MetkiConfig;

import org.joml.Vector3f;

public final class BlockOutlineRenderer {

    private BlockOutlineRenderer() {}

    public static void drawBlockOutline(GuiGraphics graphics, Level level, BlockPos pos,
                                        Vec3 cameraPos, Vector3f look, Vector3f up, Vector3f left,
                                        int screenWidth, int screenHeight, double fov, int color) {
        BlockState state = level.getBlockState(pos);
        // CollisionContext.empty() asks for the shape without an entity context; a block whose
        // shape is empty, such as air, draws nothing.
        VoxelShape shape = state.getShape(level, pos, CollisionContext.empty());
        if (shape.isEmpty()) return;

        // Only the overall bounding box is used, so a block built from several boxes is outlined
        // as one cuboid.
        AABB box = shape.bounds();

        // Box bounds are relative to the block, so adding the block position gives world
        // coordinates; a full block at (10, 64, -3) spans x 10..11, y 64..65 and z -3..-2.
        double x0 = pos.getX() + box.minX;
        double x1 = pos.getX() + box.maxX;
        double y0 = pos.getY() + box.minY;
        double y1 = pos.getY() + box.maxY;
        double z0 = pos.getZ() + box.minZ;
        double z1 = pos.getZ() + box.maxZ;

        // Corner index bits: bit 0 picks x1 over x0, bit 1 picks z1 over z0, and bit 2 picks y1
        // over y0.
        Vec3[] corners = new Vec3[8];
        corners[0] = PingRenderUtils.projectToScreen(new Vec3(x0, y0, z0), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[1] = PingRenderUtils.projectToScreen(new Vec3(x1, y0, z0), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[2] = PingRenderUtils.projectToScreen(new Vec3(x0, y0, z1), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[3] = PingRenderUtils.projectToScreen(new Vec3(x1, y0, z1), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[4] = PingRenderUtils.projectToScreen(new Vec3(x0, y1, z0), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[5] = PingRenderUtils.projectToScreen(new Vec3(x1, y1, z0), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[6] = PingRenderUtils.projectToScreen(new Vec3(x0, y1, z1), cameraPos, look, up, left, screenWidth, screenHeight, fov);
        corners[7] = PingRenderUtils.projectToScreen(new Vec3(x1, y1, z1), cameraPos, look, up, left, screenWidth, screenHeight, fov);

        // The first four pairs loop round the bottom face, the next four round the top face, and
        // the last four are the vertical edges joining them.
        int[][] edges = {
                {0, 1}, {1, 3}, {3, 2}, {2, 0},
                {4, 5}, {5, 7}, {7, 6}, {6, 4},
                {0, 4}, {1, 5}, {2, 6}, {3, 7}
        };

        int thickness = MetkiConfig.get().outlineThickness;
        for (int[] edge : edges) {
            Vec3 start = corners[edge[0]];
            Vec3 end = corners[edge[1]];
            // An edge is dropped whole, not clipped, when either end is null or has non-positive
            // z.
            if (start == null || end == null) continue;
            if (start.z <= 0 || end.z <= 0) continue;
            // Screen coordinates are truncated to whole pixels, and the thickness is read from the
            // config on each call.
            PingRenderUtils.drawLine(graphics, (int) start.x, (int) start.y, (int) end.x, (int) end.y, thickness, color);
        }
    }
}
