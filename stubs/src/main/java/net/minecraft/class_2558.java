// Stand-in for Minecraft's click event (class_2558): an action and its value.
package net.minecraft;

public class class_2558 {

    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public String toString() {
        return action.label + " " + value;
    }

    /** Click actions. */
    public enum class_2559 {
        /** Opens a URL. */
        field_11749("open_url");

        private final String label;

        class_2559(String label) {
            this.label = label;
        }
    }
}
