/*
 * Holds a named plan list and sums each plan's shape area and length; setNameAndPlans must supply
 * a non-null list first, and an empty one sums to 0.
 */
package measure.camera.plus;

import java.util.ArrayList;

class Folders {

    public String name;
    public ArrayList<Plans> plans;

    public void  setNameAndPlans(String name, ArrayList<Plans> plans) {
        this.name = name;
        this.plans = plans;
    }

    public float getSurface() {
        float surface = 0;
        for (Plans plan : plans) {
            surface += plan.shape.getArea();
        }
        return surface;
    }

    public float getLength() {
        float length = 0;
        for (Plans plan : plans) {
            length += plan.shape.getLength();
        }
        return length;
    }


}
