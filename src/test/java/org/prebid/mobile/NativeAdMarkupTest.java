/*
 * Checks how NativeAdMarkup maps a native-ad JSON object onto its fields. The first test feeds a
 * full response with nested assets, a link, event trackers and ext objects. The second covers
 * absent keys, an empty array and assets that are not objects or are empty.
 */
package org.prebid.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdMarkupTest {

    @Test
    public void parsesANativeResponse() throws Exception {
        // org.json accepts single-quoted strings, so the JSON needs no escaped double quotes.
        final NativeAdMarkup markup = new NativeAdMarkup(new JSONObject("{'ver':'1.2','imptrackers':['https://t/i'],"
                + "'assets':[{'id':1,'required':1,'link':{'url':'https://a'}},{'id':2,'video':{'vasttag':'<VAST/>'},'ext':{'k':'v'}}],"
                + "'link':{'url':'https://l','clicktrackers':['https://t/c']},"
                + "'eventtrackers':[{'event':1,'method':2,'url':'https://t/e'}],'ext':{'x':3}}"));
        assertEquals("1.2", markup.ver);
        assertEquals(List.of("https://t/i"), markup.impressionTrackers);
        // Asset fields are boxed Integers, which is what allows a missing id to come back null
        // below.
        assertEquals(Integer.valueOf(1), markup.assets.get(0).required);
        assertEquals("https://a", markup.assets.get(0).link.url);
        assertNull(markup.assets.get(0).video);
        assertEquals("<VAST/>", markup.assets.get(1).video.vastTag);
        assertEquals("v", markup.assets.get(1).ext.getMap().get("k"));
        assertEquals(List.of("https://t/c"), markup.link.clickTrackers);
        assertEquals(Integer.valueOf(2), markup.eventTrackers.get(0).method);
        assertEquals("https://t/e", markup.eventTrackers.get(0).url);
        // The int 3 is boxed, so this compares with the Integer stored in the ext map.
        assertEquals(3, markup.ext.getMap().get("x"));
    }

    @Test
    public void missingKeysStayNullEmptyArraysGiveEmptyListsAndEveryAssetCounts() throws Exception {
        // Asset 5 is not an object yet still yields an asset, whose ext is null. The empty object
        // gives a null id but an empty, non-null ext. The empty imptrackers array gives an empty
        // list, while the absent eventtrackers stays null.
        final NativeAdMarkup markup = new NativeAdMarkup(new JSONObject("{'imptrackers':[],'assets':[5,{}]}"));
        assertNull(markup.ver);
        assertNull(markup.link);
        assertNull(markup.eventTrackers);
        assertTrue(markup.impressionTrackers.isEmpty());
        assertEquals(2, markup.assets.size());
        assertNull(markup.assets.get(0).ext);
        assertNull(markup.assets.get(1).id);
        assertTrue(markup.assets.get(1).ext.getMap().isEmpty());
    }
}
