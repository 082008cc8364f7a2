public final class   Frame
{

    int columns;
    int rows;
    int cellCount;
    int pixelData[];
    SkillEffect sprites[];
    int offsetX;
    int offsetY;
    Fighter primaryAnimation;
    Fighter secondaryAnimation;
    int frameIndex;

    public Frame()
    {
        frameIndex = 0;
    }
}
