// Stand-in for Minecraft's client player (class_746): its chat is written to standard output.
package net.minecraft;

public class class_746 {

    /** Puts a message in chat, here a "[Chat]" line on standard output. */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[Chat] " + message);
    }
}
