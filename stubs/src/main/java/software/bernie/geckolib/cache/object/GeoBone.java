// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoBone: a named bone of a baked model with its
// pivot, cubes and child bones, and the pose animations give it (rotation, position offset, scale, hidden),
// which can be reset to the pose it was baked with.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Only rotation and pivot can be set in this stub. Position and child hiding keep their zero or
 * false defaults, scale stays 1, and hidden keeps its constructor value. GeckoLib's GeoBone has
 * setters for each of these.
 */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private final Boolean mirror;
    private final Double inflate;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private float positionX;
    private float positionY;
    private float positionZ;
    private float pivotX;
    private float pivotY;
    private float pivotZ;
    private float rotX;
    private float rotY;
    private float rotZ;
    private boolean hidden;
    private boolean childrenHidden;
    private float[] initial;

    /**
     * The reset argument is ignored in this stub, unlike GeckoLib, which keeps it on the bone.
     */
    public GeoBone(GeoBone parent, String name, Boolean mirror, Double inflate, Boolean dontRender, Boolean reset) {
        this.parent = parent;
        this.name = name;
        this.mirror = mirror;
        this.inflate = inflate;
        this.hidden = dontRender != null && dontRender;
    }

    /** Remembers the current pose as the one resetPose returns to. */
    public void saveInitialSnapshot() {
        initial = new float[]{rotX, rotY, rotZ, positionX, positionY, positionZ, scaleX, scaleY, scaleZ};
    }

    public void resetPose() {
        if (initial == null) return;
        rotX = initial[0];
        rotY = initial[1];
        rotZ = initial[2];
        positionX = initial[3];
        positionY = initial[4];
        positionZ = initial[5];
        scaleX = initial[6];
        scaleY = initial[7];
        scaleZ = initial[8];
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public void setRotY(float value) {
        rotY = value;
    }

    public void updateRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
    }

    public float getPosX() {
        return positionX;
    }

    public float getPosY() {
        return positionY;
    }

    public float getPosZ() {
        return positionZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public void updatePivot(float x, float y, float z) {
        pivotX = x;
        pivotY = y;
        pivotZ = z;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isHidingChildren() {
        return childrenHidden;
    }

    @Override
    public String toString() {
        return "GeoBone{" + name + ", cubes=" + cubes.size() + ", children=" + children.size() + "}";
    }
}
