/*
 * Moves a location, size and rotation one step toward given targets on each update call, each
 * through its own interpolator built from a chosen interpolation type. Setting location or size
 * also resets that interpolator's start, while setting rotation leaves its interpolator untouched.
 */
package com.norvomex.game.engine.drawing2.interpolators;

import java.awt.Dimension;
import java.awt.Point;

public class InterpolatedObject {

    Point location;
    Dimension size;
    double rotation;

    PointInterpolator locationInterp;
    DimensionInterpolator sizeInterp;
    DoubleInterpolator rotationInterp;

    public InterpolatedObject(InterpolationType locationInterpType, InterpolationType sizeInterpType, InterpolationType rotationInterpType) {
        locationInterp = new PointInterpolator(locationInterpType);
        sizeInterp = new DimensionInterpolator(sizeInterpType);
        rotationInterp = new DoubleInterpolator(rotationInterpType);

        // Until set, the object sits at the origin with a 1x1 size and no rotation.
        location = new Point();
        size = new Dimension(1, 1);
        rotation = 0;
    }

    public void setLocationInterpConstant(float smoothT) {
        locationInterp.smoothT = smoothT;
    }
    public void setSizeInterpConstant(float smoothT) {
        sizeInterp.smoothT = smoothT;
    }
    public void setRotationInterpConstant(float smoothT) {
        rotationInterp.smoothT = smoothT;
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        // The caller's Point is stored by reference, not copied.
        this.location = location;
        locationInterp.setStart(location);
    }

    public Dimension getSize() {
        return size;
    }

    public void setSize(Dimension size) {
        this.size = size;
        sizeInterp.setStart(size);
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    /**
     * Returns true only once all three values equal their targets exactly; rotation uses ==, so a
     * value that only nears targetRot keeps this false.
     */
    public boolean update(Point targetPos, Dimension targetSize, double targetRot) {

        location = locationInterp.interpolate(location, targetPos);
        size = sizeInterp.interpolate(size, targetSize);
        rotation = rotationInterp.interpolate(rotation, targetRot);


        return location.equals(targetPos) && size.equals(targetSize) && rotation == targetRot;
    }


}
