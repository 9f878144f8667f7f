/*
 * Reads every category element of the bundled categories.xml with a pull parser into a new list,
 * and stores that list as UIApplication.listOfAllCategories. The returned number tells whether
 * anything was found.
 */
package com.renrimex.parsers;

import android.content.Context;
import android.util.Xml;

import com.renrimex.UIApplication;
import com.renrimex.models.Category;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads assets/categories.xml: &lt;category categoryID="" categoryName="" icon=""/&gt; elements.
 */
public class CategoriesParser {

    /**
     * Returns 2 when the shipped file was read (the icons then come from assets/categories),
     * 0 on failure or when it holds no category.
     */
    public int parseXML(Context context) {
        ArrayList<Category> list = new ArrayList<Category>();
        try {
            InputStream in = context.getAssets().open("categories.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Elements with other names are skipped at any depth, and an attribute an element
                // lacks comes back null.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("category")) {
                    Category category = new Category();
                    category.categoryID = parser.getAttributeValue(null, "categoryID");
                    category.categoryName = parser.getAttributeValue(null, "categoryName");
                    category.icon = parser.getAttributeValue(null, "icon");
                    list.add(category);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Reached only when the whole file parsed; on an exception the shared list keeps its
        // previous value.
        UIApplication.listOfAllCategories = list;
        return list.size() > 0 ? 2 : 0;
    }
}
