package com.renrimex.parsers;

import android.content.Context;
import android.util.Xml;

import com.renrimex.Constants;
import com.renrimex.UIApplication;
import com.renrimex.models.PuzzleGame;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads assets/puzzles/&lt;categoryID&gt;.xml: &lt;puzzle puzzleID="" name="" icon="" image=""/&gt;
 * elements. puzzleID and name must be unique over all categories (prefs keys and saved games use them).
 */
public class PuzzlesParser {

    /**
     * Fills UIApplication.listOfPuzzles (empty on failure); returns the number of puzzles read, 0 on failure.
     * From Constants.FIRST_LOCKED_PUZZLE_INDEX on (when above 0) the puzzles are locked.
     */
    public int parseXML(Context context, String categoryID) {
        ArrayList<PuzzleGame> list = new ArrayList<PuzzleGame>();
        try {
            InputStream in = context.getAssets().open("puzzles/" + categoryID + ".xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("puzzle")) {
                    boolean locked = Constants.FIRST_LOCKED_PUZZLE_INDEX > 0 && list.size() >= Constants.FIRST_LOCKED_PUZZLE_INDEX;
                    list.add(new PuzzleGame(Integer.parseInt(parser.getAttributeValue(null, "puzzleID")),
                            parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "icon"),
                            parser.getAttributeValue(null, "image"),
                            locked ? 5 : 4));
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            UIApplication.listOfPuzzles = new ArrayList<PuzzleGame>();
            return 0;
        }
        UIApplication.listOfPuzzles = list;
        return list.size();
    }
}
