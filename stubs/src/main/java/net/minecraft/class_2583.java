// Stand-in for Minecraft's text style (class_2583): a click event and underlining.
package net.minecraft;

public final class class_2583 {

    /** The empty style. */
    public static final class_2583 field_24360 = new class_2583(null, false);

    private final class_2558 clickEvent;
    private final boolean underlined;

    private class_2583(class_2558 clickEvent, boolean underlined) {
        this.clickEvent = clickEvent;
        this.underlined = underlined;
    }

    /** Returns this style with the given click event. */
    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(clickEvent, underlined);
    }

    /** Returns this style, underlined or not. */
    public class_2583 method_30938(boolean underlined) {
        return new class_2583(clickEvent, underlined);
    }

    @Override
    public String toString() {
        String text = clickEvent == null ? "" : " [click: " + clickEvent + "]";
        return underlined ? text + " [underlined]" : text;
    }
}
