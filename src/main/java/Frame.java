/**
 * Holds grid size, a pixel array, effects, an offset and two fighters; only frameIndex is
 * initialized, to zero.
 */
public final class   Frame
{

    int columns;
    int rows;
    int cellCount;
    int pixelData[];
    SkillEffect sprites[];
    int offsetX;
    int offsetY;
    Fighter primaryUnit;
    Fighter secondaryUnit;
    int frameIndex;

    public Frame()
    {
        frameIndex = 0;
    }
}
