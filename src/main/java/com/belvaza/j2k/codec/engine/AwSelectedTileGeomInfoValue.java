/*
 * Describes the geometry of one chosen tile: its index, x and y offsets, and column and row
 * counts. Values are stored once by the constructor and returned unchanged by getters.
 */
package com.belvaza.j2k.codec.engine;

public class AwSelectedTileGeomInfoValue
{

    private int outputTileOffsetX;
    private int outputTileOffsetY;
    private int outputNumTileCols;
    private int outputNumTileRows;
    private int tileIndex;

    /**
     * The tile index comes first here, although its field is declared last. The remaining
     * arguments are columns before rows, so any call must follow this signature rather than the
     * field order.
     */
    public AwSelectedTileGeomInfoValue(int tileIndex, int outputTileOffsetX, int outputTileOffsetY, int outputNumTileCols, int outputNumTileRows)
    {
        this.tileIndex = tileIndex;
        this.outputTileOffsetX = outputTileOffsetX;
        this.outputTileOffsetY = outputTileOffsetY;
        this.outputNumTileCols = outputNumTileCols;
        this.outputNumTileRows = outputNumTileRows;
    }

    public int getTileIndex()
    {
        return tileIndex;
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
}
