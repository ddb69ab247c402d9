/*
 * Global key input held as one shared bitmask that callers test, consume or lock. keyCodes holds
 * 20 key slots read from /keyConfig.ini, each defaulting to 0.
 */
package unnamed;

public class KeyState {


    public KeyState() {
    }


    public static int keyMask;// 当前按键状态，全局共享。
    public static int[] keyCodes;// 20个按键的对应关系，从配置文件读取

    // 加载按键配置
    public static void loadKeyConfig() {
        keyCodes = new int[20];

        ConfigReader keyConfig = Resources.loadConfig("/keyConfig.ini");
        for (int i = keyCodes.length - 1; i > -1; i--) {
            keyCodes[i] = keyConfig.getInt("" + i, 0);
        }
    }

    public static boolean isKeyDown(int keyIndex) {
        return (keyMask & keyIndex) != 0;
    }

    /**
     * Reports whether any bit of test was set and clears those bits.
     */
    public static boolean consumeKey(int test) {
        boolean result = (keyMask & test) != 0;

        keyMask &= ~test;

        return result;
    }

    public static boolean isFree() {
        return (keyMask & 0b1) == 0;
    }


    /**
     * Succeeds only when the mask holds something besides 0 or 1, and replaces it with exactly 1.
     */
    public static boolean tryLock() {
        if (keyMask != 1 && keyMask != 0) {
            keyMask = 1;
            return true;
        }
        return false;


    }

    public static boolean isLocked() {
        return keyMask == 1;
    }

}
