package com.renrimex.parsers;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads assets/settings.xml, one element per field. The fields change only when every value is
 * there and valid; until then the defaults below hold. Colours are hex without the '#'.
 */
public class SettingsParser {

    public static String category = "";
    public static String slideMode = "NO";
    public static String puzzleSizeTextColor = "FFFFFF", timeTextColor = "FFFFFF", hintTextColor = "FFFFFF",
            dailyRewardTimerColor = "FFFFFF", dailyRewardRewardColor = "FFFFFF";
    public static int startHints = 5, bonusHints = 3, bonusTimeInSeconds = 600, unlockedPuzzles = 3;

    static final String COLOUR = "[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?";

    /**
     * Returns 1 when the settings were read, 0 when the file is missing or a value is absent or
     * invalid.
     */
    public int parseXMLFromServer(Context context) {
        HashMap<String, String> v = new HashMap<String, String>();
        try {
            InputStream in = context.getAssets().open("settings.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    v.put(parser.getName(), parser.nextText().trim());
                }
            }
            in.close();

            String[] colours = {v.get("puzzleSizeTextColor"), v.get("timeTextColor"), v.get("hintTextColor"),
                    v.get("dailyRewardTimerColor"), v.get("dailyRewardRewardColor")};
            for (String c : colours) {
                if (c == null || !c.matches(COLOUR)) return 0;
            }
            if (v.get("category") == null || !("YES".equalsIgnoreCase(v.get("slideMode")) || "NO".equalsIgnoreCase(v.get("slideMode")))) {
                return 0;
            }
            // parseInt throws on a missing or non-numeric value
            int sh = Integer.parseInt(v.get("startHints"));
            int bh = Integer.parseInt(v.get("bonusHints"));
            int bt = Integer.parseInt(v.get("bonusTimeInSeconds"));
            int up = Integer.parseInt(v.get("unlockedPuzzles"));

            category = v.get("category");
            slideMode = v.get("slideMode");
            startHints = sh;
            bonusHints = bh;
            bonusTimeInSeconds = bt;
            unlockedPuzzles = up;
            puzzleSizeTextColor = colours[0];
            timeTextColor = colours[1];
            hintTextColor = colours[2];
            dailyRewardTimerColor = colours[3];
            dailyRewardRewardColor = colours[4];
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
