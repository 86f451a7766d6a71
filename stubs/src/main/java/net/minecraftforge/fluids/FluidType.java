// Stand-in for Forge's FluidType (host, not rebuilt): plain data for the mod's calls.
package net.minecraftforge.fluids;

public class FluidType {
    public int temperature = 300;
    public int density = 1000;
    public int viscosity = 1000;
    public boolean lighterThanAir = false;

    public int getTemperature() {
        return temperature;
    }

    public int getDensity() {
        return density;
    }

    public int getViscosity() {
        return viscosity;
    }

    public boolean isLighterThanAir() {
        return lighterThanAir;
    }
}
