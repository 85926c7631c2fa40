package galtetia.smartPowermanagement.common.task;

public class ThresholdTables {

    /**
     * Vibration patterns (alternating off and on times in milliseconds) for Vibrator.vibrate;
     * persistentBuzz is the length of one plain vibration.
     */
    public static long[] normalBuzz = { 0, 100, 200, 300, 400 };
    public static long[] weakBuzz = { 150, 100, 100, 100, 50 };
    public static int persistentBuzz = 7000;

    /**
     * A new array is returned on every call, so callers may change it without affecting anyone
     * else.
     */
    public static long[] intermittentBuzz() {
        return new long[] {
                0, 200, 200, 200, 200, 200,
                500, 500, 200, 500, 200,
                500, 500, 200, 200, 200,
                200, 200, 1000
        };
    }

    public static long[] continuousBuzz() {
        return new long[] { 15, 10 };
    }
}
