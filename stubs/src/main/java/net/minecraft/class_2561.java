// Stand-in for Minecraft's chat text (class_2561): a literal string and its style.
package net.minecraft;

public class class_2561 {

    private final String text;
    private final class_2583 style;

    private class_2561(String text, class_2583 style) {
        this.text = text;
        this.style = style;
    }

    /** Returns a literal text with the empty style. */
    public static class_2561 method_43470(String text) {
        return new class_2561(text, class_2583.field_24360);
    }

    /** Returns this text with the given style. */
    public class_2561 method_10862(class_2583 style) {
        return new class_2561(text, style);
    }

    @Override
    public String toString() {
        return text + style;
    }
}
