package com.jalrarex.trafficSpotHK.dataStorage;

import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;

import java.util.List;

/**
 * @brief The data storage and retrieve interface
 */
interface GridStorage {
    /**
     * The SQL implementation returns null when no bookmark has this id.
     */
    public MapBookmark getMapBookmark(int id);

    public void removeMapBookmark(int index);

    public void updateMapBookmark(MapBookmark mapBook);

    public int getMapBookmarkCount();

    public List<MapBookmark> getMapBookmark();

    /**
     * The SQL implementation parses value as an integer link id and throws on non-numeric text.
     */
    public void setGridConfigure(int index, String value);

    public void setGridConfigure(GridContainer tiledList);

    public GridContainer getGridConfigure();

    /**
     * @brief Prune the key for image link
     * @param linkTree the node image link
     * @return The updated string for linkTree
     */
    public String pruneGridKey(LinkTree linkTree);
}
