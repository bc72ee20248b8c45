// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoBone: a named bone of a baked model with its
// pivot, cubes and child bones, and the pose animations give it (rotation, position offset, scale, hidden),
// which can be reset to the pose it was baked with.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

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

    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    public Boolean getMirror() {
        return mirror;
    }

    public Double getInflate() {
        return inflate;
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

    public void setRotX(float value) {
        rotX = value;
    }

    public void setRotY(float value) {
        rotY = value;
    }

    public void setRotZ(float value) {
        rotZ = value;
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

    public void setPosX(float value) {
        positionX = value;
    }

    public void setPosY(float value) {
        positionY = value;
    }

    public void setPosZ(float value) {
        positionZ = value;
    }

    public void updatePosition(float x, float y, float z) {
        positionX = x;
        positionY = y;
        positionZ = z;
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

    public void setScaleX(float value) {
        scaleX = value;
    }

    public void setScaleY(float value) {
        scaleY = value;
    }

    public void setScaleZ(float value) {
        scaleZ = value;
    }

    public void updateScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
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

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setChildrenHidden(hidden);
    }

    public boolean isHidingChildren() {
        return childrenHidden;
    }

    public void setChildrenHidden(boolean hideChildren) {
        childrenHidden = hideChildren;
    }

    @Override
    public String toString() {
        return "GeoBone{" + name + ", cubes=" + cubes.size() + ", children=" + children.size() + "}";
    }
}
