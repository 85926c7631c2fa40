package galtetia.smartPowermanagement.common.task;

public class ThresholdTables {

    /**
     * Levels and intervals are read together by index, so both arrays must keep the same length of
     * five.
     */
    public static long[] levelSteps = { 0, 100, 200, 300, 400 };
    public static long[] levelIntervals = { 150, 100, 100, 100, 50 };
    public static int defaultLimit = 7000;

    /**
     * A new array is returned on every call, so callers may change it without affecting anyone
     * else.
     */
    public static long[] getSampleIntervals() {
        return new long[] {
                0, 200, 200, 200, 200, 200,
                500, 500, 200, 500, 200,
                500, 500, 200, 200, 200,
                200, 200, 1000
        };
    }

    public static long[] getAlarmIntervals() {
        return new long[] { 15, 10 };
    }
}
