/*
 * Declares a lookup that resolves an SDK id to a Mode, and getValue exposes each mode's int value
 * from 0 to 3.
 */
package standbystate;

public interface ModeSource {

    enum Mode {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    Mode resolve(String sdkId);

}
