/*
 * Maps each control slot choice to the text drawn on the button and the Android key code it sends,
 * and of turns a saved name back into a constant. Profiles keep the constant's name rather than
 * its position, so reordering constants is harmless. Renaming or removing one makes older saves
 * read back as NONE.
 */
package controls;

import android.view.KeyEvent;

/**
 * What one slot of an on-screen control sends: a key of the keyboard, or nothing (NONE). A profile
 * stores each slot by its enum name.
 */
public enum ControlType {
    /**
     * NONE carries KEYCODE_UNKNOWN so that every constant has a key code, even a slot with nothing
     * real to send.
     */
    NONE("-", KeyEvent.KEYCODE_UNKNOWN),
    UP("\u2191", KeyEvent.KEYCODE_DPAD_UP),
    DOWN("\u2193", KeyEvent.KEYCODE_DPAD_DOWN),
    LEFT("\u2190", KeyEvent.KEYCODE_DPAD_LEFT),
    RIGHT("\u2192", KeyEvent.KEYCODE_DPAD_RIGHT),
    ENTER("Enter", KeyEvent.KEYCODE_ENTER),
    SPACE("Space", KeyEvent.KEYCODE_SPACE),
    ESCAPE("Esc", KeyEvent.KEYCODE_ESCAPE),
    /**
     * The modifiers use the left-hand key codes only; no right-hand variants exist here.
     */
    SHIFT("Shift", KeyEvent.KEYCODE_SHIFT_LEFT),
    CTRL("Ctrl", KeyEvent.KEYCODE_CTRL_LEFT),
    ALT("Alt", KeyEvent.KEYCODE_ALT_LEFT),
    TAB("Tab", KeyEvent.KEYCODE_TAB),
    BACKSPACE("Bksp", KeyEvent.KEYCODE_DEL),
    A("A", KeyEvent.KEYCODE_A), B("B", KeyEvent.KEYCODE_B), C("C", KeyEvent.KEYCODE_C),
    D("D", KeyEvent.KEYCODE_D), E("E", KeyEvent.KEYCODE_E), F("F", KeyEvent.KEYCODE_F),
    G("G", KeyEvent.KEYCODE_G), H("H", KeyEvent.KEYCODE_H), I("I", KeyEvent.KEYCODE_I),
    J("J", KeyEvent.KEYCODE_J), K("K", KeyEvent.KEYCODE_K), L("L", KeyEvent.KEYCODE_L),
    M("M", KeyEvent.KEYCODE_M), N("N", KeyEvent.KEYCODE_N), O("O", KeyEvent.KEYCODE_O),
    P("P", KeyEvent.KEYCODE_P), Q("Q", KeyEvent.KEYCODE_Q), R("R", KeyEvent.KEYCODE_R),
    S("S", KeyEvent.KEYCODE_S), T("T", KeyEvent.KEYCODE_T), U("U", KeyEvent.KEYCODE_U),
    V("V", KeyEvent.KEYCODE_V), W("W", KeyEvent.KEYCODE_W), X("X", KeyEvent.KEYCODE_X),
    Y("Y", KeyEvent.KEYCODE_Y), Z("Z", KeyEvent.KEYCODE_Z),
    DIGIT_0("0", KeyEvent.KEYCODE_0), DIGIT_1("1", KeyEvent.KEYCODE_1), DIGIT_2("2", KeyEvent.KEYCODE_2),
    DIGIT_3("3", KeyEvent.KEYCODE_3), DIGIT_4("4", KeyEvent.KEYCODE_4), DIGIT_5("5", KeyEvent.KEYCODE_5),
    DIGIT_6("6", KeyEvent.KEYCODE_6), DIGIT_7("7", KeyEvent.KEYCODE_7), DIGIT_8("8", KeyEvent.KEYCODE_8),
    DIGIT_9("9", KeyEvent.KEYCODE_9);

    // Short text drawn on the control.
    public final String label;
    // The Android key code sent to the game; KEYCODE_UNKNOWN for NONE.
    public final int keyCode;

    ControlType(String label, int keyCode) {
        this.label = label;
        this.keyCode = keyCode;
    }

    // The type stored under name, NONE for an unknown or missing name.
    public static ControlType of(String name) {
        // A linear, case-sensitive match on name(): "UP" gives UP, while "up", an empty string or
        // null all fall through to NONE, since equals(null) is false.
        for (ControlType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NONE;
    }
}
