/*
 * Provides a locator whose reload and setCount do nothing and whose getGrid always returns null.
 */
package com.jalrarex.trafficSpotHK.dataLoader.locator;

import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;

public class GridLocator
{
    // == Constructor ==
    public GridLocator() {}

    // == Interface ==
    public void reload() {}
    public void setCount()
    {
    }
    public GridContainer getGrid()
    {
        return null;
    }
}
