/*
 * Bundles seven integers describing a codestream's progression: the order, progression level
 * count, transform level count, layer count, output channel count, precinct count and an
 * availability value. The constructor takes them in that order and stores each unchanged, and one
 * getter returns each. No value is checked, so negative or inconsistent numbers are passed through
 * as given.
 */
package com.belvaza.j2k.codec.engine;

public class AwProgressionInfoValue
{

    private int outputProgressionOrder;
    private int outputNumProgLevels;
    private int outputNumTransformLevels;
    private int outputNumLayers;
    private int numOutputChannels;
    private int outputNumPrecincts;
    private int outputProgAvailable;

    /**
     * Every parameter is an int, so passing two arguments in the wrong order compiles without
     * error; keep the call's order matched to this signature.
     */
    public AwProgressionInfoValue(int outputProgressionOrder, int outputNumProgLevels, int outputNumTransformLevels, int outputNumLayers, int numOutputChannels, int outputNumPrecincts, int outputProgAvailable)
    {
        this.outputProgressionOrder = outputProgressionOrder;
        this.outputNumProgLevels = outputNumProgLevels;
        this.outputNumTransformLevels = outputNumTransformLevels;
        this.outputNumLayers = outputNumLayers;
        this.numOutputChannels = numOutputChannels;
        this.outputNumPrecincts = outputNumPrecincts;
        this.outputProgAvailable = outputProgAvailable;
    }

    public int getOutputProgressionOrder()
    {
        return outputProgressionOrder;
    }

    public int getOutputNumProgLevels()
    {
        return outputNumProgLevels;
    }

    public int getOutputNumTransformLevels()
    {
        return outputNumTransformLevels;
    }

    public int getOutputNumLayers()
    {
        return outputNumLayers;
    }

    public int getNumOutputChannels()
    {
        return numOutputChannels;
    }

    public int getOutputNumPrecincts()
    {
        return outputNumPrecincts;
    }

    public int getOutputProgAvailable()
    {
        return outputProgAvailable;
    }
}
