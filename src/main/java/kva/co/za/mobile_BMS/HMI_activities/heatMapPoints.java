package kva.co.za.mobile_BMS.HMI_activities;

/**
 * A heat map point; the average and count are static, so they are shared by every point of a page
 * and set back by Map_location_fragment when it clears its points.
 */
class heatMapPoints {
    private int pointX, pointY;

    public int PointX() {
        return pointX;
    }

    public void PointX(int X) {
        pointX = X;
    }

    public int PointY() {
        return pointY;
    }

    public void PointY(int Y) {
        pointY = Y;
    }

    private float pointValue;
    public static float averageValue = 0;
    public static float countValue = 0;

    public float PointValue() {
        return pointValue;
    }

    public void PointValue(float Value) {
        // Update the running average over all points
        averageValue = (Value + countValue*averageValue) / (countValue + 1);
        countValue++;
        pointValue = Value;
    }

    public heatMapPoints(int X, int Y, float value) {
        PointValue(value);
        PointX(X);
        PointY(Y);
    }

    private int test;
}
