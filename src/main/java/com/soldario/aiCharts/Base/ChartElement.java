/*
 * Fills a tree of chart elements from XML: each attribute of the current tag goes to
 * inflateAttributes, then each child start tag is offered to inflateBeginTag, which returns an
 * element to fill recursively or null to skip that subtree. The default hooks ignore all
 * attributes and children.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Common element class.
 */
abstract class ChartElement {
    protected static void inflate(ChartElement element, Resources resources, XmlPullParser parser) throws XmlPullParserException, IOException {
        AttributeSet attributes = Xml.asAttributeSet(parser);
        int attributesCount = attributes.getAttributeCount();
        for (int i = 0; i < attributesCount; i++) {
            String attributeName = attributes.getAttributeName(i);
            element.inflateAttributes(resources, attributeName, i, attributes);
        }

        // Depth of the element being filled; reading stops at its own end tag, which reports the
        // same depth, or at the end of the document.
        int parentDepth = parser.getDepth();
        int type;
        do {
            type = parser.next();
            // 2 is XmlPullParser.START_TAG; every other event is passed over.
            if (type != 2) {
                continue;
            }

            ChartElement childElement = element.inflateBeginTag(parser.getName());
            if (childElement != null) {
                // recursive call
                ChartElement.inflate(childElement, resources, parser);
            } else {
                // no element for this tag, skip its content
                int innerType;
                // Unknown tag: the parser advances until it reads the end tag of this child, one
                // level below the parent.
                do {
                    innerType = parser.next();
                } while (innerType != XmlPullParser.END_DOCUMENT && !(innerType == XmlPullParser.END_TAG && parser.getDepth() == parentDepth + 1));
            }
        } while (type != XmlPullParser.END_DOCUMENT && !(type == XmlPullParser.END_TAG && parser.getDepth() == parentDepth));
    }

    protected abstract ChartEngine getChart();

    protected void inflateAttributes(Resources resources, String attributeName, int attributeIndex, AttributeSet attributes) {
    }

    protected ChartElement inflateBeginTag(String tagName) {
        return null;
    }
}
