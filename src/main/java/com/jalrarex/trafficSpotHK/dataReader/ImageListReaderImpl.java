/*
 * Builds a two-level LinkTree from image-list XML. Each image element becomes a leaf whose URL is
 * a fixed host prefix plus the key and ".JPG", grouped under a parent node for its English region
 * name. readImageListFromStream merges an image into a matching region parent found anywhere in
 * the list. readImageListFromUrl compares only with the most recently created parent, so it relies
 * on images of one region coming consecutively. Region and description texts become bilingual
 * MultiLangString values made with the Context given at construction.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import android.content.Context;
import android.text.Html;

import com.jalrarex.trafficSpotHK.common.MultiLangString;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class ImageListReaderImpl extends ImageListReader
{
    // == Variable ==
    private Context mContext;

    // == Constructor ==
    public ImageListReaderImpl(Context context)
    {
        super();
        mContext = context;
    }

    // == Methods ==
    public String getImageLinkFromUrl(String url)
    {
        // Returns the argument unchanged; no lookup or fetch takes place.
        return url;
    }

    public List<LinkTree> readImageListFromStream(InputStream is)
    {
        // Holds only region parent nodes, in order of first appearance; it is returned empty when
        // the XPath matches nothing.
        List<LinkTree> ret = new ArrayList<LinkTree>();

        // Pack the data into a link tree structure
        // read the xml
        Object[] object = getTagNodeFromStream(is, "//image-list/image");
        if (object == null || object.length <= 0)
            return ret;

        for (int i = 0; i < object.length; ++i)
        {
            TagNode node_info = (TagNode)object[i];
            if (node_info != null)
            {
                try
                {
                    // read image key
                    String objKey = getTagValue(node_info.evaluateXPath("key"));
                    // read region
                    String objEngArea = Html.fromHtml(getTagValue(node_info.evaluateXPath("english-region"))).toString();
                    String objZhArea = Html.fromHtml(getTagValue(node_info.evaluateXPath("chinese-region"))).toString();
                    // read location
                    String objEngLoc = Html.fromHtml(getTagValue(node_info.evaluateXPath("english-description"))).toString();
                    String objZhLoc = Html.fromHtml(getTagValue(node_info.evaluateXPath("chinese-description"))).toString();
                    // The description becomes the leaf's title, while the two region strings later
                    // form the parent's title.
                    MultiLangString stringLocation = new MultiLangString(mContext);
                    stringLocation.setString(MultiLangString.LOCALE_EN, objEngLoc);
                    stringLocation.setString(MultiLangString.LOCALE_ZH_TW, objZhLoc);

                    // An image lacking any of the five fields produces neither a leaf nor a new
                    // parent.
                    if (objKey != null && objEngArea != null && objZhArea != null && objEngLoc != null && objZhLoc != null)
                    {
                        // get the child tree
                        LinkTree item = new LinkTree(mContext, objKey, "http://tdcctv.data.one.gov.hk/" + objKey + ".JPG", stringLocation);
                        // get the parent tree
                        LinkTree p = null;
                        // Loop through all parent topic to find a matching topic (English)
                        for (LinkTree t : ret)
                        {
                            // The match ignores case. A new parent is added only when no existing
                            // name matched, so at most one parent exists per name and p ends as
                            // that one.
                            if (t.getName(MultiLangString.LOCALE_EN).compareToIgnoreCase(objEngArea) == 0)
                            {
                                p = t;
                            }
                        }
                        // see whether we have a match
                        if (p == null)
                        {
                            MultiLangString stringArea = new MultiLangString(mContext);
                            stringArea.setString(MultiLangString.LOCALE_EN, objEngArea);
                            stringArea.setString(MultiLangString.LOCALE_ZH_TW, objZhArea);
                            // insert a new parent topic
                            p = new LinkTree(mContext, objEngArea, "", stringArea);
                            ret.add(p);
                        }
                        // check child list
                        if (p.getChildNode() == null)
                        {
                            // init a list
                            p.setChildNode(new ArrayList<LinkTree>());
                        }
                        // add the child uri node to parent tree
                        p.getChildNode().add(item);
                    }
                }
                catch (XPatherException e)
                {
                    // An XPath error drops only the current image; parsing continues with the next
                    // one.
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public List<LinkTree> readImageListFromUrl(String startUrl)
    {
        List<LinkTree> ret = new ArrayList<LinkTree>();
        LinkTree lastParent = null;
        // read the xml
        Object[] object = getTagNodeFromUrl(startUrl, "//image-list/image");
        if (object == null || object.length <= 0)
            return ret;

        for (int i = 0; i < object.length; ++i)
        {
            TagNode node_info = (TagNode)object[i];
            if (node_info != null)
            {
                try
                {
                    // read image key
                    String objKey = getTagValue(node_info.evaluateXPath("key"));
                    // read region
                    String objEngArea = getTagValue(node_info.evaluateXPath("english-region"));
                    String objZhArea = getTagValue(node_info.evaluateXPath("chinese-region"));
                    // read location
                    String objEngLoc = getTagValue(node_info.evaluateXPath("english-description"));
                    String objZhLoc = getTagValue(node_info.evaluateXPath("chinese-description"));
                    MultiLangString str = new MultiLangString(mContext);
                    str.setString(MultiLangString.LOCALE_EN, objEngLoc);
                    str.setString(MultiLangString.LOCALE_ZH_TW, objZhLoc);

                    if (objKey != null && objEngArea != null && objZhArea != null && objEngLoc != null && objZhLoc != null)
                    {
                        // get the child tree
                        LinkTree item = new LinkTree(mContext, objKey, "http://tdcctv.data.one.gov.hk/" + objKey + ".JPG", str);
                        // get the parent tree
                        if (lastParent == null || lastParent.getName(MultiLangString.LOCALE_EN).compareToIgnoreCase(objEngArea) != 0)
                        {
                            MultiLangString stringArea = new MultiLangString(mContext);
                            stringArea.setString(MultiLangString.LOCALE_EN, objEngArea);
                            stringArea.setString(MultiLangString.LOCALE_ZH_TW, objZhArea);
                            // insert a new parent topic
                            lastParent = new LinkTree(mContext, objEngArea, "", stringArea);
                            ret.add(lastParent);
                        }
                        // check child list
                        if (lastParent.getChildNode() == null)
                        {
                            // init a list
                            lastParent.setChildNode(new ArrayList<LinkTree>());
                        }
                        // add the child uri node to parent tree
                        lastParent.getChildNode().add(item);
                    }
                }
                catch (XPatherException e)
                {
                    // An XPath error drops only the current image.
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

}
