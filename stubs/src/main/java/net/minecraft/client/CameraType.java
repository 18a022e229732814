// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client;

/** First or third person view. */
public enum CameraType {
    FIRST_PERSON;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
