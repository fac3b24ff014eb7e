/*
 * Maps a Float animation value onto a PointF property. Each set walks that fraction of the path's
 * length and writes the point found there to the target property. get returns the last fraction
 * set, whatever object is passed.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

final class PathPointProperty<T> extends Property {
    private final PointF point = new PointF();
    private final Property<T, PointF> targetProperty;

    private final PathMeasure pathMeasure;
    private final float pathLength;

    private float progress;
    private final float[] position = new float[2];

    PathPointProperty(final Property<T, PointF> targetProperty, final Path path) {
        super(Float.class, targetProperty.getName());

        this.targetProperty = targetProperty;

        pathMeasure = new PathMeasure(path, false);
        pathLength = pathMeasure.getLength();
    }

    @Override
    public Object get(final Object object) {
        return progress;
    }

    @Override
    public void set(final Object object, final Object newValue) {
        progress = (Float) newValue;

        // Example: on a path of length 200, a progress of 0.25 gives a point 50 units along it.
        // The same PointF instance is reused on every set.
        pathMeasure.getPosTan(pathLength * progress, position, null);

        point.x = position[0];
        point.y = position[1];

        targetProperty.set((T) object, point);
    }
}
