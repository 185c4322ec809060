// Stand-in for Minecraft 1.20.1: what eating a food item gives (nutrition and saturation).
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturation;

    public FoodProperties(int nutrition, float saturation) { this.nutrition = nutrition; this.saturation = saturation; }
}
