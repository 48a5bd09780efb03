/*
 * Records tile-grid geometry, made up of the tile offsets and the tile column and row counts,
 * alongside separate image offsets. All six integers are set once in the constructor and exposed
 * through matching getters, with no derived values or validation.
 */
package com.belvaza.j2k.codec.engine;

public class AwTileInfoValue
{

    private int outputTileOffsetX;
    private int outputTileOffsetY;
    private int outputNumTileCols;
    private int outputNumTileRows;
    /**
     * Image offsets are kept apart from the tile offsets above; nothing here relates or combines
     * the two pairs.
     */
    private int outputImageOffsetX;
    private int outputImageOffsetY;

    /**
     * All six parameters are int and are taken as tile x, tile y, columns, rows, image x, image y,
     * so mixing up the order still compiles.
     */
    public AwTileInfoValue(int outputTileOffsetX, int outputTileOffsetY, int outputNumTileCols, int outputNumTileRows, int outputImageOffsetX, int outputImageOffsetY)
    {
        this.outputTileOffsetX = outputTileOffsetX;
        this.outputTileOffsetY = outputTileOffsetY;
        this.outputNumTileCols = outputNumTileCols;
        this.outputNumTileRows = outputNumTileRows;
        this.outputImageOffsetX = outputImageOffsetX;
        this.outputImageOffsetY = outputImageOffsetY;
    }

    public int getOutputTileOffsetX()
    {
        return outputTileOffsetX;
    }

    public int getOutputTileOffsetY()
    {
        return outputTileOffsetY;
    }

    public int getOutputNumTileCols()
    {
        return outputNumTileCols;
    }

    public int getOutputNumTileRows()
    {
        return outputNumTileRows;
    }

    public int getOutputImageOffsetX()
    {
        return outputImageOffsetX;
    }

    public int getOutputImageOffsetY()
    {
        return outputImageOffsetY;
    }
}
